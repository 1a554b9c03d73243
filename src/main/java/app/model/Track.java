/*
 * Keeps a track's points in order and widens its extent with each point's site position as the
 * point is added.
 */
package app.model;

import geometry.Extent;

import java.util.ArrayList;

/** A recorded track: its fixes, name, description, time and the extent of their site positions. */
public class Track {
    /** Names its file, track-id.txt. */
    public final long id;
    public String name;
    public String description;
    public long time;
    public boolean modified;
    public final ArrayList<TrackPoint> points;
    public final Extent extent = new Extent();

    /** A new track, its id the current time. */
    public Track() {
        // Starts with capacity 0 and the current millisecond time as id.
        this(0, System.currentTimeMillis());
    }

    public Track(int capacity, long id) {
        points = new ArrayList<>(capacity);
        this.id = id;
    }

    public void add(TrackPoint point) {
        points.add(point);
        include(point);
    }

    /**
     * Widens the extent without adding to points.
     */
    public void include(TrackPoint point) {
        extent.include(point.position);
    }
}
