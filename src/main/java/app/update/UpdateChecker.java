/*
 * Runs at most one update check per day on a background thread and offers a strictly newer version
 * on the UI thread. check reads the JSON, compares its versionCode with the installed one, and
 * stores versionName and downloadUrl. It then posts offer to the host activity. offer shows the
 * dialog and routes the user's yes or no to a TypedHolder. standIn can redirect the request to
 * another host, chosen by a system property.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import app.common.TypedHolder;

import com.dratalia.smartdirt.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the update server for the app's newest version (JSON "versionCode", "versionName", "url" at
 * url) and offers a newer one in a dialog, whose answer goes to a TypedHolder that downloads it.
 */
public final class UpdateChecker {
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    public static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    public static final int STAND_IN_PORT = 18082;

    public final Activity host;
    public final Context context;
    public final String url;
    /** The offered version, set when a newer one is found. */
    public String versionName;
    public String downloadUrl;

    public UpdateChecker(Activity host, String url) {
        this.host = host;
        this.context = host;
        this.url = url;
    }

    /** With system property smartdirt.standin set, the update stand-in server on that host serves url. */
    public static String standIn(String url) {
        String standIn = System.getProperty("smartdirt.standin");
        // The pattern matches the scheme and host, with any port, up to the first slash, so only
        // that part changes and the path stays. A url that does not start with http or https is
        // returned unchanged.
        return standIn == null ? url : url.replaceFirst("^https?://[^/]+", "http://" + standIn + ":" + STAND_IN_PORT);
    }

    /** Checks in the background, unless force is false and the last check is less than a day old. */
    public void check(boolean force, long lastCheckTime) {
        // Example: a last check 10 hours ago returns here, while one 25 hours ago goes on. A
        // lastCheckTime of 0 always goes on.
        if (!force && System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        // Network access runs off the main thread, which Android does not allow to do it.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(standIn(url)).openConnection();
                JSONObject latest;
                try (InputStream in = connection.getInputStream()) {
                    // \A matches only at the start of input, so next() returns the whole body as
                    // one token. An empty body throws, which ends in the catch below.
                    latest = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } finally {
                    // Disconnects in finally, so the connection is released even when the read or
                    // the parse fails.
                    connection.disconnect();
                }
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // Only a strictly higher versionCode leads to an offer; an equal one does nothing.
                if (latest.getInt("versionCode") > installed) {
                    versionName = latest.getString("versionName");
                    downloadUrl = latest.getString("url");
                    // Dialogs must be shown on the UI thread, so the offer is posted to the host
                    // activity.
                    host.runOnUiThread(this::offer);
                }
            } catch (Exception e) {
                // Any failure (network, a missing JSON key, the package lookup) is only logged; no
                // dialog is shown.
                Log.w("S2.a", "Update check failed", e);
            }
        }, "update-check").start();
    }

    private void offer() {
        // Both buttons send the user's choice, true or false, to this same holder.
        TypedHolder answer = new TypedHolder(0, this);
        new AlertDialog.Builder(context).setTitle(R.string.update_offer_title)
                .setMessage(context.getString(R.string.update_offer_message, versionName))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> answer.onUpdateResult(true))
                .setNegativeButton(android.R.string.no, (dialog, which) -> answer.onUpdateResult(false)).show();
    }
}
