/*
 * Finds where a point falls along a polyline centreline by walking its segments and adding up the
 * station at each segment's start.
 */
package geometry;

import java.util.ArrayList;

/** A centreline through its vertices; stations count along it from startStation. */
public class Alignment {
    public final ArrayList<MapPoint> vertices = new ArrayList<>();
    public double startStation;

    /**
     * Station (x) and offset (y, right of the line positive) of the nearest foot on the line, or null
     * when the point lies beyond both ends.
     */
    public MapPoint stationOffset(MapPoint point) {
        MapPoint best = null;
        double bestDistance = Double.MAX_VALUE, station = startStation;
        // Station runs on across every segment, and zero-length ones add nothing. A foot's station
        // is therefore startStation, plus the length before its segment, plus along.
        for (int i = 1; i < vertices.size(); i++) {
            MapPoint a = vertices.get(i - 1), b = vertices.get(i);
            double dx = b.x - a.x, dy = b.y - a.y, length = Math.hypot(dx, dy);
            if (length > 0) {
                // along is the projection onto the segment's direction and offset is the cross
                // product over the length. With vertices (0,0), (10,0), (10,10), startStation 100
                // and point (5,-2), the first segment gives station 105 and offset 2; the second
                // gives along -2 and is skipped.
                double along = ((point.x - a.x) * dx + (point.y - a.y) * dy) / length;
                double offset = ((point.x - a.x) * dy - (point.y - a.y) * dx) / length;
                // The strict comparison keeps the earlier segment on a tie. A point just outside a
                // bend's corner can miss every segment's range and give null, as can a line of
                // fewer than two vertices.
                if (along >= 0 && along <= length && Math.abs(offset) < bestDistance) {
                    bestDistance = Math.abs(offset);
                    best = new MapPoint(station + along, offset);
                }
            }
            station += length;
        }
        return best;
    }
}
