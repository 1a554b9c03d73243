/*
 * Binds a MapReadyHandler to a binder stub and registers the stub under the IOnMapReadyCallback
 * interface descriptor.
 */
package app.common;

import app.stub.BinderStub;

public final class MapReadyStub extends BinderStub {

    public final MapReadyHandler callback;

    public MapReadyStub(MapReadyHandler callback) {
        super();
        this.callback = callback;
        this.attachInterface(this, "com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

}
