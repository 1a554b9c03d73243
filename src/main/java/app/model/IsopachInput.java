/*
 * Bundles the layer holding both surfaces with a depth range; grid stays null until it is assigned
 * after the build.
 */
package app.model;

/** What an isopach build needs: the layer of the two surfaces, the depth range, and the grid once built. */
public class IsopachInput {
    public final GridLayer source;
    public final double minDepth;
    public final double maxDepth;
    public IsopachGrid grid;

    public IsopachInput(GridLayer source, double minDepth, double maxDepth) {
        this.source = source;
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
    }
}
