/*
 * Orders RemoteItems in one of MODES sort modes, fixed at construction. Name order never depends
 * on case, and date order falls back to names whenever a date cannot decide.
 */
package sorting;

import java.util.Comparator;

import model.RemoteItem;

/** Sort modes: 0 name A-Z, 1 name Z-A, 2 oldest first, 3 newest first (undated items by name). */
public final class ItemComparator implements Comparator<RemoteItem> {
    public static final int MODES = 4;
    public final int mode;

    public ItemComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(RemoteItem a, RemoteItem b) {
        // The comparison ignores case, so alpha and Alpha compare equal and keep their input order
        // under a stable sort.
        int byName = String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        // Name modes, a missing date and equal dates all use name order, A-Z except in mode 1. For
        // example, mode 3 with two equal dates sorts those two items A-Z.
        if (mode < 2 || a.date == null || b.date == null || a.date.equals(b.date)) {
            return mode == 1 ? -byName : byName;
        }
        // Any mode above 2 sorts newest first, and any mode below 2 goes by name above, since only
        // mode 1 reverses it.
        return mode == 2 ? a.date.compareTo(b.date) : b.date.compareTo(a.date);
    }
}
