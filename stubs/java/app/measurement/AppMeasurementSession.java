// Stand-in for the measurement service's session: the runtime a measurement service works in.
package app.measurement;

import android.content.Context;

public final class AppMeasurementSession {
    public final Context context;
    public boolean initialized;
    /** When initialize() first ran, in milliseconds. */
    public long startedAt;

    public AppMeasurementSession(Context context) {
        this.context = context;
    }

    public synchronized void initialize() {
        if (!initialized) {
            initialized = true;
            startedAt = System.currentTimeMillis();
        }
    }
}
