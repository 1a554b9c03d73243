/*
 * Checks how Tile turns a zoom-2 tile into latitude/longitude bounds, and how TileBounds gathers
 * tiles into a row. The tiles are added out of order, and the asserts show that addTile keeps them
 * sorted by tileX and widens the row's bounds to cover them all.
 */
package app.map;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLngBounds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileTest {
    static Tile tile(int x, int y) {
        Tile t = new Tile();
        t.zoom = 2;
        t.tileX = x;
        t.tileY = y;
        return t;
    }

    @Test public void tileBoundsAndSortedRow() {
        // At zoom 2 the world is four tiles across, so under Web Mercator tiling tile (1, 1) spans
        // -90 to 0 in longitude and 0 up to 66.51326 in latitude.
        LatLngBounds b = Tile.toLatLngBounds(tile(1, 1));
        assertEquals(0, b.i.j, 1e-4);
        assertEquals(-90, b.i.i, 1e-4);
        assertEquals(66.51326, b.j.j, 1e-4);
        assertEquals(0, b.j.i, 1e-4);
        TileBounds row = new TileBounds();
        TileBounds.addTile(row, tile(3, 1));
        TileBounds.addTile(row, tile(1, 1));
        TileBounds.addTile(row, tile(2, 1));
        assertEquals(1, row.row);
        assertEquals(1, ((Tile) row.tiles.get(0)).tileX);
        assertEquals(3, ((Tile) row.tiles.get(2)).tileX);
        assertEquals(0, row.startLat, 1e-4);
        assertEquals(-90, row.startLng, 1e-4);
        assertEquals(66.51326, row.endLat, 1e-4);
        // Tile 3 is the rightmost, so the row's end longitude reaches 180.
        assertEquals(180, row.endLng, 1e-3);
        TileBounds above = new TileBounds();
        TileBounds.addTile(above, tile(0, 0));
        // The row at tileY 0 sorts before the row at tileY 1.
        assertTrue(above.compareTo(row) < 0 && row.compareTo(above) > 0);
    }
}
