/*
 * A fragment that builds its buttons and readouts in code and gathers GPS shots while it is
 * resumed. A shot button sets the mode and an even step, starts an empty buffer and opens a
 * progress dialog. onLocationChanged then appends the model's current position on each FIXED fix
 * until five are buffered. It averages them into lastShot, moves on to the next, odd step and
 * signals the handler. Reset returns to mode 1, step 1. A save puts the value into the activity
 * result and signals the handler with saved and closing set.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratalia.location.GPSDataStatus;
import com.dratalia.location.LocationManager;

import app.common.TypedHolder;
import app.ui.handler.WeakViewHandler;
import config.Globals;
import geometry.AlignResult;
import geometry.ShotBuffer;
import model.ProjectModel;

/**
 * Measures an elevation offset by GPS. Mode 2 shoots a first point (steps 2 to 3) and a second (4
 * to 5), giving first minus second as offset; mode 3 shoots one point (2 to 3). Apply adds the
 * offset to the owner's alignment; a save returns the value to the host and closes it.
 */
public class DownloadState extends Fragment implements LocationListener {
    /**
     * Number of fixed positions averaged into one shot.
     */
    public static final int SHOT_COUNT = 5;
    public final WeakViewHandler handler = new WeakViewHandler(this);
    /**
     * Read once when the fragment is built, so a model replaced in Globals later is not seen.
     */
    public final ProjectModel owner = (ProjectModel) Globals.model;
    public final LocationManager locationManager = LocationManager.GetInstance();
    /**
     * Step parity drives collection: odd steps are idle between series, and even steps collect
     * shots.
     */
    public int mode = 1, step = 1;
    public ShotBuffer shots = new ShotBuffer();
    public AlignResult lastShot;
    public double firstElevation, offset;
    public boolean measured, canApply, saved, closing, running, updated;
    public String elevationFormat = "%.2f";
    public GPSDataStatus gpsStatus = GPSDataStatus.UNKNOWN, shownGpsStatus;
    public Dialog progressDialog;
    public Button firstShotButton, secondShotButton, singleShotButton, applyButton, resetButton;
    public Button saveDifferenceButton, saveSingleButton;
    public TextView firstElevationText, secondElevationText, differenceText, singleElevationText;
    private LinearLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The first shot of the two-point mode uses step 2. The second uses step 4, so its
        // finished series lands on step 5.
        firstShotButton = button("First shot", view -> shoot(2, 2));
        firstElevationText = text();
        secondShotButton = button("Second shot", view -> shoot(2, 4));
        secondElevationText = text();
        differenceText = text();
        saveDifferenceButton = button("Save difference", view -> save("offset", offset));
        // Single-shot mode 3 reuses step 2, so its series ends on step 3, like the first shot of
        // mode 2.
        singleShotButton = button("Single shot", view -> shoot(3, 2));
        singleElevationText = text();
        saveSingleButton = button("Save elevation", view -> save("elevation", firstElevation));
        applyButton = button("Apply", view -> new TypedHolder(2, this).onUpdateResult(true));
        resetButton = button("Reset", view -> {
            // Step 1 is odd, so incoming fixes stop being collected. Buffered shots stay until the
            // next shoot replaces the buffer.
            mode = step = 1;
            measured = canApply = false;
            applyButton.setEnabled(false);
        });
        return layout;
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(listener);
        // Every button starts disabled.
        button.setEnabled(false);
        layout.addView(button);
        return button;
    }

    private TextView text() {
        TextView text = new TextView(getActivity());
        layout.addView(text);
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
        // Listens only while resumed, and onPause removes the listener, so a series makes no
        // progress in the background.
        locationManager.addLocationListener(this);
    }

    @Override
    public void onPause() {
        running = false;
        locationManager.removeLocationListener(this);
        super.onPause();
    }

    public void shoot(int mode, int step) {
        this.mode = mode;
        this.step = step;
        // Each series gets a fresh buffer, so shots from an earlier or interrupted series are not
        // averaged in.
        shots = new ShotBuffer();
        progressDialog = ProgressDialog.show(getActivity(), null, "Shooting…");
    }

    private void save(String name, double value) {
        // The activity's result carries a single double extra, named offset or elevation.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(name, value));
        // The flags are set before the message is sent, so the handler sees them when it runs.
        saved = closing = true;
        handler.sendEmptyMessage(0);
    }

    /** Tells the handler of a changed fix kind, or of the last shot of a series (then at an odd step). */
    @Override
    public void onLocationChanged(Location location) {
        Bundle extras = location.getExtras();
        // When the location has no extras bundle, null is passed as the fix name.
        GPSDataStatus status = GPSDataStatus.valueOfName(extras == null ? null : extras.getString("FixType"));
        // Compared before gpsStatus is overwritten, so each change of fix kind is seen once.
        boolean changed = status != gpsStatus;
        gpsStatus = status;
        if (step % 2 == 1) {
            if (changed) {
                handler.sendEmptyMessage(0);
            }
        } else if (status == GPSDataStatus.FIXED && owner.position != null) {
            shots.append(owner.position);
            // For example, at step 2 the fifth fixed position becomes part of the average stored
            // in lastShot and the step becomes 3, so later fixes no longer append.
            if (shots.points.items.size() == SHOT_COUNT) {
                lastShot = shots.average();
                step++;
                handler.sendEmptyMessage(0);
            }
        }
    }
}
