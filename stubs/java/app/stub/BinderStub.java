// Stand-in for the maps library's base binder stub: a local Binder that is its own interface.
package app.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BinderStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
