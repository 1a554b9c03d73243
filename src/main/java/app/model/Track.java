package app.model;

import geometry.AlignResult;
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

    public void include(TrackPoint point) {
        AlignResult min = (AlignResult) extent.min, max = (AlignResult) extent.max, at = point.position;
        min.x = Math.min(min.x, at.x);
        min.y = Math.min(min.y, at.y);
        min.z = Math.min(min.z, at.z);
        max.x = Math.max(max.x, at.x);
        max.y = Math.max(max.y, at.y);
        max.z = Math.max(max.z, at.z);
    }
}
