/*
 * When ShotActivity reports that all shots are taken, this screen returns the averaged shot and
 * the typed name to its caller and closes.
 */
package com.dratalia.smartdirt;

import android.content.Intent;
import android.os.Handler;

import app.ui.handler.WeakViewHandler;
import geometry.AlignResult;

/** Shoots a new benchmark; the result holds its "name" and averaged "x", "y", "z". */
public class CreateBenchmarkActivity extends ShotActivity {
    /**
     * One handler per activity, created with it and returned by handler() for ShotActivity's use.
     */
    public final WeakViewHandler handler = new WeakViewHandler(this);

    @Override
    public Handler handler() {
        return handler;
    }

    @Override
    public void onShotsComplete() {
        AlignResult point = shots.average();
        // The coordinates are put as doubles under separate keys, so the caller reads each of them
        // back with getDoubleExtra.
        setResult(RESULT_OK, new Intent().putExtra("name", entryText.getText().toString())
                .putExtra("x", point.x).putExtra("y", point.y).putExtra("z", point.z));
        finish();
    }
}
