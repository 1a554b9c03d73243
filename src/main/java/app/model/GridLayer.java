/*
 * Links a project's grid to its datasets: the pair the isopach compares, the selected one, and a
 * survey list searched by type. rebuild recreates the reference lines from lowerBound and
 * upperBound, which must both be set first.
 */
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
    /**
     * The grid lines as one strip at the elevation of lowerBound: up and back each column, then along
     * and back each row, so its steps between lines run on the bottom and left lines.
     */
    public final ArrayList<AlignResult> lines = new ArrayList<>();

    /** No pair yet: an empty dataset in both places, which the first reconcile (ProjectTask) drops. */
    public GridLayer() {
        // The same empty Dataset object fills both slots.
        firstDataset = secondDataset = new Dataset(0, "");
    }

    // A survey layer: its datasets, each in the slot of its type.
    public final ArrayList datasets = new ArrayList();
    public boolean dirty;

    public GridLayer(Map templates, String[] names) {
    }

    /** The first dataset of the type, or null. */
    public Dataset datasetAt(int type) {
        // The first match in order of addition wins.
        for (Object dataset : datasets) {
            if (((Dataset) dataset).type == type) {
                return (Dataset) dataset;
            }
        }
        return null;
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
        // Only adding a dataset marks the layer dirty.
        dirty = true;
    }

    public void select(Dataset dataset) {
        selected = dataset;
    }

    public void rebuild() {
        // Lines start at the lower bound, so the last may fall short of the upper one: x 0 to 250
        // gives floor(2.5) + 1 = 3 columns, at 0, 100 and 200.
        int columns = (int) Math.floor((upperBound.x - lowerBound.x) / SPACING) + 1;
        // If upper lies less than one spacing below lower, the count comes out at 0 or less and no
        // lines are drawn that way.
        int rows = (int) Math.floor((upperBound.y - lowerBound.y) / SPACING) + 1;
        lines.clear();
        for (int i = 0; i < columns; i++) {
            double x = lowerBound.x + i * SPACING;
            line(x, lowerBound.y, x, upperBound.y);
        }
        for (int i = 0; i < rows; i++) {
            double y = lowerBound.y + i * SPACING;
            line(lowerBound.x, y, upperBound.x, y);
        }
    }

    private void line(double x1, double y1, double x2, double y2) {
        // Three points per line: start, end, then back to start, so the strip holds 3 × (columns +
        // rows) points.
        lines.add(new AlignResult(x1, y1, lowerBound.z));
        lines.add(new AlignResult(x2, y2, lowerBound.z));
        lines.add(new AlignResult(x1, y1, lowerBound.z));
    }
}
