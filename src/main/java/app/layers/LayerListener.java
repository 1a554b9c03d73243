/*
 * LayerManager always passes exactly one layer in each call.
 */
package app.layers;

/** Told by a LayerManager when layers are created, changed or deleted. */
public interface LayerListener {
    void layerChanged(Layer... layers);

    void layerCreated(Layer... layers);

    void layerDeleted(Layer... layers);
}
