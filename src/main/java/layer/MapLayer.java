/*
 * Holds what one layer draws and the scale and rotation to draw it at; every change sets changed,
 * which this class never clears.
 */
package layer;

import java.util.ArrayList;
import java.util.List;

import model.Track;
import render.SampleRow;

/** The map layer of a survey dataset or feature: the points and tracks it draws. */
public class MapLayer {
    public final Object source;
    public final ArrayList points = new ArrayList();
    public final ArrayList tracks = new ArrayList();
    public Track selectedTrack;
    /** Set when the contents or the drawing scale changed. */
    public boolean changed;
    public double scale;
    public double rotation;

    public MapLayer(Object source) {
        this.source = source;
    }

    public void refresh() {
        changed = true;
    }

    public void addTracks(List list) {
        // Tracks are added while SampleRow.TRACKS_LOCK is held, then the layer is flagged.
        synchronized (SampleRow.TRACKS_LOCK) {
            tracks.addAll(list);
        }
        refresh();
    }

    /**
     * Stores both values and flags the layer; nothing is drawn here.
     */
    public void redraw(double scale, double rotation) {
        this.scale = scale;
        this.rotation = rotation;
        changed = true;
    }
}
