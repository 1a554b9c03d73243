/*
 * Base for screens that take repeated GPS shots. startShots resets the buffer, locks the button
 * and shows a progress dialog. Each location update then reads the receiver's fix type, reports
 * it, and appends the model's current position while a shoot runs and the reading is FIXED.
 * Subclasses supply the handler that receives these messages and decide what happens once all
 * shots are taken, calling unlock to release the button.
 */
package com.dratalia.smartdirt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.dratalia.location.GPSDataStatus;
import com.dratalia.location.LocationManager;

import config.Globals;
import core.BaseModel;
import geometry.ShotBuffer;

/**
 * A screen that averages SHOT_COUNT fixed GPS positions of the open model. Its handler gets "msg
 * code" 0 on every fix, 1 with "shotCount" per shot kept, and 2 once all are taken.
 */
public abstract class ShotActivity extends Activity implements LocationListener {
    public static final int SHOT_COUNT = 10;
    /**
     * Read once at construction, so Globals.model must already be set (SmartDirtActivity sets it
     * in onCreate) before a shot screen is created.
     */
    public final BaseModel model = Globals.model;
    public final LocationManager locationManager = LocationManager.GetInstance();
    public GPSDataStatus gpsStatus = GPSDataStatus.UNKNOWN;
    /** The status the shoot button was last set for. */
    public GPSDataStatus shownGpsStatus;
    /** Keeps the shoot button disabled while shots are taken. */
    public boolean buttonLocked;
    public boolean shotInProgress;
    public ShotBuffer shots = new ShotBuffer();
    public Button shootButton;
    public TextView entryText;
    public ProgressDialog progressDialog;

    public abstract Handler handler();

    public abstract void onShotsComplete();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.shot_screen);
        entryText = findViewById(R.id.shot_entry);
        shootButton = findViewById(R.id.shoot_button);
        shootButton.setOnClickListener(view -> startShots());
        // Registered here and removed in onDestroy, so readings reach this screen only while it
        // exists.
        locationManager.addLocationListener(this);
    }

    @Override
    protected void onDestroy() {
        locationManager.removeLocationListener(this);
        super.onDestroy();
    }

    public void startShots() {
        // A fresh buffer for each shoot, so the count carried in the messages starts again at 0.
        shots = new ShotBuffer();
        buttonLocked = true;
        shootButton.setEnabled(false);
        shotInProgress = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(SHOT_COUNT);
        progressDialog.show();
    }

    public void unlock() {
        buttonLocked = false;
        // Shooting is allowed again only while the latest reading is FIXED.
        shootButton.setEnabled(gpsStatus == GPSDataStatus.FIXED);
    }

    private void send(int code) {
        Bundle data = new Bundle();
        data.putInt("msg code", code);
        // Every message carries the current count, so the handler can advance the progress
        // whatever the code.
        data.putInt("shotCount", shots.points.items.size());
        android.os.Message message = handler().obtainMessage();
        message.setData(data);
        message.sendToTarget();
    }

    @Override
    public void onLocationChanged(Location location) {
        Bundle extras = location.getExtras();
        // The fix type comes from the location's "FixType" extra; a location without extras passes
        // null.
        gpsStatus = GPSDataStatus.valueOfName(extras == null ? null : extras.getString("FixType"));
        send(0);
        int count = shots.points.items.size();
        // A shot is kept only while shooting, below SHOT_COUNT, under a FIXED reading and with a
        // known model position; any other reading still sends code 0.
        if (shotInProgress && count < SHOT_COUNT && gpsStatus == GPSDataStatus.FIXED && model.position != null) {
            shots.append(model.position);
            // Counts after appending: e.g. the 9th kept shot sends 1, the 10th sends 2, and later
            // readings add nothing.
            send(++count < SHOT_COUNT ? 1 : 2);
        }
    }
}
