/*
 * Computes design elevation minus ground elevation (position z less rod height) at the current
 * position of a SiteModel. A negative result shows as cut, and zero or more shows as fill.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;
import common.SiteModel;
import geometry.AlignResult;

import java.util.Locale;

/** Cut or fill from the ground under the rod to the design surface at the current position. */
public class rtkCutFillView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView cutFillText = text();

    public rtkCutFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }

    public void update() {
        SiteModel site = model instanceof SiteModel ? (SiteModel) model : null;
        AlignResult position = site == null ? null : site.position;
        // NaN when there is no site, no position or no design surface, or when the position lies
        // outside the design grid.
        double design = position == null || site.designSurface() == null ? Double.NaN
                : site.designSurface().elevationAt(position.x, position.y);
        // A NaN design subtracts 0, so position is never read when it is null, and the NaN carries
        // through to "--". Example: design 100.00, z 103.00 and rod 2.00 give 100 - 101 = -1,
        // shown as "Cut 1.00"; zero shows as "Fill 0.00".
        double change = design - (Double.isNaN(design) ? 0 : position.z - site.rodHeight);
        cutFillText.setText(Double.isNaN(change) ? "--" : String.format(Locale.getDefault(),
                change < 0 ? "Cut %.2f" : "Fill %.2f", Math.abs(change)));
    }
}
