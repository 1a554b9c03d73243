/*
 * Builds a row with a minus button, a zoom label and a plus button, adds it hidden to the parent,
 * and asks the handler to show it when the owner view is touched. Each button press multiplies
 * zoom by its factor, clamps the result into minZoom to maxZoom, shows the row and posts message
 * 2. setVisible removes the pending hide message 5 and stops running animations. When showing, it
 * refreshes the controls and posts message 5 again 3 s later, so each touch or press restarts the
 * timer.
 */
package alignment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Zoom buttons over an owner view, shown on touch and faded out 3 s later; each press doubles or halves zoom. */
public class ZoomController implements Animation.AnimationListener {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final View ownerView;
    public final LinearLayout container;
    public final ImageButton zoomInButton;
    public final ImageButton zoomOutButton;
    public final TextView zoomLabel;
    /** Further buttons in the row; those mapped to true in buttonVisible fade with the others. */
    public final ArrayList<ImageButton> extraButtons = new ArrayList<>();
    public final HashMap<View, Boolean> buttonVisible = new HashMap<>();
    public AlphaAnimation fadeAnimation;
    public boolean enabled = true;
    /**
     * Zoom stays within 1/64 to 64; starting at 1, six halvings reach the minimum and six
     * doublings the maximum.
     */
    public double zoom = 1, minZoom = 1.0 / 64, maxZoom = 64;

    public ZoomController(View ownerView, ViewGroup parent) {
        this.ownerView = ownerView;
        Context context = ownerView.getContext();
        container = new LinearLayout(context);
        zoomOutButton = button(context, android.R.drawable.btn_minus, 0.5);
        zoomLabel = new TextView(context);
        container.addView(zoomLabel);
        zoomInButton = button(context, android.R.drawable.btn_plus, 2);
        container.setVisibility(View.GONE);
        parent.addView(container);
        // Returning false lets the owner view still handle the touch itself.
        ownerView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(4);
            }
            return false;
        });
    }

    private ImageButton button(Context context, int image, double factor) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(image);
        button.setOnClickListener(view -> {
            // Clamped, e.g. with maxZoom 64 a zoom of 48 pressed up gives min(64, 96) = 64.
            zoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
            setVisible(true);
            handler.sendEmptyMessage(2);
        });
        container.addView(button);
        return button;
    }

    public void updateControls() {
        // The exact comparisons work because clamping sets zoom to the limit itself, which
        // disables that button.
        zoomInButton.setEnabled(zoom < maxZoom);
        zoomOutButton.setEnabled(zoom > minZoom);
        // Two decimals in the device locale, e.g. a zoom of 0.25 shows as 0.25x.
        zoomLabel.setText(String.format(Locale.getDefault(), "%.2fx", zoom));
    }

    public void setVisible(boolean visible) {
        // Removing the pending message first keeps a single hide timer alive.
        handler.removeMessages(5);
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updateControls();
            handler.sendEmptyMessageDelayed(5, 3000L);
        }
    }

    public void dismiss() {
        setVisible(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
