/*
 * Adds a setter taking latitude, longitude and altitude in that order, which AlignmentTarget.plane
 * reads back as x, y and z.
 */
package model;

import geometry.AlignResult;

/** A geographic point as a benchmark file writes it: x latitude and y longitude in degrees, z altitude in metres. */
public class GeoPoint extends AlignResult {
    public void set(double latitude, double longitude, double altitude) {
        x = latitude;
        y = longitude;
        z = altitude;
    }
}
