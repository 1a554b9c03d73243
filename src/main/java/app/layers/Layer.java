/*
 * Base of every map layer: the style it is shown with, which never changes after construction, and
 * a mutable name.
 */
package app.layers;

/** A map layer: its style, its name (null unless given) and its type (1 a track, 3 placemarks). */
public abstract class Layer {
    public final Style style;
    public String name;

    protected Layer(Style style) {
        this.style = style;
    }

    public abstract int getType();

    public String getName() {
        return name;
    }
}
