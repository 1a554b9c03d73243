// Stand-in for Play services' object wrapper: wraps an object in a local binder and unwraps it again.
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

import app.stub.BinderStub;

public final class BinderWrapper extends BinderStub implements IBinderWrapper {
    public final Object wrapped;

    public BinderWrapper(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    public static IBinderWrapper asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IBinderWrapper) {
            return (IBinderWrapper) local;
        }
        // Throws for a binder from another process, where Play services' asInterface hands back a
        // proxy instead.
        throw new IllegalArgumentException("Only wrappers made in this process can be unwrapped");
    }

    public static Object unwrap(IBinderWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (wrapper instanceof BinderWrapper) {
            return ((BinderWrapper) wrapper).wrapped;
        }
        throw new IllegalArgumentException("Not an object wrapper: " + wrapper);
    }
}
