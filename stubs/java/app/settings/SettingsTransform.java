// Stand-in for the crash-report library's settings transform: builds settings from the served JSON.
package app.settings;

import app.util.DefaultSettings;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsTransform {
    /** clock gives the time from which a cache duration counts. */
    Settings parse(DefaultSettings clock, JSONObject json) throws JSONException;
}
