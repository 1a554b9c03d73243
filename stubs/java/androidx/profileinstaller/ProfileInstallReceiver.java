// Stand-in for androidx profileinstaller's receiver: on an install request it looks for the app's baseline profile.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.TypedHolder;

import java.io.IOException;
import java.io.InputStream;

public class ProfileInstallReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_PROFILE = "androidx.profileinstaller.action.INSTALL_PROFILE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the install action is answered here; androidx's receiver also answers other
        // actions, such as skipping or saving a profile.
        if (intent == null || !ACTION_INSTALL_PROFILE.equals(intent.getAction())) {
            return;
        }
        // The holder logs the result and sets it as this receiver's result code.
        TypedHolder callback = new TypedHolder(12, this);
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            // Writing a profile needs the device's ART runtime, which this stand-in does not have.
            callback.onInstallResult(3, null);
        } catch (IOException e) {
            callback.onInstallResult(6, e);
        }
    }
}
