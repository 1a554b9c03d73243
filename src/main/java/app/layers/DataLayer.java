/*
 * Keeps the vertex array a renderer draws for one source object. refresh stores the view, asks the
 * subclass for its points through drawnPoints, flattens them with toVertices under the shared
 * lock, and only then marks the layer ready.
 */
package app.layers;

import display.ViewState;

import geometry.AlignResult;

import java.util.List;

/** A layer showing one source object; refreshed for a view before it is drawn. */
public abstract class DataLayer extends Layer {
    /** Held while layer contents are rebuilt or drawn. */
    public static final Object lock = new Object();
    /**
     * Subclasses cast this to the type they expect in drawnPoints.
     */
    public final Object source;
    /**
     * The last view refreshed for; LayerManager.updateLayer refreshes again with it, and before
     * the first refresh it is null.
     */
    public ViewState view;
    public boolean ready;
    /** What is drawn: x y z of each point, x and y relative to the view's offset. */
    public float[] vertices = new float[0];

    protected DataLayer(Style style, Object source) {
        super(style);
        this.source = source;
    }

    /** Rebuilds the vertices for the view. */
    public void refresh(ViewState view, int flags) {
        this.view = view;
        synchronized (lock) {
            // drawnPoints runs inside the lock too, so any placemark or offset updates it makes
            // happen while the vertices are held.
            vertices = toVertices(drawnPoints(), view);
        }
        ready = true;
    }

    /** x y z of each point, x and y relative to the view's offset (none without a view). */
    public static float[] toVertices(List<AlignResult> points, ViewState view) {
        float[] built = new float[points.size() * 3];
        for (int i = 0; i < points.size(); i++) {
            AlignResult point = points.get(i);
            // Subtracting in double before the float cast keeps small relative values precise: x
            // 1050.0 with offsetX 1000.0 gives 50.0f.
            built[3 * i] = (float) (point.x - (view != null ? view.offsetX : 0));
            built[3 * i + 1] = (float) (point.y - (view != null ? view.offsetY : 0));
            built[3 * i + 2] = (float) point.z;
        }
        return built;
    }

    /** The site positions drawn, in order. */
    protected abstract List<AlignResult> drawnPoints();

    public boolean isVisible() {
        // A layer without a style, such as a LineLayer, always counts as visible.
        return style == null || style.visible;
    }

    public boolean isReady() {
        return ready;
    }
}
