/*
 * Orders layers for drawing, with a numeric rank first and the name breaking ties. The one type
 * chosen at construction always ranks after every other type.
 */
package sorting;

import app.layers.Layer;

import java.util.Comparator;

/** Draw order: by type, layers of topType last (on top), then by name. */
public class LayerComparator implements Comparator<Layer> {
    public final int topType;

    public LayerComparator(int topType) {
        this.topType = topType;
    }

    @Override
    public int compare(Layer a, Layer b) {
        // Integer.compare is used instead of subtraction, since MAX_VALUE minus a negative rank
        // would overflow.
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        // A null name counts as empty and so sorts first. compareTo is case-sensitive, putting
        // uppercase before lowercase.
        String first = a.getName() == null ? "" : a.getName();
        return first.compareTo(b.getName() == null ? "" : b.getName());
    }

    private int rank(Layer layer) {
        // With topType 3, for example, types 1, 3 and 5 rank 1, MAX_VALUE and 5, so they are drawn
        // in the order 1, 5, 3.
        return layer.getType() == topType ? Integer.MAX_VALUE : layer.getType();
    }
}
