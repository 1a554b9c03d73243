// Stand-in for the measurement service's session: the runtime a measurement service works in.
package app.measurement;

import android.content.Context;

public final class AppMeasurementSession {
    public final Context context;
    public boolean initialized;

    public AppMeasurementSession(Context context) {
        this.context = context;
    }

    public synchronized void initialize() {
        initialized = true;
    }
}
