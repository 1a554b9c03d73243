/*
 * Static helpers for device and app identity: a device name from the build's manufacturer and
 * model, the app's display label, the stored Base64 token decoded as UTF-8 text, and the shared
 * external id.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class DeviceInfo {
    /** This device's id on the server's tracks, set by AccessService; null leaves track queries unfiltered. */
    public static String externalId;

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getApplicationLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The token as the .token file keeps it, in Base64; null stays null. */
    public static String decodeToken(String stored) {
        // Base64.decode throws IllegalArgumentException when the stored text is malformed.
        return stored == null ? null : new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String getExternalId() {
        return externalId;
    }
}
