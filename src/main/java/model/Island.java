/*
 * Keeps an island's own tracks and loose points and mirrors every addition into the dataset-wide
 * lists. The shared lists only grow, because removal touches the island alone. Lists are created
 * on first use, each change sets dirty, and the marker follows the last point set.
 */
package model;

import geometry.AlignResult;

/**
 * The loose points and tracks surveyed under one fix quality. What it gains also goes into its
 * dataset's shared lists (tracks, points), which keep every track and point of the survey.
 */
public class Island {
    public final TexturePool sharedTracks;
    public final PointList sharedPoints;
    public TrackList tracks;
    public PointList points;
    public final Marker marker = new Marker();
    public boolean dirty;

    public Island(TexturePool sharedTracks, PointList sharedPoints) {
        this.sharedTracks = sharedTracks;
        this.sharedPoints = sharedPoints;
    }

    public void initialize() {
        // Replaces both lists and drops what the island held; the shared lists keep it.
        tracks = new TrackList();
        points = new PointList();
        dirty = true;
    }

    /** Adds the track, and its points to the shared points; false when the island has it already. */
    public boolean addTrack(Track track) {
        if (tracks == null) {
            tracks = new TrackList();
        }
        if (tracks.tracks.contains(track)) {
            return false;
        }
        tracks.tracks.add(track);
        if (!sharedTracks.tracks.contains(track)) {
            sharedTracks.tracks.add(track);
        }
        // The track's points go to the shared points only, not to the island's loose points.
        for (Object point : track.points) {
            if (!sharedPoints.contains(point)) {
                sharedPoints.add(point);
            }
        }
        dirty = true;
        return true;
    }

    public void removeTrack(Track track) {
        if (tracks != null) {
            // The shared lists keep the track and its points, and dirty is set even when nothing
            // was removed.
            tracks.tracks.remove(track);
        }
        dirty = true;
    }

    /** Adds a loose point; false when the island has it already. */
    public boolean addPoint(AlignResult point) {
        if (points == null) {
            points = new PointList();
        }
        if (points.contains(point)) {
            return false;
        }
        points.add(point);
        if (!sharedPoints.contains(point)) {
            sharedPoints.add(point);
        }
        dirty = true;
        return true;
    }

    /** The point becomes a loose point of the island and its marker's place. */
    public void setLastPoint(AlignResult point) {
        // The marker moves even when the point is already held, and null clears it without adding
        // anything.
        marker.position = point;
        if (point != null) {
            addPoint(point);
        }
        dirty = true;
    }
}
