/*
 * Aligns the site by two measured ends. Start stores the receiver's projected position in the
 * target's first unmeasured end and asks the handler to solve again. Next closes with RESULT_OK,
 * so the main screen rebinds its location. When opened with an archive path, it also starts the
 * task that opens the archive, whose finish continues in the main screen's task chain. While open
 * it listens to the receiver and sends each reading's fix type, and whether it is FIXED, to the
 * handler.
 */
package com.dratalia.smartdirt;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import alignment.ProgressTracker;
import app.ui.handler.WeakViewHandler;
import com.dratalia.location.GPSDataStatus;
import com.dratalia.location.LocationManager;
import config.Globals;
import geometry.AlignmentTarget;
import geometry.Endpoint;
import model.ProjectModel;
import app.map.ProjectTask;

/**
 * Aligns the open project to GPS from two selected points: Start takes the receiver's position for
 * the next end, Next returns once both ends are set. Each fix reports its quality to the handler.
 */
public class SmartDirtAlignmentActivity extends Activity implements LocationListener {
    /** Intent extra: the path of a project archive to open into the map's project first. */
    public static final String ARCHIVE = "archive";
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final ProgressTracker taskTracker = new ProgressTracker();
    /**
     * Globals.model must be a ProjectModel when the screen is created, or the cast throws.
     */
    public final ProjectModel model = (ProjectModel) Globals.model;
    public final LocationManager locationManager = LocationManager.GetInstance();
    public TextView fixText;
    public Button startButton, nextButton;
    public long lastBlink;
    public boolean blinkOn;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.smartdirt_alignment);
        fixText = findViewById(R.id.fix_text);
        startButton = findViewById(R.id.start_button);
        nextButton = findViewById(R.id.next_button);
        taskTracker.views.add(findViewById(R.id.alignment_progress));
        model.alignmentEnabled = true;
        startButton.setOnClickListener(view -> measureEnd());
        nextButton.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
        locationManager.addLocationListener(this);
        // Asks for a first solve on open, from whatever the selection already holds.
        selectionChanged();
        String archive = getIntent().getStringExtra(ARCHIVE);
        if (archive != null) {
            // The task runs against Globals.project and reports to Globals.mapTasks, so the main
            // screen's onMapTask hears when it finishes.
            ProjectTask task = new ProjectTask(this, Globals.project);
            task.setListener(Globals.mapTasks);
            task.execute((Object[]) new String[] {archive});
        }
    }

    @Override
    protected void onDestroy() {
        locationManager.removeLocationListener(this);
        super.onDestroy();
    }

    /** Takes the ends from the selection again and solves the alignment (message arg1 1601). */
    public void selectionChanged() {
        Message message = handler.obtainMessage();
        message.arg1 = 1601;
        message.sendToTarget();
    }

    /** Gives the first end without a measurement the receiver's unaligned position. */
    public void measureEnd() {
        AlignmentTarget target = model.alignmentTarget;
        // Start is filled first, then end; once both are measured, each further press overwrites
        // end.
        Endpoint end = target.start.measured == null ? target.start : target.end;
        end.measured = model.locationBinder.projected;
        selectionChanged();
    }

    @Override
    public void onLocationChanged(Location location) {
        Bundle extras = location.getExtras();
        GPSDataStatus status = GPSDataStatus.valueOfName(extras == null ? null : extras.getString("FixType"));
        Bundle data = new Bundle();
        // Quality is 1 only for FIXED and 0 otherwise; Fix carries the status as text.
        data.putInt("Quality", status == GPSDataStatus.FIXED ? 1 : 0);
        data.putString("Fix", status.toString());
        Message message = handler.obtainMessage();
        message.setData(data);
        message.sendToTarget();
    }
}
