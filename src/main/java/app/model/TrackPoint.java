/*
 * Copies a fix through Location's copy constructor and adds the compass heading and the site
 * position alongside it.
 */
package app.model;

import android.location.Location;

import geometry.AlignResult;

/** A fix of a recorded track, with the compass heading then and its site position. */
public class TrackPoint extends Location {
    public final float heading;
    public final AlignResult position;

    public TrackPoint(Location location, float heading, AlignResult position) {
        super(location);
        this.heading = heading;
        this.position = position;
    }
}
