/*
 * Forwards the number typed in a float-entry dialog to the activity when the dialog's button is
 * clicked, tagged with the request code given at construction.
 */
package account;

import android.content.DialogInterface;

import com.dratalia.smartdirt.SmartDirtActivity;

import dialog.FloatEntryDialog;

/** Hands the number accepted in a float-entry dialog to the activity with the request code. */
public class DialogResultListener implements DialogInterface.OnClickListener {
    public final FloatEntryDialog dialog;
    public final SmartDirtActivity activity;
    public final int code;

    public DialogResultListener(FloatEntryDialog dialog, SmartDirtActivity activity, int code) {
        this.dialog = dialog;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        double value = dialog.value();
        // A NaN value is dropped, so the activity is called only with an actual number.
        if (!Double.isNaN(value)) {
            activity.onDialogResult(code, value);
        }
    }
}
