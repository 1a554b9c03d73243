/*
 * Wraps the picked object as given; callers test its type to tell points from lines.
 */
package geometry;

/** One selected item on the map: a point (AlignResult) or a line (Polyline). */
public class Selection {
    public final Object item;

    public Selection(Object item) {
        this.item = item;
    }
}
