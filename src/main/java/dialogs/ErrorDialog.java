/*
 * An AlertDialog whose content is a padded text view, hidden until a message is set, and whose OK
 * button dismisses it. updateLayout resizes the window to full width and to the height of its
 * content.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Error dialog with an OK button; the message view stays hidden until a message is set. */
public class ErrorDialog extends AlertDialog {
    public final TextView messageView;

    public ErrorDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        messageView.setPadding(48, 24, 48, 0);
        // GONE takes no space, so a dialog with no message shows only its button.
        messageView.setVisibility(View.GONE);
        setView(messageView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }

    /** Fits the window to the message after it changed. */
    public void updateLayout() {
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
