/*
 * Shows one text with the ground elevation under the rod: the model's position height less the rod
 * height. Only a SiteModel has a rod height, so any other model subtracts 0.
 */
package com.dratalia.smartdirt.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import com.dratalia.view.ModelView;
import common.SiteModel;

import java.util.Locale;

/** The ground elevation under the rod at the current GPS position. */
public class RTKShotInfoView extends ModelView {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final TextView elevationText = text();

    public RTKShotInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Handler handler() {
        return handler;
    }

    public void update() {
        // For z 102.35 and a rod of 2.00 the text is "Z 100.35"; with no model or no position it
        // is "Z --".
        double rod = model instanceof SiteModel ? ((SiteModel) model).rodHeight : 0;
        elevationText.setText(model == null || model.position == null ? "Z --"
                : String.format(Locale.getDefault(), "Z %.2f", model.position.z - rod));
    }
}
