/*
 * Builds a row holding a small spinner and a label. Both are INVISIBLE, so they keep their space
 * in the layout while hidden.
 */
package com.dratalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;

/** A small spinner and a label; both start hidden. */
public class ProgressInfoView extends LinearLayout {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final ProgressBar spinner;
    public final TextView label;

    public ProgressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        label = new TextView(context);
        spinner.setVisibility(INVISIBLE);
        label.setVisibility(INVISIBLE);
        addView(spinner);
        addView(label);
    }
}
