/*
 * Wraps the app's shared preferences and makes itself reachable statically. The constructor opens
 * the preferences file named after the package and stores the new object both in instance and in
 * Globals.settings. Named settings are looked up through key(), which maps display names to stored
 * keys.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import alignment.SettingsEditor;

import config.Globals;

import java.util.Locale;

/** The app's settings, kept in its default shared preferences under keys made by key(). */
public class AppSettings {
    public static AppSettings instance;
    /** String settings (file browser sort mode) in the same preferences; set by the first file browser. */
    public static SettingsEditor editor;
    public final SharedPreferences preferences;

    public AppSettings(Context context) {
        // The package name plus "_preferences" is the file the platform's default preferences use,
        // so values set on preference screens are read here.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Each construction replaces the shared instance, so the object built last is the one
        // other code sees.
        instance = this;
        Globals.settings = this;
    }

    /** The stored key of a named setting: "Highway Choices" is "settings*highway*choices". */
    public static String key(String name) {
        return "settings*" + name.toLowerCase(Locale.ROOT).replace(' ', '*');
    }

    /**
     * Uses the stored key as given, so callers build it with key() first, as isNorthUp does.
     */
    public boolean getBoolean(String key, boolean fallback) {
        return preferences.getBoolean(key, fallback);
    }

    /** A named setting entered as text; 0 when unset or not a number. */
    public double getDouble(String name) {
        try {
            // key() is applied here, so callers pass the display name. For example, a stored "2.5"
            // returns 2.5.
            return Double.parseDouble(preferences.getString(key(name), "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The map is drawn with north up rather than turned to the bearing; on unless set. */
    public boolean isNorthUp() {
        return getBoolean(key("North Up"), true);
    }
}
