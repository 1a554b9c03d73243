/*
 * A plain View holding the open project's placemarks in a list that other code fills; it overrides
 * no drawing.
 */
package com.dratalia.smartsuite.graphics;

import android.content.Context;
import android.view.View;

import app.layers.Placemark;

import java.util.ArrayList;

/** The view over the map that holds the placemarks of the open project. */
public class ProjectView extends View {
    public final ArrayList<Placemark> placemarks = new ArrayList<>();

    public ProjectView(Context context) {
        super(context);
    }
}
