// Stand-in for the measurement library's enum helper: a log level to its ordinal.
package app.enums;

import android.util.Log;

public final class EnumSupport {
    /** The ordinal of an android.util.Log level, VERBOSE (2) as 0 up to ASSERT (7) as 5. */
    public static int ordinalOf(int level) {
        if (level < Log.VERBOSE || level > Log.ASSERT) {
            throw new IllegalArgumentException("Unknown log level " + level);
        }
        return level - Log.VERBOSE;
    }
}
