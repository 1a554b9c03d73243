/*
 * Computes a grid of thicknesses between two datasets. compute takes the overlap of their record
 * bounds, splits it into CELLS × CELLS cells, and samples both surfaces at each cell centre by
 * nearest record. Values outside the depth range become NaN. setSurfaces drops any previous
 * result.
 */
package app.model;

import geometry.AlignResult;

/**
 * The thickness between two surfaces (first minus second) on a CELLS x CELLS grid over the area
 * both cover; cells whose thickness lies outside the depth range are NaN.
 */
public class IsopachGrid {
    public static final int CELLS = 50;

    public Dataset firstGrid;
    public Dataset secondGrid;
    /**
     * The defaults accept every finite thickness.
     */
    public double minDepth = -Double.MAX_VALUE;
    public double maxDepth = Double.MAX_VALUE;
    public double originX;
    public double originY;
    public double cellWidth;
    public double cellHeight;
    /** [column][row], null until computed. */
    public double[][] thickness;

    /** The isopach of the source layer's dataset pair, kept as that layer's isopach. */
    public IsopachGrid(GridLayer source) {
        // Registers itself on the layer before reading the layer's pair.
        source.isopach = this;
        setSurfaces(source.firstDataset, source.secondDataset);
    }

    public void setSurfaces(Dataset first, Dataset second) {
        firstGrid = first;
        secondGrid = second;
        // Clears the old grid; setRange does not, so compute must run again after it.
        thickness = null;
    }

    public void setRange(double minDepth, double maxDepth) {
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
    }

    public void compute() {
        double[] first = bounds(firstGrid);
        double[] second = bounds(secondGrid);
        // The overlap runs from the larger of the minimums to the smaller of the maximums.
        originX = Math.max(first[0], second[0]);
        originY = Math.max(first[1], second[1]);
        double width = Math.min(first[2], second[2]) - originX;
        double height = Math.min(first[3], second[3]) - originY;
        // Also catches NaN; an empty dataset's bounds give -∞ for width, so the grid becomes empty
        // rather than being sampled.
        if (!(width >= 0 && height >= 0)) {
            thickness = new double[0][0];
            return;
        }
        // A zero width, as from a single shared x, makes every column sample the origin.
        cellWidth = width / CELLS;
        cellHeight = height / CELLS;
        double[][] values = new double[CELLS][CELLS];
        for (int column = 0; column < CELLS; column++) {
            for (int row = 0; row < CELLS; row++) {
                // Cell centres: origin 0 with width 100 gives cellWidth 2, and column 0 samples x
                // = 1.
                double x = originX + (column + 0.5) * cellWidth;
                double y = originY + (row + 0.5) * cellHeight;
                // Each sample scans every record of both datasets.
                double value = firstGrid.elevationAt(x, y) - secondGrid.elevationAt(x, y);
                // A NaN elevation fails both comparisons and becomes NaN as well.
                values[column][row] = value >= minDepth && value <= maxDepth ? value : Double.NaN;
            }
        }
        // Replaced only once the grid is complete.
        thickness = values;
    }

    /** min x, min y, max x, max y of the dataset's records. */
    private static double[] bounds(Dataset dataset) {
        // Starting at the opposite extremes lets the first record set all four values.
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (AlignResult record : dataset.records) {
            box[0] = Math.min(box[0], record.x);
            box[1] = Math.min(box[1], record.y);
            box[2] = Math.max(box[2], record.x);
            box[3] = Math.max(box[3], record.y);
        }
        return box;
    }
}
