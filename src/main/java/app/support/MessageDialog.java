/*
 * Builds an OK-only alert from a title and message kept in the fragment's arguments Bundle rather
 * than in fields, so they survive the framework recreating the fragment.
 */
package app.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** A dialog showing a title and a message, closed with OK. */
public class MessageDialog extends DialogFragment {
    public static MessageDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // A null click listener means OK just dismisses the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message")).setPositiveButton(android.R.string.ok, null).create();
    }
}
