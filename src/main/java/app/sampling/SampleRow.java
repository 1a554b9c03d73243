/*
 * Immutable row of a dataset name, its shared Layer, record count and visibility flag, all fixed
 * at construction.
 */
package app.sampling;

/** One row of a project's dataset table. */
public class SampleRow {
    public final String dataset;
    public final Layer layer;
    public final int count;
    public final boolean visible;

    public SampleRow(String dataset, Layer layer, int count, boolean visible) {
        this.dataset = dataset;
        this.layer = layer;
        this.count = count;
        this.visible = visible;
    }
}
