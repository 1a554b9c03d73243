/*
 * A display kind that layers share; clearing visible hides every layer holding it.
 */
package app.layers;

/** How a kind of layer is shown: its name, the label users see, and whether it is shown. */
public class Style {
    public final String name;
    public final String label;
    public boolean visible = true;

    public Style(String name, String label) {
        this.name = name;
        this.label = label;
    }
}
