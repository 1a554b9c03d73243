/*
 * layerFor gets or creates the Layer for a dataset's name and widens its z band over the records;
 * sampleRow packs name, layer and count into a row.
 */
package app.sampling;

import app.model.Dataset;
import geometry.AlignResult;

import java.util.HashMap;

/** Builds the dataset table's rows, keeping one Layer per dataset name. */
public class Sampler {
    public final HashMap<String, Layer> layers = new HashMap<>();

    public synchronized Layer layerFor(Dataset dataset) {
        Layer layer = layers.get(dataset.name);
        if (layer == null) {
            layer = new Layer(dataset.name);
            layers.put(dataset.name, layer);
        }
        // Every call rescans all records but only widens the band, so the extremes of records
        // since removed remain.
        for (AlignResult record : dataset.records) {
            layer.minZ = Math.min(layer.minZ, record.z);
            layer.maxZ = Math.max(layer.maxZ, record.z);
        }
        return layer;
    }

    public SampleRow sampleRow(Dataset dataset, Layer layer, Boolean visible) {
        return new SampleRow(dataset.name, layer, dataset.records.size(), visible);
    }
}
