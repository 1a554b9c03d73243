/*
 * Tracks a project's layers and styles. Layers sit in a map keyed by the object they show and in a
 * list in draw order, and add and removeLayer keep the two in step. Every change is reported
 * through tell, and updateLayer then refreshes the layer.
 */
package app.map;

import app.annotation.Note;
import app.layers.DataLayer;
import app.layers.Layer;
import app.layers.LayerListener;
import app.layers.PlacemarkLayer;
import app.layers.Style;
import app.layers.TrackLayer;
import app.model.Track;

import com.dratalia.smartsuite.graphics.TextureEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/** A project's layers, keyed by what they show, and the styles of their kinds; tells listeners of changes. */
public class LayerManager {
    /**
     * Keyed by the object the layer shows; one layer per key.
     */
    public final HashMap<Object, Layer> layerMap = new HashMap<>();
    public final ArrayList<LayerListener> listeners = new ArrayList<>();
    public final HashMap<String, Style> styles = new HashMap<>();
    /** Every layer in the order added: the project's flatLayers, which a renderer takes when handed the project. */
    public final ArrayList<Layer> layers = new ArrayList<>();

    public Style findStyle(String name) {
        return styles.get(name);
    }

    public Style createStyle(String name, String label) {
        Style style = new Style(name, label);
        // A style already under the name is replaced here, but layers holding the old one keep it.
        styles.put(name, style);
        return style;
    }

    public PlacemarkLayer addPlacemarkLayer(Object key, Style style, Note source, TextureEntry image) {
        return add(key, new PlacemarkLayer(style, source, image));
    }

    public TrackLayer addTrackLayer(Object key, Style style, Track source) {
        return add(key, new TrackLayer(style, source));
    }

    /** Listeners hear of a deletion only when a layer was under the key. */
    public void removeLayer(Object key) {
        Layer layer = layerMap.remove(key);
        if (layer != null) {
            // Layer does not override equals, so this removes that exact object.
            layers.remove(layer);
            tell(listener -> listener.layerDeleted(layer));
        }
    }

    /** Listeners hear of the change, then the layer is refreshed for its view. */
    public void updateLayer(Object key) {
        Layer layer = layerMap.get(key);
        if (layer instanceof DataLayer) {
            // Listeners hear before the refresh; a missing key or a layer that is not a DataLayer
            // is skipped silently.
            tell(listener -> listener.layerChanged(layer));
            ((DataLayer) layer).refresh(((DataLayer) layer).view, 0);
        }
    }

    public <T extends Layer> T add(Object key, T layer) {
        // put returns the layer replaced under the key, or null when there was none; removing it
        // keeps the list matching the map, and the new layer goes last in draw order.
        layers.remove(layerMap.put(key, layer));
        layers.add(layer);
        // A replacement is reported only as a creation; the old layer gets no deletion call.
        tell(listener -> listener.layerCreated(layer));
        return layer;
    }

    private void tell(Consumer<LayerListener> message) {
        // Iterating over a copy lets a listener add or remove listeners while it is being told.
        for (LayerListener listener : new ArrayList<>(listeners)) {
            message.accept(listener);
        }
    }
}
