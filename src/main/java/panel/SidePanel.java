/*
 * Holds the content and panel views and asks handler, through messages, to place or remove the
 * panel. show picks the side from the display rotation at the moment of the call, so a later
 * rotation is not reflected in that message. contentParams keeps a copy of the content's layout
 * params taken at construction.
 */
package panel;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import alignment.ZoomController;
import app.ui.handler.WeakViewHandler;

/**
 * A panel docked beside the content of a RelativeLayout: at the bottom in the display's natural
 * rotation, at the left otherwise. With resizeContent the content gives up the panel's room.
 */
public class SidePanel {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final View content;
    public final View panel;
    public final RelativeLayout.LayoutParams contentParams;
    public boolean resizeContent;
    public int lastOrientation;
    public ZoomController zoomController;

    public SidePanel(View content, View panel, boolean resizeContent) {
        this.content = content;
        this.panel = panel;
        this.resizeContent = resizeContent;
        // This is a copy taken once here, so editing it does not change the content view's own
        // params.
        this.contentParams = new RelativeLayout.LayoutParams(content.getLayoutParams());
    }

    /** The display's rotation, 0 for its natural one. */
    public int getOrientation() {
        // Display.getRotation gives 0 to 3, one value for each quarter turn.
        return ((WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
    }

    /** Shows the panel size pixels high (bottom) or wide (left). */
    public void show(int size) {
        // Posts what 0, with arg1 1 in natural rotation and 0 otherwise, and arg2 the size. For
        // example, rotation 1 with size 200 posts arg1 0 and arg2 200.
        handler.obtainMessage(0, getOrientation() == 0 ? 1 : 0, size).sendToTarget();
    }

    public void hide() {
        handler.sendEmptyMessage(8);
    }
}
