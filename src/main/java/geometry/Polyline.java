/*
 * Keeps its vertices in a PointSet, so the line draws from the same kind of packed array.
 */
package geometry;

/** A line through its points, in order. */
public class Polyline extends TrackContainer {
    public final PointSet points = new PointSet();

    public void addPoint(AlignResult point) {
        points.add(point);
    }
}
