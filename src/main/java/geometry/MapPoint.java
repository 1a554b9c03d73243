/*
 * Base type for plane positions, with an optional name that stays null unless set.
 */
package geometry;

/** A point in the project's local plane. */
public class MapPoint {
    public double x;
    public double y;
    public String name;

    public MapPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    /** Plane distance, z ignored. */
    public static double distance(MapPoint a, MapPoint b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    public double distanceTo(MapPoint other) {
        return distance(this, other);
    }

    /**
     * Exact comparison of x and y; null never coincides.
     */
    public boolean coincides(MapPoint other) {
        return other != null && x == other.x && y == other.y;
    }
}
