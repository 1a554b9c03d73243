/*
 * Builds a row of four texts followed by an edit button and a surface button, and keeps the unit
 * strings and formats a redraw uses. setMeasure stores the measure and picks metric or imperial
 * units from the model's settings. It then either registers the handler with a newly given model,
 * which sends the handler a first message, or sends the handler one message itself when the model
 * is unchanged.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import model.Measure;
import model.ProjectModel;

/** A measure's length, area, cut and fill, with buttons to edit it and to pick the compared surfaces. */
public class MeasureInfoView extends LinearLayout {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView lengthText, areaText, cutText, fillText;
    public final ImageView editButton;
    public final View surfaceButton;
    /**
     * Each format takes a value and then a unit; for example, lengthFormat with "12.5" and "m"
     * gives "L 12.5 m".
     */
    public String lengthFormat = "L %s %s", valueFormat = "%s %s";
    public String lengthUnit, areaUnit, volumeUnit;
    public ProjectModel model;
    public Measure measure;

    public MeasureInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children appear in the order they are added, so the four texts come before the two
        // buttons on screen.
        addView(lengthText = new TextView(context));
        addView(areaText = new TextView(context));
        addView(cutText = new TextView(context));
        addView(fillText = new TextView(context));
        addView(editButton = button(context, android.R.drawable.ic_menu_edit));
        addView(surfaceButton = button(context, android.R.drawable.ic_menu_sort_by_size));
    }

    static ImageButton button(Context context, int image) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(image);
        return button;
    }

    /** Shows measure (null for none) of model, in the model's units. */
    public void setMeasure(ProjectModel model, Measure measure) {
        this.measure = measure;
        boolean metric = model.settings.metric;
        lengthUnit = metric ? "m" : "ft";
        areaUnit = metric ? "m²" : "ft²";
        volumeUnit = metric ? "m³" : "ft³";
        // Registering only with a different model keeps the handler from being added twice to one
        // model's listeners, which would double every change message.
        if (this.model != model) {
            this.model = model;
            model.listen(handler);
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
