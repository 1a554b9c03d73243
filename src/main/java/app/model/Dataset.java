/*
 * Holds a dataset's points read from file, plus feature, point and style data for survey datasets.
 * elevationAt looks up the nearest record, which IsopachGrid samples across its grid.
 */
package app.model;

import geometry.AlignResult;

import model.Feature;
import model.PointList;
import model.TexturePool;

import java.util.ArrayList;

/** One dataset of a project: a named surface of points read from its file. */
public class Dataset {
    public final int type;
    public final String name;
    public boolean loaded;
    /**
     * Read by elevationAt and by IsopachGrid's bounds.
     */
    public final ArrayList<AlignResult> records = new ArrayList<>();

    public Dataset(int type, String name) {
        this.type = type;
        this.name = name;
    }

    // A survey dataset (type 4): features, one per island, over the points and tracks they share.
    public PointList points;
    public TexturePool styles;
    public final ArrayList features = new ArrayList();
    public boolean modified;
    public boolean dirty;

    public Dataset(int type, String name, PointList points, TexturePool styles) {
        this(type, name);
        this.points = points;
        this.styles = styles;
    }

    public void addFeature(Feature feature) {
        features.add(feature);
        // Any added feature marks the dataset modified.
        modified = true;
    }

    public void unload() {
        // Only the records are dropped; features, points and styles remain.
        records.clear();
        loaded = false;
    }

    /** The elevation of the record nearest to (x, y); NaN without records. */
    public double elevationAt(double x, double y) {
        // Squared distances are compared, which picks the same nearest record without taking
        // square roots.
        double best = Double.MAX_VALUE;
        double elevation = Double.NaN;
        for (AlignResult record : records) {
            double distance = (record.x - x) * (record.x - x) + (record.y - y) * (record.y - y);
            // Strict comparison keeps the first of equally near records; with (0,0,5) and (3,4,9)
            // and query (2,2), the distances 8 and 5 pick elevation 9.
            if (distance < best) {
                best = distance;
                elevation = record.z;
            }
        }
        return elevation;
    }
}
