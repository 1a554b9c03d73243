package app.model;

import geometry.AlignResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * A project's grid: the pair of datasets its isopach compares, the selected dataset, and the
 * reference grid lines drawn between its bounds.
 */
public class GridLayer {
    /** Distance between grid lines in project units. */
    public static final double SPACING = 100.0;

    public Dataset firstDataset;
    public Dataset secondDataset;
    public IsopachGrid isopach;
    public Dataset selected;
    public AlignResult lowerBound;
    public AlignResult upperBound;
    /** Line segments, x y z for each end, at the elevation of lowerBound. */
    public float[] lines = new float[0];

    /** No pair yet: an empty dataset in both places, which the first reconcile (ProjectTask) drops. */
    public GridLayer() {
        firstDataset = secondDataset = new Dataset(0, "");
    }

    // A survey layer: its datasets, each in the slot of its type.
    public final ArrayList datasets = new ArrayList();
    public boolean dirty;

    public GridLayer(Map templates, String[] names) {
    }

    /** The first dataset of the type, or null. */
    public Dataset datasetAt(int type) {
        for (Object dataset : datasets) {
            if (((Dataset) dataset).type == type) {
                return (Dataset) dataset;
            }
        }
        return null;
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
        dirty = true;
    }

    public void select(Dataset dataset) {
        selected = dataset;
    }

    public void rebuild() {
        int columns = (int) Math.floor((upperBound.x - lowerBound.x) / SPACING) + 1;
        int rows = (int) Math.floor((upperBound.y - lowerBound.y) / SPACING) + 1;
        float[] built = new float[(Math.max(columns, 0) + Math.max(rows, 0)) * 6];
        int at = 0;
        for (int i = 0; i < columns; i++) {
            double x = lowerBound.x + i * SPACING;
            at = segment(built, at, x, lowerBound.y, x, upperBound.y);
        }
        for (int i = 0; i < rows; i++) {
            double y = lowerBound.y + i * SPACING;
            at = segment(built, at, lowerBound.x, y, upperBound.x, y);
        }
        lines = built;
    }

    private int segment(float[] into, int at, double x1, double y1, double x2, double y2) {
        float z = (float) lowerBound.z;
        float[] ends = {(float) x1, (float) y1, z, (float) x2, (float) y2, z};
        System.arraycopy(ends, 0, into, at, 6);
        return at + 6;
    }
}
