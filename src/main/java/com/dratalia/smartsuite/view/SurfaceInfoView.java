/*
 * Shows the names of the two surfaces a SiteModel compares, joined by " / ". In compare mode these
 * are the compare surface and the base from compareBase(); otherwise they are the design and
 * existing surfaces.
 */
package com.dratalia.smartsuite.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;
import common.SiteModel;

/** The two surfaces being compared: compare and base in compare mode, else design and existing. */
public class SurfaceInfoView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView surfacesText = text();

    public SurfaceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }

    public void update() {
        SiteModel site = (SiteModel) model;
        // Without a model, the text keeps whatever it showed before.
        if (site != null) {
            SiteModel.Surface first = site.compareMode ? site.compareSurface : site.designSurface();
            SiteModel.Surface second = site.compareMode ? site.compareBase() : site.existingSurface();
            // An absent surface shows as "--", e.g. "Grade / --" when baseIndex points at no base.
            surfacesText.setText((first == null ? "--" : first.name) + " / " + (second == null ? "--" : second.name));
        }
    }
}
