/*
 * Installs an app update. A non-cancelable progress dialog stays up while the APK streams from the
 * URL into an installer session, which is then committed with a status intent aimed back at the
 * activity. Any failure is returned as the result and shown on the main thread.
 */
package app.map;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.AsyncTask;

import app.main.MainActivity;
import app.support.MessageDialog;
import app.update.UpdateChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the given URL into a package-installer session and commits it; the installer's
 * status comes back to MainActivity.onNewIntent. A failure shows the message dialog.
 */
public final class UpdateTask extends AsyncTask<String, Void, Exception> {
    /**
     * MainActivity.onNewIntent matches this action.
     */
    public static final String ACTION_INSTALL_STATUS = "app.map.UpdateTask.INSTALL_STATUS";

    private final MainActivity activity;
    private final ProgressDialog progress;

    public UpdateTask(MainActivity activity, String message) {
        this.activity = activity;
        progress = new ProgressDialog(activity);
        progress.setMessage(message);
        // The user cannot close the dialog mid-download; only onPostExecute dismisses it.
        progress.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Exception doInBackground(String... urls) {
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            // Only the first URL is used; openConnection does not connect until the stream is
            // read.
            HttpURLConnection connection = (HttpURLConnection) new URL(UpdateChecker.standIn(urls[0])).openConnection();
            int id = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (InputStream in = connection.getInputStream();
                        OutputStream out = session.openWrite("update.apk", 0, -1)) {
                    byte[] buffer = new byte[65536];
                    // Copies 64 KiB at a time until read returns -1 at the end of the stream.
                    for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                        out.write(buffer, 0, count);
                    }
                    // Makes the written bytes durable before the session is committed.
                    session.fsync(out);
                } catch (IOException e) {
                    // A read or write failure discards the session; rethrowing sends the error to
                    // the outer catch, which returns it.
                    session.abandon();
                    throw e;
                }
                // Single-top lets a running instance on top receive the status through
                // onNewIntent.
                Intent status = new Intent(activity, activity.getClass()).setAction(ACTION_INSTALL_STATUS)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The installer adds its status extras to this intent, which needs FLAG_MUTABLE;
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent.
                session.commit(PendingIntent.getActivity(activity, 0, status,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            } finally {
                connection.disconnect();
            }
            // Null only means the session was handed off; the install result arrives later as the
            // status intent.
            return null;
        } catch (Exception e) {
            // Returned instead of thrown, so the error reaches onPostExecute on the main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        progress.dismiss();
        if (error != null) {
            // The dialog shows the exception's message.
            MessageDialog.newInstance(activity.getString(R.string.update_error_title),
                    "Error updating app: " + error.getMessage()).show(activity.getDialogHost(), "Error");
        }
    }
}
