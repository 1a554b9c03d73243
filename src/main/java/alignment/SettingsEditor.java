/*
 * Reads and writes string settings in shared preferences: a missing key reads as null, and writes
 * use apply, so they show in memory at once and reach storage asynchronously.
 */
package alignment;

import android.content.SharedPreferences;

/** String settings kept in shared preferences. */
public final class SettingsEditor {
    public final SharedPreferences preferences;

    public SettingsEditor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
