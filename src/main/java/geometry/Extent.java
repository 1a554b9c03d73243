/*
 * Tracks the smallest box around the three-dimensional points passed in.
 */
package geometry;

/** An axis-aligned box; a new one is empty (min above max) until a point is taken in. */
public class Extent {
    public MapPoint min = new AlignResult(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    public MapPoint max = new AlignResult(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    /** Grows the box to take in point. */
    public void include(AlignResult point) {
        // Both corners start as AlignResult so that z can be kept; include casts them, so a corner
        // replaced by a plain MapPoint makes it throw.
        AlignResult low = (AlignResult) min, high = (AlignResult) max;
        // The first point sets both corners to itself. After (1,2,3) and (0,5,1), min is (0,2,1)
        // and max is (1,5,3).
        low.x = Math.min(low.x, point.x);
        low.y = Math.min(low.y, point.y);
        low.z = Math.min(low.z, point.z);
        high.x = Math.max(high.x, point.x);
        high.y = Math.max(high.y, point.y);
        high.z = Math.max(high.z, point.z);
    }
}
