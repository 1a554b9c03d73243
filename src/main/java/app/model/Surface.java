/*
 * Maps a world point to fractional grid coordinates, then returns either the nearest node or a
 * bilinear blend of the four surrounding nodes; points outside the grid or landing on NaN raise
 * GeometryException.
 */
package app.model;

import com.dratalia.geometry.GeometryException;

/**
 * A working surface: elevations at the nodes of a regular grid (row-major from the origin, x
 * along a row; NaN where there is none).
 */
public class Surface {
    public static class Sample {
        public final double elevation;

        public Sample(double elevation) {
            this.elevation = elevation;
        }
    }

    public final double originX, originY, cellSize;
    public final int columns, rows;
    public final double[] elevations;

    public Surface(double originX, double originY, double cellSize, int columns, double[] elevations) {
        this.originX = originX;
        this.originY = originY;
        this.cellSize = cellSize;
        this.columns = columns;
        // Integer division, so a trailing partial row of elevations is never addressed.
        this.rows = elevations.length / columns;
        this.elevations = elevations;
    }

    /** The elevation at (x, y): bilinear between the four nodes around it when interpolate, else the nearest node's. */
    public Sample sample(double x, double y, boolean interpolate) throws GeometryException {
        // With originX 100 and cellSize 10, x 125 gives column 2.5.
        double column = (x - originX) / cellSize, row = (y - originY) / cellSize;
        if (column < 0 || row < 0 || column > columns - 1 || row > rows - 1) {
            throw new GeometryException("Point " + x + ", " + y + " is off the surface");
        }
        double elevation;
        if (interpolate) {
            // Capping at columns - 2 keeps c + 1 on the grid: at the last column, c is columns - 2
            // and fx becomes 1.
            int c = Math.min((int) column, Math.max(columns - 2, 0)), r = Math.min((int) row, Math.max(rows - 2, 0));
            double fx = column - c, fy = row - r;
            elevation = (1 - fy) * ((1 - fx) * node(c, r) + fx * node(c + 1, r)) + fy * ((1 - fx) * node(c, r + 1) + fx * node(c + 1, r + 1));
        } else {
            elevation = node((int) Math.round(column), (int) Math.round(row));
        }
        // A NaN in any of the four nodes makes the blend NaN, even when its weight is zero.
        if (Double.isNaN(elevation)) {
            throw new GeometryException("No elevation at " + x + ", " + y);
        }
        return new Sample(elevation);
    }

    private double node(int column, int row) {
        // Clamping covers a one-column or one-row grid, where c + 1 or r + 1 would step past the
        // edge.
        return elevations[Math.min(row, rows - 1) * columns + Math.min(column, columns - 1)];
    }
}
