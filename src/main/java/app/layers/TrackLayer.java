/*
 * Draws a track's points as a line strip, each point shifted by offset when one is set, and can be
 * marked stale until the next refresh.
 */
package app.layers;

import app.model.Track;
import app.model.TrackPoint;

import geometry.AlignResult;

import java.util.ArrayList;
import java.util.List;

/** The layer of a recorded track: its points shifted by offset, drawn as a line strip. */
public class TrackLayer extends DataLayer {
    /**
     * Null means no shift; a change shows only after the next refresh.
     */
    public AlignResult offset;

    public TrackLayer(Style style, Track source) {
        super(style, source);
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The drawing is stale until the next refresh. */
    public void invalidate() {
        // Only clears the flag; the vertices stay as they are until refresh rebuilds them.
        ready = false;
    }

    @Override
    protected List<AlignResult> drawnPoints() {
        ArrayList<AlignResult> points = new ArrayList<>();
        for (TrackPoint point : ((Track) source).points) {
            // translate is then applied to this new object, not to point.position.
            AlignResult at = new AlignResult(point.position);
            if (offset != null) {
                at.translate(offset);
            }
            points.add(at);
        }
        return points;
    }
}
