package app.account;

import android.content.DialogInterface;

/** Dialog button listener; mode 0 (the only one) cancels the dialog. */
public final class JobRequestBuilder implements DialogInterface.OnClickListener {
    public final int mode;

    public JobRequestBuilder(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
