/*
 * A vertical form for one measure. setMeasure stores the measure and model, derives the unit
 * suffixes from the model's metric setting, and posts a message for the handler to fill the
 * fields. Edits flow back through afterTextChanged: text typed into the factor field is parsed
 * into the measure and triggers a refresh message.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import core.BaseModel;
import model.Measure;

/**
 * Edits a measure's name, description and fill factor, showing its quantities and net volume.
 * Typing goes straight into the measure; a changed factor refreshes the volumes (message 0).
 */
public class MeasureEditView extends LinearLayout implements TextWatcher {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final Context context;
    public final EditText nameField, descriptionField, factorField;
    public final TextView surfaceText, lengthText, areaText, cutText, fillText, netText, factorHint;
    /**
     * Each format takes a value and a unit, e.g. "L %s %s" with "12.5" and "m" gives "L 12.5 m".
     */
    public String lengthPlaceholder = "L --", areaPlaceholder = "A --";
    public String lengthFormat = "L %s %s", areaFormat = "A %s %s", cutFormat = "Cut %s %s", fillFormat = "Fill %s %s";
    public String lengthUnit, areaUnit, volumeUnit;
    /** Set while the handler fills the fields, so their watchers ignore it. */
    public boolean updating;
    /**
     * Set once the user has typed a factor that parses.
     */
    public boolean factorEdited;
    public BaseModel model;
    public Measure measure;

    public MeasureEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Views are added in display order: name, description, surface, quantities, the factor
        // with its hint, then the net volume.
        addView(nameField = new EditText(context));
        addView(descriptionField = new EditText(context));
        addView(surfaceText = new TextView(context));
        addView(lengthText = new TextView(context));
        addView(areaText = new TextView(context));
        addView(cutText = new TextView(context));
        addView(fillText = new TextView(context));
        addView(factorField = new EditText(context));
        addView(factorHint = new TextView(context));
        addView(netText = new TextView(context));
        // Only the factor field gets the watcher here.
        factorField.addTextChangedListener(this);
    }

    /** Edits measure of model in the model's units; what 1 also opens the keyboard on the name. */
    public void setMeasure(BaseModel model, Measure measure, int what) {
        this.model = model;
        this.measure = measure;
        // model must not be null, because its settings choose between metric and imperial units.
        boolean metric = model.settings.metric;
        lengthUnit = metric ? "m" : "ft";
        areaUnit = metric ? "m²" : "ft²";
        volumeUnit = metric ? "m³" : "ft³";
        // The fields are filled by the handler after this returns, not during the call.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Skips text the handler sets itself, and any edit while no measure is bound.
        if (updating || measure == null) {
            return;
        }
        // Tells the fields apart by identity, since afterTextChanged receives the field's own
        // Editable.
        if (text == factorField.getText()) {
            try {
                // e.g. "1.15" sets the factor to 1.15 and refreshes the volumes, and "1." parses
                // as 1.0, while "" or "-" throws and keeps the old factor.
                measure.factor = Double.parseDouble(text.toString());
                factorEdited = true;
                handler.sendEmptyMessage(0);
            } catch (NumberFormatException e) {
                // Kept until the text is a number.
            }
        } else {
            measure.name = nameField.getText().toString();
            measure.description = descriptionField.getText().toString();
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int count, int after) {
    }
}
