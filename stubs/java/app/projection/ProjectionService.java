// Stand-in for the Play services maps service's projection delegate: answers the projection parcels (codes 1 to 3)
// for a north-up Web Mercator camera over a screen of the given size.
package app.projection;

import android.graphics.Point;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderWrapper;
import app.camera.CameraState;
import app.parcel.ParcelUtils;

import com.google.android.gms.maps.model.LatLng;

public final class ProjectionService extends Binder {
    public CameraState camera;
    public final int width;
    public final int height;

    public ProjectionService(CameraState camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ProjectionProxy.DESCRIPTOR);
        if (code == 1) {
            Point point = (Point) BinderWrapper.unwrap(BinderWrapper.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            ParcelUtils.writeParcelable(reply, point == null ? null : fromScreen(point));
        } else if (code == 2) {
            LatLng latLng = data.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(data);
            reply.writeNoException();
            ParcelUtils.writeBinder(reply, new BinderWrapper(latLng == null ? null : toScreen(latLng)));
        } else {
            // Code 3 answers with the camera state here, while the maps service answers it with
            // the VisibleRegion the screen shows.
            reply.writeNoException();
            ParcelUtils.writeParcelable(reply, camera);
        }
        return true;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double worldX(LatLng latLng) {
        return (latLng.i + 180) / 360 * worldSize();
    }

    private double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.j));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toScreen(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng) - worldX(camera.target) + width / 2.0),
                (int) Math.round(worldY(latLng) - worldY(camera.target) + height / 2.0));
    }

    public LatLng fromScreen(Point point) {
        double x = point.x - width / 2.0 + worldX(camera.target);
        double y = point.y - height / 2.0 + worldY(camera.target);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
        return new LatLng(latitude, x / worldSize() * 360 - 180);
    }
}
