// Stand-in for the measurement library's logger: a channel per level, errors and warnings split by origin.
package app.measurement;

import android.util.Log;

public final class Logger {
    private static final String TAG = "FA";
    private static final String SERVICE_TAG = "FA-SVC";
    private static final String INTERNAL_TAG = "FA-Internal";

    public final LogChannel severeLog = new LogChannel(Log.ASSERT, TAG);
    public final LogChannel errorLog = new LogChannel(Log.ERROR, TAG);
    public final LogChannel errorServiceLog = new LogChannel(Log.ERROR, SERVICE_TAG);
    public final LogChannel errorInternalLog = new LogChannel(Log.ERROR, INTERNAL_TAG);
    public final LogChannel warningLog = new LogChannel(Log.WARN, TAG);
    public final LogChannel warningServiceLog = new LogChannel(Log.WARN, SERVICE_TAG);
    public final LogChannel warningInternalLog = new LogChannel(Log.WARN, INTERNAL_TAG);
    public final LogChannel infoLog = new LogChannel(Log.INFO, TAG);
    public final LogChannel debugLog = new LogChannel(Log.DEBUG, TAG);
}
