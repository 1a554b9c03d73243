/*
 * A ModelView that gives its base class its own handler and builds four text views, two label and
 * value pairs, as it is constructed.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;

/** The current position as northing and easting, or as station and offset on the project's alignment. */
public class CurrentLocInfoView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    /**
     * The fields are built with the base class's text(), and Java runs these initialisers after
     * the superclass constructor returns.
     */
    public final TextView firstLabel = text(), firstValue = text(), secondLabel = text(), secondValue = text();

    public CurrentLocInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }
}
