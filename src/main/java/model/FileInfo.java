/*
 * Builds a project file entry from a service JSON object and tolerates missing fields.
 */
package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A file entry of a project: id, name, the "modified" time (UTC, ISO 8601; epoch when missing)
 * and its project as entry.
 */
public class FileInfo extends RemoteItem {
    public final RemoteItem entry;

    public FileInfo(JSONObject json) {
        super(json.optString("name"), json.optString("id"));
        // optString gives "" for a missing key, and a missing project gives an entry with an empty
        // name and id.
        JSONObject project = json.optJSONObject("project");
        entry = new RemoteItem(project == null ? "" : project.optString("name"), project == null ? "" : project.optString("id"));
        // The pattern has no fraction or zone, and parse stops after the seconds, so any such
        // suffix is ignored; Locale.US keeps the digits in the form the pattern expects.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = format.parse(json.optString("modified"));
        } catch (ParseException e) {
            // A missing or malformed time, "" included, falls back to the epoch.
            date = new Date(0);
        }
    }
}
