// Stand-in for Play services maps' LatLng: a latitude (j) and longitude (i) that travel in parcels.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            double lat = in.readDouble();
            return new LatLng(lat, in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    /** Longitude. */
    public final double i;
    /** Latitude. */
    public final double j;

    public LatLng(double latitude, double longitude) {
        // Kept as given, while Play services clamps latitude to ±90 and wraps longitude into
        // [-180, 180).
        this.j = latitude;
        this.i = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(j);
        out.writeDouble(i);
    }
}
