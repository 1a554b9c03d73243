/*
 * Keeps points as objects and a packed float copy for drawing; add only marks the copy stale, and
 * rebuild repacks it.
 */
package geometry;

import java.util.ArrayList;

/** Points drawn from one vertex array; dirty until rebuild() refills the array from items. */
public class PointSet {
    public final ArrayList items = new ArrayList();
    public boolean dirty;
    public float[] vertices = new float[0];

    public void rebuild() {
        // Three floats per point, x, y and z, so n points give 3n values. Every item must be an
        // AlignResult or the cast throws, and doubles are narrowed to float.
        float[] built = new float[items.size() * 3];
        for (int i = 0; i < items.size(); i++) {
            AlignResult point = (AlignResult) items.get(i);
            built[3 * i] = (float) point.x;
            built[3 * i + 1] = (float) point.y;
            built[3 * i + 2] = (float) point.z;
        }
        vertices = built;
        dirty = false;
    }

    public void clear() {
        // Empties the items and the array together, so the array stays current and dirty can be
        // false.
        items.clear();
        vertices = new float[0];
        dirty = false;
    }

    public void add(AlignResult point) {
        items.add(point);
        dirty = true;
    }
}
