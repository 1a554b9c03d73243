/*
 * A mutable position stored in radians, with a copy constructor and a degree-based factory.
 */
package app.model;

/** A geographic position: latitude and longitude in radians, altitude in metres. */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public double altitude;

    public GeoPoint() {
    }

    public GeoPoint(GeoPoint other) {
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
    }

    /**
     * fromDegrees(180, 90, 10) gives latitude π, longitude π/2 and altitude 10.
     */
    public static GeoPoint fromDegrees(double latitude, double longitude, double altitude) {
        GeoPoint point = new GeoPoint();
        point.setDegrees(latitude, longitude, altitude);
        return point;
    }

    public void setDegrees(double latitude, double longitude, double altitude) {
        this.latitude = Math.toRadians(latitude);
        this.longitude = Math.toRadians(longitude);
        // Only the angles are converted; altitude is kept as given.
        this.altitude = altitude;
    }
}
