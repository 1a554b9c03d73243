/*
 * Extends the plane point with an elevation and gives the in-place operations callers use to copy,
 * shift and compare three-dimensional positions.
 */
package geometry;

/** A point in local project coordinates with its elevation z. */
public class AlignResult extends MapPoint {
    public double z;

    public AlignResult() {
        this(0, 0, 0);
    }

    public AlignResult(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    /**
     * Unlike set, the copy constructor also carries the name.
     */
    public AlignResult(AlignResult other) {
        this(other.x, other.y, other.z);
        name = other.name;
    }

    /**
     * Copies coordinates only; the name stays as it was.
     */
    public void set(AlignResult other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void translate(AlignResult by) {
        x += by.x;
        y += by.y;
        z += by.z;
    }

    /** Same position in all three axes. */
    public boolean matches(AlignResult other) {
        // Exact double equality, so points that differ only by rounding do not match.
        return other != null && coincides(other) && z == other.z;
    }

    /** Writes this point into out, which may be this point. */
    public void transform(AlignResult out) {
        // It is the identity: the coordinates are copied unchanged.
        out.set(this);
    }
}
