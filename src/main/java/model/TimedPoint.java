/*
 * A GpsPoint that also carries when and how well it was fixed. time and fixType are final, so they
 * cannot change after construction.
 */
package model;

import com.dratalia.location.GPSDataStatus;

import geometry.GpsPoint;

/** A surveyed shot: its site position, point name, fix time and fix quality. */
public class TimedPoint extends GpsPoint {
    public final long time;
    public final GPSDataStatus fixType;

    public TimedPoint(double x, double y, double z, String name, long time, GPSDataStatus fixType) {
        super(x, y, z);
        // name is a field inherited from GpsPoint.
        this.name = name;
        this.time = time;
        this.fixType = fixType;
    }
}
