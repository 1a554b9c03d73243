/*
 * Dialog button listener that cancels its dialog on click; the mode passed to the constructor is
 * not kept.
 */
package app.account;

import android.content.DialogInterface;

/** Dialog button listener that cancels the dialog (its one caller passes mode 0). */
public final class JobRequestBuilder implements DialogInterface.OnClickListener {
    public JobRequestBuilder(int mode) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
