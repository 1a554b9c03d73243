// Stand-in for Play services' parcel helper: writes binders and nullable parcelables into a call parcel.
package app.parcel;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {
    /** Flags passed to writeToParcel. */
    public static int initFlag = 0;


    public static void writeBinder(Parcel data, IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** A 0 for null, else a 1 and the value. */
    public static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, initFlag);
        }
    }
}
