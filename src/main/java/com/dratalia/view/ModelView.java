/*
 * Base for views that show a BaseModel. A subclass supplies its handler, setModel stores the model
 * and registers that handler, which gets a message at once, and text() appends a new text to the
 * row.
 */
package com.dratalia.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.BaseModel;

/** A row of texts showing a model; its handler hears of every change of the model. */
public abstract class ModelView extends LinearLayout {
    public BaseModel model;

    protected ModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract Handler handler();

    public void setModel(BaseModel model) {
        // Each call adds the handler to the model's listeners again, so two calls with one model
        // double its messages.
        this.model = model;
        model.listen(handler());
    }

    /**
     * Texts appear in the order text() is called, so the order of a subclass's field declarations
     * is the screen order.
     */
    protected TextView text() {
        TextView text = new TextView(getContext());
        addView(text);
        return text;
    }
}
