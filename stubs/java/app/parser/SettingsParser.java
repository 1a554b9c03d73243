// Stand-in for the crash-report library's version-3 settings transform.
package app.parser;

import app.settings.Settings;
import app.settings.SettingsTransform;
import app.util.DefaultSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsParser implements SettingsTransform {
    public SettingsParser(int type) {
    }

    /** "features" is required; without "expires_at" the settings expire a cache duration from now. */
    @Override
    public Settings parse(DefaultSettings clock, JSONObject json) throws JSONException {
        int cacheDuration = json.optInt("cache_duration", 3600);
        JSONObject features = json.getJSONObject("features");
        JSONObject session = json.optJSONObject("session");
        if (session == null) {
            session = new JSONObject();
        }
        long expiresAt = json.has("expires_at") ? json.getLong("expires_at")
                : clock.currentTimeMillis() + cacheDuration * 1000L;
        return new Settings(expiresAt, json.getInt("settings_version"), cacheDuration,
                session.optInt("max_custom_exception_events", 8), session.optInt("max_complete_sessions_count", 4),
                features.optBoolean("collect_reports", true), features.optBoolean("collect_anrs", false),
                features.optBoolean("collect_build_ids", false), json.optDouble("on_demand_upload_rate_per_minute", 10),
                json.optDouble("on_demand_backoff_base", 1.2), json.optInt("on_demand_backoff_step_duration_seconds", 60));
    }
}
