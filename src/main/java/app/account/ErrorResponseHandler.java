package app.account;

import dialogs.ErrorDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.VolleyError;

/**
 * Shows a failed request in the error dialog and closes the progress dialog. Mode 0 always uses
 * the generic message. Any other mode turns an HTTP 400 into the invalid-upload-target message.
 */
public final class ErrorResponseHandler implements net.ErrorListener {
    public final ErrorDialog errorDialog;
    public final Context context;
    public final AuthSession session;
    public final ProgressDialog progressDialog;
    public final int mode;

    public ErrorResponseHandler(AuthSession auth, Context context, ErrorDialog errorDialog, ProgressDialog progressDialog, int mode) {
        this.mode = mode; this.session = auth;
        this.context = context;
        this.errorDialog = errorDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError vlerr) {
        switch(mode) {
            case 0: {
                String errorMsgprefix = this.context.getString(R.string.remote_session_exception);
                String errorMsg = errorMsgprefix;
                Log.e(ProjectFilesFragment.class.getName(), errorMsg);
                TextView txt = this.errorDialog.messageView;
                txt.setText(errorMsg);
                // 0 is View.VISIBLE, so the message view is shown even if it was hidden before.
                txt.setVisibility(0);
                this.errorDialog.updateLayout();
                this.errorDialog.show();
                this.progressDialog.dismiss();
                break;
            }
            default: {
                String hardcodedErrorMsg = this.context.getString(R.string.remote_session_exception);
                // errors without a response (e.g. no connection) keep the generic message
                if (vlerr.networkResponse != null && vlerr.networkResponse.statusCode == 400) {
                    hardcodedErrorMsg = this.context.getString(R.string.invalid_upload_target);
                }
                String errmsg = hardcodedErrorMsg;
                Log.e(ProjectFilesFragment.class.getName(), errmsg);
                TextView txt = this.errorDialog.messageView;
                txt.setText(errmsg);
                txt.setVisibility(0);
                this.errorDialog.updateLayout();
                this.errorDialog.show();
                this.progressDialog.dismiss();
            }
        }
    }
}
