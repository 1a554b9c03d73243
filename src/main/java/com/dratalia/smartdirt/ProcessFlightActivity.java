/*
 * Collects the flight folder, service folder id and EPSG code as plain text and hands them back
 * unchecked in the result intent, so an empty field arrives as an empty string. The handler field
 * is not used by the code here.
 */
package com.dratalia.smartdirt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.ui.handler.WeakViewHandler;

/**
 * The screen a drone flight is processed from; its handler hears how processing goes ("msg code").
 * The user gives the flight's folder of images, the service folder id and the EPSG code; Process
 * answers RESULT_OK with them, and the main screen uploads the flight (handleFlightData).
 */
public class ProcessFlightActivity extends Activity {
    /**
     * Extra keys that SmartDirtActivity.onActivityResult reads back, so renaming one here breaks
     * the hand-off.
     */
    public static final String FLIGHT_DIR = "flight dir", FOLDER_ID = "folder id", EPSG_CODE = "epsg code";
    public final WeakViewHandler handler = new WeakViewHandler(this);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.process_flight);
        findViewById(R.id.flight_process).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra(FLIGHT_DIR, text(R.id.flight_dir))
                    .putExtra(FOLDER_ID, text(R.id.flight_folder_id)).putExtra(EPSG_CODE, text(R.id.flight_epsg)));
            finish();
        });
    }

    /**
     * Reads a view's current text by id; the view must be a TextView or one of its subclasses, or
     * the cast throws.
     */
    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }
}
