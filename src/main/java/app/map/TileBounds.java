package app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The bounds of a row of map tiles.

 */
public final class TileBounds implements Comparable {
    public int row;
    public final ArrayList tiles;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;

    {
        row = -1;
        startLat = startLng = endLat = endLng = 0.0;
        tiles = new ArrayList();
    }

    /**
     * Add a {@link Tile} to this group.
     *
     * @param b The group.
     * @param t The tile to add.
     */
    public static void addTile( TileBounds b, Tile t ) {
        b.tiles.add( t );
        // row takes the tileY of the last tile added, so the tiles in one group are expected to
        // share a row.
        b.row = t.tileY;
        // Sorting by tileX makes the first tile the western end and the last the eastern end. The
        // bounds are recomputed from them on every add.
        Collections.sort( b.tiles );
        LatLng first = Tile.toLatLngBounds( (Tile)b.tiles.get( 0 ) ).i;
        b.startLat = first.j;
        b.startLng = first.i;
        LatLng last = Tile.toLatLngBounds( (Tile)b.tiles.get( b.tiles.size() - 1 ) ).j;
        b.endLat = last.j;
        b.endLng = last.i;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int compareTo( Object o ) {
        // Groups are ordered by tile row, and groups with the same row compare equal.
        return this.row - ((TileBounds)o).row;
    }
}
