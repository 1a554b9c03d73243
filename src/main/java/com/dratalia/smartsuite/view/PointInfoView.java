/*
 * Shows the first selected point of a ProjectModel: its name (or an empty text) and its
 * coordinates, with the northing taken from y and the easting from x.
 */
package com.dratalia.smartsuite.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;
import geometry.AlignResult;
import geometry.Selection;
import model.ProjectModel;

import java.util.Locale;

/** The name and coordinates (northing, easting, elevation) of the first selected point. */
public class PointInfoView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView nameText = text(), coordinateText = text();

    public PointInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }

    public void update() {
        ProjectModel project = (ProjectModel) model;
        // The item of the first selection must be an AlignResult; with no model or no selection,
        // both texts are cleared.
        AlignResult point = project == null || project.selectedPoints.isEmpty() ? null
                : (AlignResult) ((Selection) project.selectedPoints.get(0)).item;
        nameText.setText(point == null || point.getName() == null ? "" : point.getName());
        coordinateText.setText(point == null ? ""
                : String.format(Locale.getDefault(), " N %,.2f E %,.2f Z %.2f", point.y, point.x, point.z));
    }
}
