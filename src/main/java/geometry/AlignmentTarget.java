/*
 * Maps geographic points into site coordinates in two stages. toLocal projects a point into plane
 * coordinates, and apply rotates, scales and shifts them with the transform solve derived from the
 * endpoints, adding total to the height. All three methods share the object's lock, so a reader
 * never sees half of a new solution.
 */
package geometry;

import app.model.GeoPoint;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * The project's alignment to GPS: a rotation, scale and shift solved from two endpoints, and a
 * vertical offset total. Until solved, positions pass through unchanged in x and y.
 */
public class AlignmentTarget {
    public final Endpoint start = new Endpoint();
    public final Endpoint end = new Endpoint();
    public double total;
    public boolean changed;
    public double cos = 1, sin, shiftX, shiftY;

    /** Solves the transform taking both measured positions to their locations; false when the ends do not allow it. */
    public synchronized boolean solve() {
        MapPoint fromStart = start.measured, fromEnd = end.measured;
        if (!start.set || !end.set || fromStart == null || fromEnd == null) {
            return false;
        }
        double mx = fromEnd.x - fromStart.x, my = fromEnd.y - fromStart.y;
        double lx = end.location.x - start.location.x, ly = end.location.y - start.location.y;
        // norm is zero when both measured positions coincide, and then no direction can be
        // derived.
        double norm = mx * mx + my * my;
        if (norm == 0) {
            return false;
        }
        // With no division by lengths, cos and sin keep the scale. Measured ends (0,0) to (1,0)
        // and locations (10,10) to (10,12) give cos 0, sin 2 and shift (10,10), so apply(1,0)
        // lands on (10,12).
        cos = (lx * mx + ly * my) / norm;
        sin = (ly * mx - lx * my) / norm;
        shiftX = start.location.x - (cos * fromStart.x - sin * fromStart.y);
        shiftY = start.location.y - (sin * fromStart.x + cos * fromStart.y);
        changed = true;
        return true;
    }

    public synchronized AlignResult apply(double x, double y, double z) {
        return new AlignResult(cos * x - sin * y + shiftX, sin * x + cos * y + shiftY, z + total);
    }

    // toLocal: the project's projection from EPSG:4326 degrees, if one is bound; else a
    // plane tangent at origin in metres (the first point converted, unless set).
    public CoordinateTransform projection;
    public GeoPoint origin;

    /** The geographic point in site coordinates: projected, then aligned. */
    public synchronized void toLocal(AlignResult out, GeoPoint point) {
        double x, y;
        if (projection != null) {
            // The projection is handed longitude, then latitude, in degrees, so the GeoPoint
            // angles are converted from radians here.
            ProjCoordinate projected = projection.transform(
                    new ProjCoordinate(Math.toDegrees(point.longitude), Math.toDegrees(point.latitude)), new ProjCoordinate());
            x = projected.x;
            y = projected.y;
        } else {
            // Without a projection, the first converted point becomes the tangent origin and stays
            // so for later calls.
            if (origin == null) {
                origin = new GeoPoint(point);
            }
            // Angle differences in radians times the equatorial radius of 6378137 m give metres;
            // east is shortened by the cosine of the origin's latitude.
            x = 6378137.0 * Math.cos(origin.latitude) * (point.longitude - origin.longitude);
            y = 6378137.0 * (point.latitude - origin.latitude);
        }
        out.set(apply(x, y, point.altitude));
    }
}
