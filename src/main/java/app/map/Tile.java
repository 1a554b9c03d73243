package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A map tile, consisting of a bitmap and co-ordinates.

 */
public final class Tile implements Comparable {
	public int zoom;
	public int tileX;
	public int tileY;
	public Bitmap bitmap;

	public static LatLngBounds toLatLngBounds( Tile tile ) {
		// tileSize is the width of one tile in a world square 256 units wide. At zoom 2, tileSize = 64, so tile
		// (1, 1) covers units 64..128.
		double tileSize = 2.5600000000000000E+02 / (Math.pow( 2.0, (double)tile.zoom ));
		double x = tileSize * tile.tileX;
		double y = tileSize * tile.tileY;
		double south =  y + tileSize;
		// This is the inverse Mercator. Coordinates are recentred on 128 and converted to degrees,
		// so x = 128 gives longitude 0. The south edge uses y + tileSize because y grows southward.
		LatLng sw = new LatLng( (float)((2.0 * Math.atan( Math.exp( (south - 1.2800000000000000E+02) / -4.0743665431525210E+01 ) )
				- 1.5707963267948966E+00) / 1.7453292519943295E-02),
				(float)((x - 1.2800000000000000E+02) / 7.11111111E-01) );
		LatLng ne = new LatLng( (float)((2.0 * Math.atan( Math.exp( (y - 1.2800000000000000E+02) / -4.0743665431525210E+01 ) ) - 1.5707963267948966E+00)
				/ 1.7453292519943295E-02), (float)((x + tileSize - 1.2800000000000000E+02) / 7.11111111E-01) );
		return new LatLngBounds( sw, ne );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compareTo( Object o ) {
		// Tiles are ordered by tileX only, so tiles in the same column compare equal.
		return this.tileX - ((Tile)o).tileX;
	}
}
