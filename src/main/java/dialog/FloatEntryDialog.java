/*
 * A DialogFragment whose dialog is built from its arguments. It has a title, a message above a
 * signed decimal number field with a unit text to its right, an OK button that goes to
 * resultListener, and Cancel. value() reads the field back as a double.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.DialogResultListener;

/**
 * Asks for one number. Arguments (keys com.dratalia.dialog.*): title, toptext above the field,
 * righttext after it, okbtn, and floattext the starting value. OK goes to resultListener.
 */
public class FloatEntryDialog extends DialogFragment {
    public DialogResultListener resultListener;
    public EditText field;

    public double value() {
        try {
            // Surrounding spaces are trimmed, so " 2.5 " gives 2.5; text that is not a plain
            // number, such as "1,5" or an empty field, gives NaN.
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Bundle arguments = getArguments();
        LinearLayout row = new LinearLayout(getActivity());
        field = new EditText(getActivity());
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // An absent key reads as 0.0, so the field shows "0.0".
        field.setText(String.valueOf(arguments.getDouble("com.dratalia.dialog.floattext")));
        // Width 0 with weight 1 lets the field take whatever width the unit text leaves; -2 is a
        // WRAP_CONTENT height.
        row.addView(field, new LinearLayout.LayoutParams(0, -2, 1));
        TextView right = new TextView(getActivity());
        right.setText(arguments.getString("com.dratalia.dialog.righttext", ""));
        row.addView(right);
        // resultListener is read here when the dialog is built, so it must be set before the
        // dialog is created. Without an okbtn argument, the button takes the platform OK label.
        return new AlertDialog.Builder(getActivity()).setTitle(arguments.getString("com.dratalia.dialog.title"))
                .setMessage(arguments.getString("com.dratalia.dialog.toptext")).setView(row)
                .setPositiveButton(arguments.getString("com.dratalia.dialog.okbtn", getString(android.R.string.ok)),
                        resultListener)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
