// Stand-in for Play services maps' LatLngBounds: the south-west (i) and north-east (j) corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng i;
    public final LatLng j;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here, while Play services throws when north-east lies south of south-west.
        this.i = southwest;
        this.j = northeast;
    }
}
