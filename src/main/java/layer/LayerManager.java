/*
 * Builds and holds map layers for survey datasets. createLayer makes one layer for a dataset and
 * one per feature, copying each feature island's points and tracks; callers then find, replace or
 * flag layers by key.
 */
package layer;

import app.model.Dataset;

import java.util.ArrayList;
import java.util.HashMap;

import model.Feature;
import model.Island;
import render.SampleRow;

/** The survey's map layers, keyed by what they show: one per dataset and one per feature. */
public class LayerManager {
    public final ArrayList datasets = new ArrayList();
    public final HashMap<Object, MapLayer> layers = new HashMap<>();

    public void addDataset(Dataset dataset) {
        // Datasets that are equal by equals are added once.
        if (!datasets.contains(dataset)) {
            datasets.add(dataset);
        }
    }

    /** Makes the dataset's layer under key, and a layer for each feature with its island's points and tracks. */
    public MapLayer createLayer(Object key, Dataset dataset) {
        MapLayer layer = new MapLayer(dataset);
        // Feature layers are keyed by the feature object itself, so a feature met again replaces
        // its earlier layer.
        layers.put(key, layer);
        for (Object item : dataset.features) {
            Feature feature = (Feature) item;
            MapLayer featureLayer = new MapLayer(feature);
            Island island = feature.island;
            // The layer gets a copy of the island's list, so points and tracks added to the island
            // later are not in it.
            if (island != null && island.points != null) {
                // The copy holds SampleRow.POINTS_LOCK, so it is not interleaved with other code
                // synchronized on that lock.
                synchronized (SampleRow.POINTS_LOCK) {
                    featureLayer.points.addAll(island.points);
                }
            }
            if (island != null && island.tracks != null) {
                featureLayer.addTracks(island.tracks.tracks);
            }
            layers.put(feature, featureLayer);
        }
        return layer;
    }

    public Object findLayer(Object key) {
        return layers.get(key);
    }

    public void putLayer(MapLayer layer) {
        // A dataset layer from createLayer sits under its key, not its source, so putting it here
        // adds a second entry unless the two are the same.
        layers.put(layer.source, layer);
    }

    public void refresh(Object key) {
        // An unknown key is ignored.
        MapLayer layer = layers.get(key);
        if (layer != null) {
            layer.refresh();
        }
    }
}
