/*
 * Handles the error of a network request that ran behind a progress dialog: it logs the failure
 * with its cause, dismisses the dialog and shows the remote-session message in a long toast.
 */
package app.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;

/** Closes the progress dialog and tells of the failed request in a toast. */
public final class RequestErrorListener implements net.ErrorListener {
    public final Context context;
    public final ProgressDialog dialog;

    public RequestErrorListener(Context context, ProgressDialog dialog, int mode) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(RequestErrorListener.class.getName(), "request failed", error);
        // On a failed request only this listener closes the dialog, so without this call the
        // spinner would stay up over the toast.
        dialog.dismiss();
        Toast.makeText(context, R.string.remote_session_exception, Toast.LENGTH_LONG).show();
    }
}
