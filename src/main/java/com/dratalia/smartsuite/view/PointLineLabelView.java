/*
 * Lays out a caption text and a value text for a point and for a line; the captions are fixed when
 * the view is built.
 */
package com.dratalia.smartsuite.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;

/** The names of the first selected point and the first selected line. */
public class PointLineLabelView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    /**
     * Field initializers run after the superclass constructor, so text() can use the context. The
     * call order sets the child order: point caption, point value, line caption, line value.
     */
    public final TextView pointCaption = text(), pointValue = text(), lineCaption = text(), lineValue = text();

    public PointLineLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointCaption.setText("Point ");
        lineCaption.setText("Line ");
    }

    @Override
    protected Handler handler() {
        return handler;
    }
}
