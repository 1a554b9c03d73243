/*
 * Sets up one text for the rod height and returns its own handler to ModelView, so setModel
 * registers that handler with the model.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;

/** The site's rod height with its sign, while showRodHeight is on. */
public class RodHeightView extends ModelView {
    /**
     * Kept in a field so that handler() returns the same handler every time.
     */
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView rodHeightText = text();
    public boolean showRodHeight = true;

    public RodHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }
}
