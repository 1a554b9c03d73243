/*
 * Sets up one text for the distance and returns its own handler to ModelView, so setModel
 * registers that handler with the model.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;

/** The distance from the current position to the selected benchmark. */
public class SelectBMInfoView extends ModelView {
    /**
     * One handler for the view's life; handler() returns it every time.
     */
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView distanceText = text();

    public SelectBMInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }
}
