/*
 * Holds one image's anchor, an optional shift and the resulting drawn position; update recomputes
 * drawn and flags the renderer to reload it.
 */
package app.layers;

import com.dratalia.smartsuite.graphics.TextureEntry;

import geometry.AlignResult;

/** An image at a site position, drawn shifted by offset. */
public class Placemark {
    public final AlignResult position;
    public final TextureEntry image;
    public AlignResult offset;
    /** position plus offset, as drawn. */
    public final AlignResult drawn = new AlignResult();
    /** The renderer's slot for it; -1 until it is loaded. */
    public int cacheIndex = -1;
    /** Set when drawn moved; the renderer reloads it. */
    public boolean changed = true;

    public Placemark(AlignResult position, TextureEntry image) {
        this.position = position;
        this.image = image;
    }

    public void update() {
        // Starting again from position each time keeps repeated updates from piling up the offset.
        drawn.set(position);
        if (offset != null) {
            drawn.translate(offset);
        }
        // Set on every update, whether or not drawn actually moved.
        changed = true;
    }

    public boolean needsUpdate() {
        return changed;
    }
}
