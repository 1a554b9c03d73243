/*
 * Presents a public ArrayList through the List interface, passing every read and write straight to
 * it.
 */
package model;

import java.util.AbstractList;
import java.util.ArrayList;

/** The points of a survey dataset or island, oldest first. */
public class PointList extends AbstractList<Object> {
    /**
     * The same storage that the list methods use, so changes made here show through get and size
     * at once.
     */
    public final ArrayList<Object> items = new ArrayList<>();

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Overriding add, set and remove makes the list modifiable, and AbstractList's add(Object)
     * appends through add(size(), point).
     */
    @Override
    public void add(int index, Object point) {
        items.add(index, point);
    }

    @Override
    public Object set(int index, Object point) {
        return items.set(index, point);
    }

    @Override
    public Object remove(int index) {
        return items.remove(index);
    }
}
