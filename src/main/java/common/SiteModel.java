/*
 * Extends ProjectModel with gridded surfaces: a design and an existing surface, and, in compare
 * mode, a chosen compare surface against one of baseSurfaces picked by baseIndex.
 * Surface.elevationAt looks up a height by cell. compareBase checks baseIndex against the list.
 * invalidateGeometry raises a counter that readers can compare.
 */
package common;

import model.ProjectModel;

import java.util.ArrayList;

/** A site project: its surfaces, the compare mode between them, and the rod height of the receiver. */
public class SiteModel extends ProjectModel {
    public Surface design;
    public Surface existing;
    /** In compare mode compareSurface is compared with baseSurfaces[baseIndex] instead of design with existing. */
    public boolean compareMode;
    public Surface compareSurface;
    public int baseIndex;
    /**
     * Raw lists; compareBase casts the base items to Surface.
     */
    public final ArrayList compareSurfaces = new ArrayList();
    public final ArrayList baseSurfaces = new ArrayList();
    public double rodHeight;
    public int geometryVersion;
    public final Cache cache = new Cache();

    public static final class Cache {
        public boolean valid;
    }

    /** A gridded elevation surface: heights[row][column] of cells cellSize wide from (originX, originY). */
    public static class Surface {
        public final String name;
        public String label;
        /**
         * Starts empty, so elevationAt returns NaN until heights are set.
         */
        public double[][] heights = new double[0][0];
        public double originX, originY, cellSize = 1;

        public Surface(String name, String label) {
            this.name = name;
            this.label = label;
        }

        /** The height of the cell holding (x, y), NaN outside the grid. */
        public double elevationAt(double x, double y) {
            // floor keeps points just below or left of the origin out of row and column 0. With
            // origin (100, 200) and cellSize 2, the point (105, 203) gives column 2 and row 1,
            // while x 99.5 gives column -1 and so NaN.
            int row = (int) Math.floor((y - originY) / cellSize), column = (int) Math.floor((x - originX) / cellSize);
            return row < 0 || row >= heights.length || column < 0 || column >= heights[row].length
                    ? Double.NaN : heights[row][column];
        }
    }

    public Surface designSurface() {
        return design;
    }

    public Surface existingSurface() {
        return existing;
    }

    public Surface compareBase() {
        // Any index outside the list, including -1, gives null.
        return baseIndex >= 0 && baseIndex < baseSurfaces.size() ? (Surface) baseSurfaces.get(baseIndex) : null;
    }

    public void invalidateGeometry() {
        // Only the counter changes; cache.valid is left as it is.
        geometryVersion++;
    }
}
