// Stand-in for Play services' object-wrapper interface: an object that travels as a binder.
package app.binder;

import android.os.IInterface;

public interface IBinderWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
}
