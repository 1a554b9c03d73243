/*
 * Builds a sign-in alert dialog in code from two stacked text fields, one for the user name and
 * one for a masked password. Its positive button passes the context and both typed values to
 * AuthSession.login.
 */
package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Asks for the user name and password and signs the session in; a failure shows in the error dialog. */
public class SignInDialog extends AlertDialog {
    public final EditText userName;
    public final EditText password;

    public SignInDialog(Context context, AuthSession session) {
        super(context);
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(userName = new EditText(context));
        fields.addView(password = new EditText(context));
        userName.setHint(R.string.user_name);
        password.setHint(R.string.password);
        // TEXT_VARIATION_PASSWORD only takes effect together with TYPE_CLASS_TEXT, so both flags
        // are combined to mask the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTitle(R.string.sign_in);
        setView(fields);
        // The fields are read inside the lambda when the button is pressed, not when the dialog is
        // built, so login gets what the user typed last.
        setButton(BUTTON_POSITIVE, context.getString(R.string.sign_in),
                (dialog, which) -> session.login(context, userName.getText().toString(), password.getText().toString()));
    }
}
