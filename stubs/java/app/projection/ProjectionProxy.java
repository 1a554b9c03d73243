// Stand-in for Play services maps' projection-delegate proxy: sends projection calls to the maps service as parcels.
package app.projection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ProjectionProxy {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IProjectionDelegate";

    public final IBinder remote;

    public ProjectionProxy(IBinder remote) {
        this.remote = remote;
    }

    /** A call parcel headed by the interface token. */
    public Parcel H() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** Sends data as call code and returns the reply, past its exception header; data is recycled. */
    public Parcel g(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
