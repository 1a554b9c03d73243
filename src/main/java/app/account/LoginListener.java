/*
 * Handles a successful login answer: it stores the token and, if one is present, the user on the
 * session. It then queues the follow-up profile request, passing on the same progress and error
 * dialogs.
 */
package app.account;

import android.app.ProgressDialog;
import android.content.Context;

import dialogs.ErrorDialog;

import model.UserInfo;

import org.json.JSONObject;

/** Stores the login's token and user, then asks /me/ (mode 1), whose end the queue reports under the tag "/me/". */
public final class LoginListener implements net.ResponseListener {
    public final AuthSession session;
    public final Context context;
    public final ErrorDialog errorDialog;
    public final ProgressDialog dialog;

    public LoginListener(AuthSession session, Context context, ErrorDialog errorDialog, ProgressDialog dialog) {
        this.session = session;
        this.context = context;
        this.errorDialog = errorDialog;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        // An answer without a token replaces the stored one with optString's default rather than
        // keeping it.
        session.token = json.optString("token");
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            session.user = new UserInfo(user);
        }
        AccountRequest me = new AccountRequest(session, new TaskCallback(dialog, 1, session),
                new ErrorResponseHandler(session, context, errorDialog, dialog, 0));
        // Set before the request is queued, so the finished-request listener sees the tag on this
        // request.
        me.tag = "/me/";
        session.requestQueue.add(me);
    }
}
