// Stand-in for the crash-report library's default settings transform, which is also its clock.
package app.util;

import app.settings.Settings;
import app.settings.SettingsTransform;

import org.json.JSONObject;

public final class DefaultSettings implements SettingsTransform {
    public DefaultSettings(int type) {
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The defaults, whatever the JSON holds: an hour's cache, reports collected, ANRs and build ids not. */
    @Override
    public Settings parse(DefaultSettings clock, JSONObject json) {
        // The crash-report library's transform reads these values from the JSON instead.
        return new Settings(clock.currentTimeMillis() + 3600 * 1000L, 0, 3600, 8, 4, true, false, false, 10, 1.2, 60);
    }
}
