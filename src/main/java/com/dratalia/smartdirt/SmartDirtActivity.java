/*
 * Runs the main site screen. onCreate builds the site model, binds the info views to it and lays
 * the map under the content. initialize then wires the location binding, account, upload client,
 * map project, renderer and trackers. The options menu opens child screens for results, and
 * onActivityResult routes their answers by request code or by result extras into alignment,
 * benchmarks, the flight upload or an entry mode. Opened archives drive a chain of map tasks
 * through onMapTask, and every typed or measured number ends in onDialogResult, which applies it
 * according to entryMode.
 */
package com.dratalia.smartdirt;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import app.account.AuthSession;
import app.account.SignInDialog;
import app.account.TaskCallback;
import app.cache.AppStorage;
import app.callback.ResultCallback;
import app.graphql.GraphQlClient;
import app.graphql.Payload;
import app.graphql.UploadUrlRequest;
import fragment.EpsgTable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import android.widget.TextView;

import alignment.Alignment;
import alignment.AlignmentView;
import alignment.AutoAligner;
import app.account.ProjectFilesFragment;
import app.map.BaseTask;
import app.map.DatasetTask;
import app.map.IsopachTask;
import app.map.ProjectTask;
import app.model.Dataset;
import app.model.GeoPoint;
import app.model.IsopachInput;
import app.model.Track;
import app.sampling.Sampler;
import app.project.Project;
import app.survey.SurveyTracker;
import app.tracker.PhotoTracker;
import app.transform.JobRequestBuilder;
import com.dratalia.access.service.AccessService;
import com.dratalia.location.Compass;
import com.dratalia.smartsuite.graphics.ProjectMapRenderer;
import archive.ZipArchive;
import host.Host;
import projects.Project2;

import alignment.ProgressTracker;
import alignment.ZoomController;
import app.controller.MapController;
import app.download.DownloadState;
import app.main.MainActivity;
import app.ui.handler.WeakViewHandler;
import com.dratalia.location.LocationManager;
import com.dratalia.smartsuite.graphics.ProjectGLView;
import com.dratalia.smartdirt.views.MeasureEditView;
import com.dratalia.smartdirt.views.MeasureInfoView;
import com.dratalia.view.ModelView;
import com.dratalia.view.ProgressInfoView;
import common.SiteModel;
import config.Globals;
import device.DevicePickerFragment;
import geometry.AlignResult;
import geometry.AlignmentTarget;
import model.Measure;
import model.SensorSet;
import panel.SidePanel;
import timeentry.AccessServerFragment;

/**
 * The main screen: the open site's position and selection in info views over the content, and the
 * selected measure in a side panel. Its handler opens the float-entry dialog on message 30.
 */
public class SmartDirtActivity extends MainActivity implements MapController, Host {
    /**
     * Chooses what onDialogResult writes a number into; callers set it just before the value
     * arrives.
     */
    public enum EntryMode { ROD_HEIGHT, CUSTOM_GRADE, ELEVATION_OFFSET }

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell the answers
     * apart.
     */
    public static final int ALIGNMENT_REQUEST = 2;
    public static final int FLIGHT_REQUEST = 3;
    /** Screens opened from the options menu: a new benchmark; the others answer by their extras. */
    public static final int BENCHMARK_REQUEST = 5, SCREEN_REQUEST = 6;
    public final WeakViewHandler handler = new WeakViewHandler(this);
    /**
     * Shows background task progress in the views added to it, here progressView.
     */
    public final ProgressTracker taskTracker = new ProgressTracker();
    public SiteModel project;
    public EntryMode entryMode = EntryMode.ROD_HEIGHT;
    public ProgressInfoView progressView;
    public TextView statusText;
    /** The map under the content; SurveyTracker's shots ask it to redraw. */
    public ProjectGLView mapView;
    public MeasureInfoView measureInfoView;
    public MeasureEditView measureEditView;
    public SidePanel sidePanel;

    @Override
    protected void onCreate(Bundle state) {
        // Assigned before super.onCreate, so model is already set when the base class's onCreate
        // runs; Globals.model is what the shot and alignment screens read, and all three
        // references name one SiteModel.
        Globals.model = model = project = new SiteModel();
        super.onCreate(state);
        setContentView(R.layout.smartdirt_main);
        // Every id listed must be a ModelView, or the cast throws; all of them draw from the same
        // site model.
        for (int id : new int[] {R.id.current_loc_info, R.id.rtk_shot_info, R.id.rtk_cut_fill, R.id.rod_height,
                R.id.select_bm_info, R.id.point_line_label, R.id.point_info, R.id.surface_info}) {
            ((ModelView) findViewById(id)).setModel(project);
        }
        // Tapping the rod height asks for a new value through the float-entry dialog.
        findViewById(R.id.rod_height).setOnClickListener(view -> ask(EntryMode.ROD_HEIGHT));
        statusText = findViewById(R.id.status_text);
        progressView = findViewById(R.id.progress_info);
        taskTracker.views.add(progressView);
        measureInfoView = findViewById(R.id.measure_info);
        measureEditView = findViewById(R.id.measure_edit);
        RelativeLayout root = findViewById(R.id.main_root);
        // Index 0 puts the map behind every other child of the root, and -1 is MATCH_PARENT for
        // both width and height.
        root.addView(mapView = new ProjectGLView(this), 0, new RelativeLayout.LayoutParams(-1, -1));
        sidePanel = new SidePanel(findViewById(R.id.main_content), findViewById(R.id.side_panel), true);
        // The zoom controller needs the panel's content view and the root, so it is made after the
        // panel.
        sidePanel.zoomController = new ZoomController(sidePanel.content, root);
    }

    // ---- What initialize() sets going once the licence check has passed ----
    public AuthSession session;
    public ProjectFilesFragment projectFiles;
    /** The project the map draws and the trackers record into. */
    public Project mapProject;
    public ProjectMapRenderer renderer;
    public SurveyTracker surveyTracker;
    public PhotoTracker photoTracker;
    /** The photo tracker's heading, fed by the rotation-vector sensor. */
    public Compass compass;
    /** Aligns the survey site's target once its benchmarks are loaded. */
    public AutoAligner autoAligner;

    /**
     * After the licence check: connects the model to the receiver, and creates the account session
     * with its file browser, the upload client, the deferred-upload service, the map's project with
     * its sampler and its renderer (told of its layers), the trackers with the compass and the survey
     * site's aligner.
     */
    @Override
    public void initialize() {
        // Sets the inherited locationManager first, because rebindLocation does nothing while it
        // is null.
        locationManager = LocationManager.GetInstance();
        rebindLocation();
        session = AuthSession.getInstance(this);
        // Added hidden, so toggleFiles only shows or hides it; toggleFiles finds it by container
        // id, so it must be added before that runs.
        getFragmentManager().beginTransaction().add(R.id.files_panel, projectFiles = new ProjectFilesFragment()).hide(projectFiles).commit();
        // Both fields name the same client.
        graphQL = hxdrClient = new GraphQlClient(this);
        startService(new Intent(this, AccessService.class));
        Globals.project = mapProject = new Project();
        // The project's files live under the app's private files folder, and the survey site's
        // Alignment is given the same folder.
        mapProject.storageDir = new File(getFilesDir(), "project");
        mapProject.sampler = new Sampler();
        // Every finished map task reports to onMapTask through this listener; runMapTask and the
        // alignment screen attach it to the tasks they start.
        Globals.mapTasks = this::onMapTask;
        mapView.setRenderer(renderer = new ProjectMapRenderer(this, mapView));
        // The renderer hears layer changes from the project's layer manager.
        mapProject.layerManager.listeners.add(renderer);
        renderer.setProject(new Project2(mapProject));
        Alignment site = new Alignment(mapProject.storageDir);
        // The aligner works on the site's own target, so site.target must exist before this line.
        site.aligner = autoAligner = new AutoAligner(site.target);
        site.locationManager = locationManager;
        project.locationBinder.survey = site;
        surveyTracker = new SurveyTracker(site, locationManager, new AlignmentView(), new JobRequestBuilder(), this);
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Rotation-vector events at UI rate feed the compass that the photo tracker reads for
        // heading.
        sensors.registerListener(compass = new Compass(), sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_UI);
        // If reading fails, the error is only logged and photoTracker stays null.
        try {
            photoTracker = new PhotoTracker(this, mapProject, locationManager, compass);
        } catch (IOException e) {
            Log.e("SmartDirtActivity", "Cannot read the project's photos, notes and tracks", e);
        }
    }

    /** The main screen's options menu (res/menu/main.xml). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id falls through to the base class.
        switch (item.getItemId()) {
            case R.id.menu_process_flight:
                openProcessFlight();
                return true;
            case R.id.menu_access_jobs:
                showAccessJobs();
                return true;
            case R.id.menu_survey_log:
                toggleSurveyLogging();
                return true;
            case R.id.menu_survey_shot:
                takeSurveyShot();
                return true;
            case R.id.menu_track_record:
                toggleTrackRecording();
                return true;
            case R.id.menu_files:
                toggleFiles();
                return true;
            case R.id.menu_create_benchmark:
                // Benchmarks get their own request code because addBenchmark reads their result by
                // key; the other screens answer through extras checked in onActivityResult.
                openScreen(CreateBenchmarkActivity.class, BENCHMARK_REQUEST);
                return true;
            case R.id.menu_set_elevation:
                openScreen(SetElevationActivity.class, SCREEN_REQUEST);
                return true;
            case R.id.menu_elevation_offset:
                openScreen(DownloadState.class, SCREEN_REQUEST);
                return true;
            case R.id.menu_devices:
                // A Fragment subclass, so openScreen hosts it in a PanelActivity.
                openScreen(DevicePickerFragment.class, SCREEN_REQUEST);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Opens the flight screen; what the user gives there comes back to handleFlightData (onActivityResult). */
    public void openProcessFlight() {
        startActivityForResult(new Intent(this, ProcessFlightActivity.class), FLIGHT_REQUEST);
    }

    /** Shows the Access job list, where the user signs in for the deferred uploads, over the content. */
    public void showAccessJobs() {
        getFragmentManager().beginTransaction().replace(R.id.main_content, new AccessServerFragment())
                .addToBackStack(null).commit();
    }

    /** Log on/off: while on, the survey tracker takes every fix. */
    public void toggleSurveyLogging() {
        surveyTracker.logging = !surveyTracker.logging;
    }

    /** Take one shot: the next fix is kept whatever its distance from the last shot. */
    public void takeSurveyShot() {
        surveyTracker.armed = surveyTracker.recordNext = true;
    }

    /** Starts recording a new track in the photo tracker, or stops and saves it. */
    public void toggleTrackRecording() {
        if (photoTracker.recording) {
            photoTracker.stopRecording();
        } else {
            // A new Track each time, so a new recording never appends to the previous one.
            photoTracker.currentTrack = new Track();
            photoTracker.recording = true;
        }
    }

    /** Shows or hides the file browser (kept across recreation); shown with no user signed in, it asks for one. */
    public void toggleFiles() {
        // Looked up through the fragment manager by container id, so the instance found is the one
        // currently attached there.
        ProjectFilesFragment files = (ProjectFilesFragment) getFragmentManager().findFragmentById(R.id.files_panel);
        // Sign-in is asked for only when the panel is about to be shown with no user; the panel is
        // shown either way.
        if (files.isHidden() && files.session.user == null) {
            new SignInDialog(this, files.session).show();
        }
        FragmentTransaction change = getFragmentManager().beginTransaction();
        (files.isHidden() ? change.show(files) : change.hide(files)).commit();
    }

    /** Opens screen (an activity, or a fragment in a PanelActivity) for its result. */
    public void openScreen(Class<?> screen, int request) {
        // A Fragment subclass goes through PanelActivity by class name; e.g. DevicePickerFragment
        // opens a PanelActivity, while SetElevationActivity opens directly.
        startActivityForResult(android.app.Fragment.class.isAssignableFrom(screen)
                ? new Intent(this, PanelActivity.class).putExtra(PanelActivity.FRAGMENT, screen.getName())
                : new Intent(this, screen), request);
    }

    /** Adds the benchmark CreateBenchmarkActivity shot to the survey's site, whose tracker then saves it. */
    public void addBenchmark(Intent data) {
        SensorSet benchmark = new SensorSet();
        benchmark.name = data.getStringExtra("name");
        // A missing coordinate defaults to 0.
        benchmark.local = new AlignResult(data.getDoubleExtra("x", 0), data.getDoubleExtra("y", 0),
                data.getDoubleExtra("z", 0));
        // Nothing is committed when addSensorSet returns false.
        if (surveyTracker.project.addSensorSet(benchmark)) {
            surveyTracker.project.commitChanges();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** A project archive downloaded from the account is opened into the map's project on the alignment screen. */
    @Override
    public void onFileDownloaded(File file) {
        // The alignment screen opens the archive itself on start from the ARCHIVE extra, and its
        // OK result later rebinds the location.
        startActivityForResult(new Intent(this, SmartDirtAlignmentActivity.class)
                .putExtra(SmartDirtAlignmentActivity.ARCHIVE, file.getPath()), ALIGNMENT_REQUEST);
    }

    // ---- The map's tasks, run in turn on one worker, once a project archive is open ----
    public final ArrayList<DatasetTask> datasetTasks = new ArrayList<>();

    /**
     * An opened archive (task 1600) sets up the zone of its centre (Latitude and Longitude in degrees
     * in Info.txt) and loads each dataset (.csv entry) of the archive; after the last load the datasets are
     * reconciled, the first two as the grid pair (task 101); then the sample rows and the isopach are built.
     */
    public void onMapTask(int id, Throwable error, BaseTask task) {
        // Task 1600 without error is the opened archive; other finishes are told apart by being
        // the last dataset load or by id 101.
        if (id == 1600 && error == null) {
            ZipArchive archive = (ZipArchive) ((ProjectTask) task).first;
            Properties info = archive.info;
            // Zones are set up only when Info.txt gives a Latitude; Longitude is then parsed too,
            // and parseDouble throws on a missing value.
            if (info.getProperty("Latitude") != null) {
                // The zone shapefile has to be on disk before the zone task runs.
                shipZones();
                IsopachTask zone = new IsopachTask(2);
                zone.contextRef = new WeakReference<>(this);
                zone.project = mapProject;
                zone.execute((Object[]) new GeoPoint[] {GeoPoint.fromDegrees(Double.parseDouble(info.getProperty("Latitude")),
                        Double.parseDouble(info.getProperty("Longitude")), 0)});
            }
            String[] files = archive.datasets.toArray(new String[0]);
            // Sorting by name fixes the load order, and so which two datasets become the grid
            // pair.
            Arrays.sort(files);
            datasetTasks.clear();
            for (String file : files) {
                // Drops the last four characters, the ".csv" extension: e.g. "ground.csv" becomes
                // "ground".
                DatasetTask load = new DatasetTask(this, file.substring(0, file.length() - 4));
                datasetTasks.add(load);
                runMapTask(load);
            }
        } else if (!datasetTasks.isEmpty() && task == datasetTasks.get(datasetTasks.size() - 1)) {
            ArrayList<Dataset> loaded = new ArrayList<>();
            for (DatasetTask load : datasetTasks) {
                if (load.result != null) {
                    loaded.add(load.result);
                }
            }
            runMapTask(new ProjectTask(this, loaded));
        } else if (id == 101 && error == null) {
            IsopachTask rows = new IsopachTask(this, mapProject);
            rows.state = Boolean.TRUE;
            runMapTask(rows);
            IsopachTask isopach = new IsopachTask(this);
            // -Double.MAX_VALUE is the most negative double, so the range spans every finite
            // value.
            isopach.payload = new IsopachInput(mapProject.gridLayer, -Double.MAX_VALUE, Double.MAX_VALUE);
            runMapTask(isopach);
        }
    }

    private void runMapTask(BaseTask task) {
        // Every map task reports back to onMapTask, which keeps the chain going.
        task.setListener(Globals.mapTasks);
        task.execute((Object[]) new Project[] {mapProject});
    }

    /** Copies the zone shapefile that the zone set-up reads (res/raw) into the storage folder, unless there. */
    void shipZones() {
        for (String kind : new String[] {"shp", "dbf"}) {
            File file = new File(AppStorage.dir(), "spcszn83." + kind);
            // An existing file is kept, so a copy made on an earlier start is not stored again.
            if (file.exists()) {
                continue;
            }
            try (InputStream in = getResources().openRawResource(kind.equals("shp") ? R.raw.spcszn83_shp : R.raw.spcszn83_dbf)) {
                // Files.copy throws if the target already exists, hence the check above; a failed
                // copy is only logged and the next kind is still tried.
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                Log.e("SmartDirtActivity", "Cannot store the zone shapefile", e);
            }
        }
    }

    /** Binds the model's position to the receiver again (handler 15), as its projection or alignment changed. */
    public void rebindLocation() {
        if (locationManager != null) {
            // Both the flag and the handler are inherited; the rebind itself runs later, when the
            // handler takes message 0.
            locationPending = true;
            locationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A connected device ("Do Alignment") aligns the survey site's pending target and opens the alignment
     * screen; a finished alignment rebinds; a new benchmark joins the site; a measured "elevation" becomes
     * the shown measure's custom grade, a measured "offset" the elevation offset.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Checked first and for any request code: a result carrying "Do Alignment" 1 wins over
        // every case below.
        if (data != null && data.getIntExtra("Do Alignment", 0) == 1) {
            // The survey site is reloaded before the alignment screen opens.
            surveyTracker.project.reload();
            startActivityForResult(new Intent(this, SmartDirtAlignmentActivity.class), ALIGNMENT_REQUEST);
        } else if (request == ALIGNMENT_REQUEST && result == RESULT_OK) {
            rebindLocation();
        } else if (request == FLIGHT_REQUEST && result == RESULT_OK) {
            // data is read without a null check; ProcessFlightActivity always sets an intent with
            // RESULT_OK.
            handleFlightData(new File(data.getStringExtra(ProcessFlightActivity.FLIGHT_DIR)),
                    data.getStringExtra(ProcessFlightActivity.FOLDER_ID), data.getStringExtra(ProcessFlightActivity.EPSG_CODE));
        } else if (request == BENCHMARK_REQUEST && result == RESULT_OK) {
            addBenchmark(data);
        } else if (result == RESULT_OK && data != null && data.hasExtra("elevation")) {
            entryMode = EntryMode.CUSTOM_GRADE;
            // Code 1 is the one onDialogResult accepts, so a measured value takes the same path as
            // a typed one.
            onDialogResult(1, data.getDoubleExtra("elevation", 0));
        } else if (result == RESULT_OK && data != null && data.hasExtra("offset")) {
            entryMode = EntryMode.ELEVATION_OFFSET;
            onDialogResult(1, data.getDoubleExtra("offset", 0));
        }
    }

    /** Ends the survey tracker, which then saves its shots and benchmarks. */
    @Override
    protected void onDestroy() {
        if (surveyTracker != null) {
            surveyTracker.onExit();
        }
        super.onDestroy();
    }

    public void ask(EntryMode mode) {
        entryMode = mode;
        // Message 30 makes the handler open the float-entry dialog; entryMode is set first so the
        // answer lands where it should.
        handler.sendEmptyMessage(30);
    }

    /** Shows measure in the side panel (hidden for null), size pixels deep. */
    public void showMeasure(Measure measure, int size) {
        // Both views get the measure even when it is null; what 0 refreshes the edit view without
        // opening the keyboard.
        measureInfoView.setMeasure(project, measure);
        measureEditView.setMeasure(project, measure, 0);
        if (measure == null) {
            sidePanel.hide();
        } else {
            sidePanel.show(size);
        }
    }

    /** Applies a number accepted in the float-entry dialog (code 1) to what entryMode names. */
    public void onDialogResult(int code, double value) {
        // Any other code changes nothing and sends no change notice.
        if (code != 1) {
            return;
        }
        if (entryMode == EntryMode.ROD_HEIGHT) {
            project.rodHeight = value;
        } else if (entryMode == EntryMode.CUSTOM_GRADE && measureEditView.measure != null) {
            measureEditView.measure.customGrade = value;
            measureEditView.measure.useCustomGrade = true;
        } else if (entryMode == EntryMode.ELEVATION_OFFSET) {
            AlignmentTarget target = project.alignmentTarget;
            // Holding the target's lock keeps the total and the changed flag updated together;
            // e.g. a total of 1.5 and a value of -0.2 give 1.3.
            synchronized (target) {
                target.total += value;
                target.changed = true;
            }
        }
        // Sent after every accepted value, so anything following the site model can refresh.
        project.notifyChanged();
    }

    // ---- Flight upload to the GraphQL service ----
    /** Kotlin-style companion: the flight upload's log tag. */
    public static final Companion Companion = new Companion();
    public GraphQlClient hxdrClient;
    public GraphQlClient graphQL;
    public int totalUploads;
    public int completedUploads;
    public int finishedUploads;
    /** EPSG code, without "EPSG:", the uploaded flight is processed in. */
    public String flightEpsg;

    public static final class Companion {
        public final String TAG = "com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL";
    }

    /**
     * Uploads the images of flightDir as an asset named after it into the service folder folderId,
     * unless the asset check finds one there, and has it processed in epsgCode.
     */
    public void handleFlightData(File flightDir, String folderId, String epsgCode) {
        // Creates the client here if it does not exist yet, since initialize normally makes it.
        if (graphQL == null) {
            graphQL = hxdrClient = new GraphQlClient(this);
        }
        flightEpsg = epsgCode;
        progressView.setVisibility(View.VISIBLE);
        progressView.spinner.setVisibility(View.VISIBLE);
        // Resets the client's per-upload state; the flight folder's name and the service folder id
        // ride in pendingQuery and lastQuery.
        graphQL.started = false;
        graphQL.pendingQuery = flightDir.getName();
        graphQL.lastQuery = folderId;
        // The check's result callback carries the folder id and flight path, which the upload
        // works from.
        EpsgTable check = new EpsgTable(new AuthSession(new ResultCallback(this, folderId, flightDir.getPath(), 17), new Payload()));
        // The folder name goes through escapeGraphQl before it is placed between the quotes of the
        // search term.
        String url = graphQL.buildGetUrl("query{searchProjectV2(params: {searchTerm: \"" + GraphQlClient.escapeGraphQl(flightDir.getName())
                + "\"}) { assets { total contents { name folder { id } } } } }");
        // A failed request reports "error" to the check in place of an answer.
        graphQL.enqueue(new UploadUrlRequest(graphQL, url, new TaskCallback(graphQL, 14, check), error -> check.onAssetCheck("error"), 0));
    }
}
