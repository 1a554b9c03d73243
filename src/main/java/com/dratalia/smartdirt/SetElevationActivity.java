/*
 * A ShotActivity that averages its kept shots into one point and returns that point's z as
 * "elevation". SmartDirtActivity applies the returned value as the shown measure's custom grade.
 */
package com.dratalia.smartdirt;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;
import geometry.AlignResult;

/** Measures the elevation at the current position; the result holds the averaged "elevation". */
public class SetElevationActivity extends ShotActivity {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public String elevationFormat = "%.3f";
    public AlignResult averagedPoint;
    public TextView elevationText;

    @Override
    public Handler handler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Reuses the shared entry text as a read-only display, so the user cannot type an
        // elevation in.
        elevationText = entryText;
        elevationText.setFocusable(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // By now the base class has already appended this reading's shot, so the average is first
        // taken on the shot that fills the buffer, e.g. the tenth. Later readings recompute it
        // from the same ten points while the shoot is still marked in progress.
        if (shotInProgress && shots.points.items.size() == SHOT_COUNT) {
            averagedPoint = shots.average();
        }
    }

    @Override
    public void onShotsComplete() {
        // Needs averagedPoint, which is set only once SHOT_COUNT shots are kept; unlock then
        // re-enables shooting only if the latest reading is FIXED.
        setResult(RESULT_OK, new Intent().putExtra("elevation", averagedPoint.z));
        unlock();
    }
}
