/*
 * Collects shots and averages them into one position.
 */
package geometry;

/** GPS shots in the order taken. */
public class ShotBuffer {
    public final PointSet points = new PointSet();

    public void append(AlignResult shot) {
        points.add(shot);
    }

    /**
     * Plain mean of each axis, so heights 10 and 12 give 11. It returns null when there are no
     * shots, and the result has no name.
     */
    public AlignResult average() {
        int count = points.items.size();
        if (count == 0) {
            return null;
        }
        double x = 0, y = 0, z = 0;
        for (Object item : points.items) {
            AlignResult shot = (AlignResult) item;
            x += shot.x;
            y += shot.y;
            z += shot.z;
        }
        return new AlignResult(x / count, y / count, z / count);
    }
}
