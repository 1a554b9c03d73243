/*
 * Reports a failed request to the user. It loads an error string, logs it, puts it in the error
 * dialog's message view, shows that dialog and dismisses the progress dialog. The mode given at
 * construction picks which message is used.
 */
package app.account;

import dialogs.ErrorDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

public final class ErrorResponseHandler implements net.ErrorListener {
    public final ErrorDialog errorDialog;
    public final Context context;
    public final AuthSession session;
    public final ProgressDialog progressDialog;
    /**
     * 0 always shows the generic session error; any other value also checks the HTTP status.
     */
    public final int mode;

    public ErrorResponseHandler(AuthSession auth, Context context, ErrorDialog errorDialog, ProgressDialog progressDialog, int mode) {
        this.mode = mode; this.session = auth;
        this.context = context;
        this.errorDialog = errorDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch(mode) {
            case 0: {
                String errorMsg = this.context.getString(R.string.remote_session_exception);
                // Both branches log under the fragment's class name as tag.
                Log.e(ProjectFilesFragment.class.getName(), errorMsg);
                TextView txt = this.errorDialog.messageView;
                txt.setText(errorMsg);
                // The message view is shown even if it was hidden before.
                txt.setVisibility(View.VISIBLE);
                this.errorDialog.updateLayout();
                this.errorDialog.show();
                this.progressDialog.dismiss();
                break;
            }
            default: {
                String errorMsg = this.context.getString(R.string.remote_session_exception);
                // errors without a response (e.g. no connection) keep the generic message
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    // Only a status of exactly 400 switches to the invalid-upload-target text;
                    // e.g. 404 or 500 keep the generic message.
                    errorMsg = this.context.getString(R.string.invalid_upload_target);
                }
                Log.e(ProjectFilesFragment.class.getName(), errorMsg);
                TextView txt = this.errorDialog.messageView;
                txt.setText(errorMsg);
                txt.setVisibility(View.VISIBLE);
                this.errorDialog.updateLayout();
                this.errorDialog.show();
                this.progressDialog.dismiss();
            }
        }
    }
}
