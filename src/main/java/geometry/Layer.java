/*
 * Groups a layer's drawable geometry. points stays null until addPoint, so readers must check it,
 * while polylines always exists.
 */
package geometry;

import java.util.ArrayList;

/** A drawn layer of loose points and polylines; points is made with the first point. */
public class Layer {
    public PointSet points;
    public final ArrayList<Polyline> polylines = new ArrayList<>();

    public void addPoint(AlignResult point) {
        if (points == null) {
            points = new PointSet();
        }
        points.add(point);
    }

    public void addPolyline(Polyline polyline) {
        polylines.add(polyline);
    }
}
