/*
 * A public list of points with a bounds-checked lookup.
 */
package model;

import java.util.ArrayList;

/** An ordered run of points. */
public class TrackContainer {
    public final ArrayList points = new ArrayList();

    /** The point at index, or null when there is none. */
    public Object pointAt(int index) {
        // An index out of range, negative ones included, gives null instead of throwing.
        return index >= 0 && index < points.size() ? points.get(index) : null;
    }
}
