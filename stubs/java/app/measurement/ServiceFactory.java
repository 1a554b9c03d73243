// Stand-in for the measurement library's process-wide entry point: one session per process.
package app.measurement;

import android.content.Context;
import android.os.Bundle;

public final class ServiceFactory {
    private static ServiceFactory instance;

    public final AppMeasurementSession session;

    private ServiceFactory(Context context) {
        session = new AppMeasurementSession(context);
    }

    /** The first call creates the instance; options and creation time only matter to the real library's first launch. */
    public static synchronized ServiceFactory getInstance(Context context, Bundle options, Long createdAt) {
        if (instance == null) {
            instance = new ServiceFactory(context);
        }
        return instance;
    }

    public static void ensureInitialized(AppMeasurementSession session) {
        if (session == null) {
            throw new IllegalStateException("Component not created");
        }
        session.initialize();
    }
}
