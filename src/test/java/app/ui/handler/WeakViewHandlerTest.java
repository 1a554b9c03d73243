/*
 * End-to-end Robolectric tests for the main map activity: they feed simulated GPS fixes into the
 * shared LocationManager singleton, open menu screens as activities started for a result, and
 * return those results to the main activity. start builds and initializes the activity, keeps its
 * project model in m and drains the main looper; stop clears location listeners and the
 * deferred-operation singleton so no state carries over. Each fix is delivered synchronously and
 * then the looper is idled, so UI updates posted by handlers are visible before assertions;
 * background work is awaited with waitFor. The last test clears the weak targets of many
 * WeakViewHandler instances and checks that their messages then change nothing on screen.
 */
package app.ui.handler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.*;
import android.view.*;
import android.widget.*;
import alignment.AlignmentView;
import alignment.ZoomController;
import app.common.AppSettings;
import app.deferred.*;
import app.download.DownloadState;
import app.survey.SurveyTracker;
import app.survey.SurveyTrackerTest;
import app.transform.JobRequestBuilder;
import com.dratalia.access.service.AccessService;
import com.dratalia.location.*;
import com.dratalia.smartdirt.*;
import com.dratalia.smartdirt.views.*;
import com.dratalia.view.ProgressInfoView;
import common.SiteModel;
import device.DevicePickerFragment;
import dialog.FloatEntryDialog;
import geometry.*;
import jobs.DeferredJobService;
import map.AlignmentTask;
import model.Measure;
import timeentry.*;
import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WeakViewHandlerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A process-wide singleton: listeners from an earlier test's activity would still receive
     * fixes, so they are cleared before and after each test.
     */
    private final LocationManager gps = LocationManager.GetInstance();
    private org.robolectric.android.controller.ActivityController<SmartDirtActivity> ctl;
    private SmartDirtActivity main;
    private SiteModel m;

    @Before
    public void start() {
        gps.listeners.clear();
        gps.currentProvider = null;
        // setup runs create, start and resume; the controller is kept so a test can destroy the
        // activity and trigger its saving.
        main = (ctl = Robolectric.buildActivity(SmartDirtActivity.class).setup()).get();
        main.initialize();
        m = main.project;
        idle();
    }

    @After
    public void stop() {
        gps.listeners.clear();
        // Dropping the manager singleton makes the next test build a fresh one instead of reusing
        // jobs and threads from this one.
        DeferredOperationManager.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so results
     * posted from worker threads get applied; unlike a silent wait, it fails if the condition
     * never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void fix(double alt, String type) {
        // The default position 45, 12 is what the location rows later show as "N: 45.0E: 12.0".
        fix(45, 12, alt, type);
    }

    private void fix(double lat, double lon, double alt, String type) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setExtras(new Bundle());
        // The FixType extra is what screens read to tell fix quality; the tests show FLOAT
        // disabling shot buttons and FIXED enabling them.
        l.getExtras().putString("FixType", type);
        gps.onLocationChanged(l);
        idle();
    }

    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(main, type)).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private Intent opened;

    /**
     * Clicks the menu item, takes the intent main started for a result, and builds that screen
     * from the same intent; opened is kept so back can return the result under the matching
     * request.
     */
    private <T extends Activity> T menu(int item, Class<T> type) {
        shadowOf(main).clickMenuItem(item);
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F panel(int item) {
        return (F) menu(item, PanelActivity.class).getFragmentManager().findFragmentByTag(PanelActivity.FRAGMENT);
    }

    private void back(Activity screen) {
        // Hands the screen's own result code and intent back to main as if the started activity
        // had finished.
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void benchmarkScreenAddsItsShotToTheSurvey() throws Exception {
        CreateBenchmarkActivity bm = menu(R.id.menu_create_benchmark, CreateBenchmarkActivity.class);
        fix(100, "FLOAT");
        assertFalse(bm.shootButton.isEnabled());
        // Only FIXED fixes enable shooting; the FLOAT fix just before left the button disabled.
        fix(100, "FIXED");
        assertTrue(bm.shootButton.isEnabled());
        bm.entryText.setText("BM1");
        bm.shootButton.performClick();
        // Samples are counted only after the click and the FLOAT fix at i = 4 is skipped, so nine
        // fixes give progress 8.
        for (int i = 0; i < 9; i++) {
            fix(100 + i, i == 4 ? "FLOAT" : "FIXED");
        }
        assertEquals(8, bm.progressDialog.getProgress());
        assertFalse(bm.shootButton.isEnabled());
        fix(109, "FIXED");
        fix(110, "FIXED");
        // The tenth sample ends the shot: kept altitudes 100–103 and 105–110 sum to 1051,
        // averaging 105.1, the benchmark's z.
        assertFalse(bm.progressDialog.isShowing());
        assertTrue(bm.isFinishing());
        back(bm);
        model.SensorSet added = (model.SensorSet) main.surveyTracker.project.benchmarks.get(0);
        assertEquals("BM1", added.name);
        assertEquals(105.1, added.local.z, 1e-9);
        ctl.destroy();
        // Destroying the activity saves the survey; the file starts with the benchmark count 1, a
        // tag line and the name.
        File saved = new File(main.mapProject.storageDir, "SurveyTrack-Benchmarks.txt");
        assertTrue(java.nio.file.Files.readString(saved.toPath()).startsWith("1\n<benchmark>\nBM1\n"));
    }

    @Test
    public void setElevationGradesTheShownMeasure() {
        Measure ms = new Measure();
        main.showMeasure(ms, 200);
        SetElevationActivity el = menu(R.id.menu_set_elevation, SetElevationActivity.class);
        fix(50, "FIXED");
        el.shootButton.performClick();
        // The fix before the click is not sampled; ten fixes at 50.0 to 50.9 sum to 504.5, giving
        // a mean of 50.45, shown with three decimals.
        for (int i = 0; i < 10; i++) {
            fix(50 + i / 10.0, "FIXED");
        }
        assertEquals("50.450", text(el.elevationText));
        // The screen stays open after the shot and allows another, so the result reaches main only
        // through back.
        assertFalse(el.shotInProgress || el.isFinishing());
        assertTrue(el.shootButton.isEnabled());
        back(el);
        assertTrue(ms.useCustomGrade);
        assertEquals(50.45, ms.customGrade, 1e-9);
    }

    @Test
    public void elevationOffsetPanelAppliesItsDifference() {
        DownloadState ds = panel(R.id.menu_elevation_offset);
        Activity host = ds.getActivity();
        // A FIXED fix enables the first shot only; apply stays disabled until both shots exist.
        fix(0, "FIXED");
        assertTrue(ds.firstShotButton.isEnabled() && !ds.applyButton.isEnabled());
        ds.firstShotButton.performClick();
        for (int i = 0; i < 5; i++) {
            fix(102.5, "FIXED");
        }
        assertEquals("102.50", text(ds.firstElevationText));
        assertFalse(ds.applyButton.isEnabled());
        ds.secondShotButton.performClick();
        for (int i = 0; i < 5; i++) {
            fix(100, "FIXED");
        }
        // Difference is first minus second: 102.50 − 100.00 = 2.50.
        assertEquals("2.50", text(ds.differenceText));
        assertTrue(ds.applyButton.isEnabled() && ds.saveDifferenceButton.isEnabled());
        ds.applyButton.performClick();
        idle();
        // Apply adds the difference to the alignment target at once.
        assertEquals(2.5, m.alignmentTarget.total, 1e-9);
        ds.saveDifferenceButton.performClick();
        idle();
        assertTrue(host.isFinishing() && !main.isFinishing());
        assertEquals(2.5, shadowOf(host).getResultIntent().getDoubleExtra("offset", 0), 1e-9);
        // Saving finishes only the host screen, returns 2.5 as the offset extra and resets the
        // panel to step 1 for a new measurement.
        assertTrue(ds.step == 1 && !ds.measured && !ds.closing);
        back(host);
        // The returned offset is added again on top of the applied one: 2.5 + 2.5 = 5.0.
        assertEquals(5.0, m.alignmentTarget.total, 1e-9);
    }

    @Test
    public void mapStringsKeepTrailingSpaces() {
        // Android strips unquoted trailing whitespace from string resources, so these assertions
        // check the space survives.
        assertEquals("Datasets: ", main.getString(R.string.datasets_progress));
        assertEquals("Loading: ", main.getString(R.string.project_dialog_loading));
    }

    @Test
    public void surveyKeepsOneTappedShotAndShotsFartherThanMinimum() throws Exception {
        // commit writes synchronously, so the tracker sees the 5-unit minimum distance before the
        // first fix.
        main.appSettings.preferences.edit().putBoolean(AppSettings.key("Use Minimum Collection Distance"), true)
                .putString(AppSettings.key("Minimum Collection Distance"), "5").commit();
        SmartDirtActivity app = SurveyTrackerTest.app(null, null);
        SurveyTracker t = app.surveyTracker;
        shadowOf(app).clickMenuItem(R.id.menu_survey_shot);
        fix(0, 0, 10, "FIXED");
        // In shot mode the first fix becomes one outline point.
        assertEquals(1, t.outlineLayer.points.items.size());
        fix(0, 10, 10, "FIXED");
        // A further fix while still in shot mode is not stored, so the count stays at one tapped
        // shot.
        assertEquals(1, t.shotCount);
        shadowOf(app).clickMenuItem(R.id.menu_survey_log);
        fix(0, 5, 10, "FIXED");
        fix(4.1, 3, 10, "FIXED");
        shadowOf(app).clickMenuItem(R.id.menu_survey_shot);
        fix(4.1, 3.1, 10, "FIXED");
        // After switching to log and back to shot, three shots are kept in total; the outline is
        // replaced by a three-point polyline whose second point has y 4.1, and the track holds two
        // fixes.
        assertEquals(3, t.shotCount);
        assertNull(t.outlineLayer.points);
        assertEquals(3, t.polyline.points.items.size());
        assertEquals(4.1, ((AlignResult) t.polyline.points.items.get(1)).y, 0);
        assertEquals(2, t.track.points.items.size());
        assertEquals(3, app.project.geometryVersion);
        assertFalse(t.recordNext || t.armed);
        assertEquals("RTK Fixed (3)", text(app.statusText));
        // The status shows fix type and shot count in opaque green for an RTK fixed solution.
        assertEquals(0xFF00FF00, app.statusText.getCurrentTextColor());
    }

    @Test
    public void infoViewsShowTheModel() {
        m.rodHeight = -0.25;
        m.design = new SiteModel.Surface("Design", "D");
        m.design.heights = new double[][] {{101}};
        m.design.cellSize = 100;
        m.existing = new SiteModel.Surface("Existing", "E");
        AlignResult bm = new AlignResult(15, 49, 0);
        bm.name = "BM1";
        m.selectedPoints.add(new Selection(bm));
        fix(100, "FIXED");
        // Z is the antenna altitude minus the rod height: 100 − (−0.25) = 100.25; the design
        // height 101 then gives fill 101 − 100.25 = 0.75.
        assertEquals("Z 100.25", text(find(R.id.rtk_shot_info, 0)));
        assertEquals("Fill 0.75", text(find(R.id.rtk_cut_fill, 0)));
        assertEquals("R- 0.25", text(find(R.id.rod_height, 0)));
        assertEquals("5.00", text(find(R.id.select_bm_info, 0)));
        assertEquals("BM1", text(find(R.id.point_info, 0)));
        // A selected point shows its name, and then northing from y and easting from x.
        assertEquals(" N 49.00 E 15.00 Z 0.00", text(find(R.id.point_info, 1)));
        assertEquals("Design / Existing", text(find(R.id.surface_info, 0)));
        assertEquals("N: 45.0E: 12.0", loc());
        assertEquals("BM1", text(find(R.id.point_line_label, 1)));
        assertEquals(View.GONE, find(R.id.point_line_label, 3).getVisibility());

        m.selectedPoints.clear();
        Polyline line = new Polyline();
        line.name = "L1";
        m.selectedLines.add(new Selection(line));
        m.alignmentMode = 1;
        // With a line selected, the point label is hidden and the line label shows its name.
        changed();
        assertEquals(View.GONE, find(R.id.point_line_label, 1).getVisibility());
        assertEquals("L1", text(find(R.id.point_line_label, 3)));
        assertEquals("N: 45.0E: 12.0", loc());
        // With the highway option on and an alignment present, the location rows switch from N/E
        // to station and offset.
        main.appSettings.preferences.edit().putBoolean(AppSettings.key("Highway Choices"), true).commit();
        m.alignment = new Alignment();
        m.alignment.startStation = 1000;
        m.alignment.vertices.add(new MapPoint(10, 44));
        m.alignment.vertices.add(new MapPoint(20, 44));
        changed();
        // Station 1002, the start station 1000 plus the distance along the line, is printed in
        // hundreds-plus-remainder form.
        assertEquals("Sta: 10+02.00Off: -1.0", loc());
        m.alignment.vertices.remove(1);
        // With only one vertex there is no segment to project onto, so station and offset are
        // blank.
        changed();
        assertEquals("Sta:  Off:  ", loc());
    }

    private void changed() {
        m.notifyChanged();
        idle();
    }

    private TextView find(int id, int child) {
        return (TextView) ((ViewGroup) main.findViewById(id)).getChildAt(child);
    }

    private String loc() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            s.append(text(find(R.id.current_loc_info, i)));
        }
        return s.toString();
    }

    @Test
    public void measureViewsAndSidePanel() {
        m.design = new SiteModel.Surface("Design", "D");
        m.existing = new SiteModel.Surface("Existing", "E");
        Measure ms = new Measure();
        ms.name = "Pad";
        ms.factor = 1.15;
        ms.quantities.length = 12.347;
        ms.quantities.cellArea = 1;
        // Depths are per cell with cell area 1: −80 is the fill side, scaled by the factor to 80 ×
        // 1.15 = 92.0, and the net 100 − 92 = 8 shows as Export.
        ms.quantities.depths = new double[] {100, -80};
        main.showMeasure(ms, 200);
        idle();
        MeasureEditView e = main.measureEditView;
        MeasureInfoView i = main.measureInfoView;
        assertEquals("Pad", text(e.nameField));
        assertEquals("Design vs Existing", text(e.surfaceText));
        // Length is shown to one decimal unless high precision is set, when 12.347 becomes 12.35.
        assertEquals("L 12.3 ft", text(e.lengthText));
        assertEquals("Fill 92.0 ft³", text(e.fillText));
        assertEquals("Export 8.0 ft³", text(e.netText));
        assertEquals("1.15", text(e.factorField));
        assertEquals("92.0 ft³", text(i.fillText));
        assertEquals(View.VISIBLE, i.editButton.getVisibility());
        assertEquals(View.INVISIBLE, i.surfaceButton.getVisibility());
        // At factor 1.5 the fill becomes 120, and 100 − 120 = −20 shows as Import 20.0; the edited
        // flag is cleared once the views refresh.
        e.factorField.setText("1.5");
        idle();
        assertEquals("1.5", text(e.factorField));
        assertEquals("Import 20.0 ft³", text(e.netText));
        assertFalse(e.factorEdited);

        View panel = main.findViewById(R.id.side_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel takes the height passed to showMeasure, is pinned to the bottom, and the main
        // content is laid out above it.
        assertEquals(200, panel.getLayoutParams().height);
        assertEquals(RelativeLayout.TRUE, rule(R.id.side_panel, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(R.id.side_panel, rule(R.id.main_content, RelativeLayout.ABOVE));
        assertEquals("1.00x", text(main.sidePanel.zoomController.zoomLabel));

        m.compareMode = true;
        m.compareSurfaces.add(m.design);
        m.compareSurfaces.add(m.existing);
        ms.quantities.highPrecision = true;
        main.showMeasure(ms, 200);
        idle();
        assertEquals(View.VISIBLE, i.surfaceButton.getVisibility());
        assertEquals("L 12.35 ft", text(i.lengthText));
        // A null measure hides the panel and removes the ABOVE rule, which then reads 0.
        main.showMeasure(null, 0);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.INVISIBLE, i.editButton.getVisibility());
        assertEquals("L --", text(e.lengthText));
        assertEquals(0, rule(R.id.main_content, RelativeLayout.ABOVE));
    }

    private int rule(int id, int verb) {
        return ((RelativeLayout.LayoutParams) main.findViewById(id).getLayoutParams()).getRules()[verb];
    }

    @Test
    public void alignmentScreenSolvesAndRebinds() throws Exception {
        m.selectedPoints.add(new Selection(new AlignResult(100, 200, 0)));
        m.selectedPoints.add(new Selection(new AlignResult(100, 210, 0)));
        // The alignment result makes main start the alignment screen with the two selected points,
        // 10 apart in y.
        shadowOf(main).callOnActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("Do Alignment", 1));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SmartDirtAlignmentActivity a = Robolectric.buildActivity(SmartDirtAlignmentActivity.class, started.intent)
                .setup().get();
        ProgressInfoView progress = a.findViewById(R.id.alignment_progress);
        assertTrue(a.nextButton.isEnabled());
        assertEquals("Aligning…", text(progress.label));
        fix(0, "FLOAT");
        assertFalse(a.startButton.isEnabled());
        assertEquals("FLOAT", text(a.fixText));
        fix(0, "FIXED");
        assertTrue(a.startButton.isEnabled());
        a.startButton.performClick();
        // Two FIXED shots, at latitude 45 and 45.001, are paired with the two selected points and
        // solved in the background.
        fix(45.001, 12, 0, "FIXED");
        a.startButton.performClick();
        // All three must hold: the target has changed, no task is running, and the progress label
        // is hidden.
        waitFor(() -> m.alignmentTarget.changed && a.taskTracker.current == null
                && progress.label.getVisibility() == View.INVISIBLE);
        a.nextButton.performClick();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertFalse(main.locationPending);
        // Latitude 45.0005 is halfway between the two shots, so it maps halfway between the
        // points, (100, 205), keeping the fix altitude 50 as z.
        fix(45.0005, 12, 50, "FIXED");
        assertEquals(100, m.position.x, 1e-6);
        assertEquals(205, m.position.y, 1e-6);
        assertEquals(50, m.position.z, 1e-9);
    }

    @Test
    public void devicePickerListsAndConnects() {
        DevicePickerFragment p = panel(R.id.menu_devices);
        Activity host = p.getActivity();
        idle();
        LocationDevice rover = new LocationDevice("R10", "r10", "bluetooth", false);
        LocationDevice base = new LocationDevice(null, "b20", "bluetooth", true);
        p.handler.obtainMessage(2, rover).sendToTarget();
        p.handler.obtainMessage(2, rover).sendToTarget();
        idle();
        assertEquals(2, p.devices.length);
        // Each found-device message updates the status text with the latest device.
        assertEquals("Found R10", text(p.statusText));
        p.deviceFilter = 2;
        p.handler.obtainMessage(2, base).sendToTarget();
        p.deviceFilter = 3;
        p.handler.obtainMessage(2, new LocationDevice("R12", "r12", "bluetooth", false)).sendToTarget();
        p.handler.obtainMessage(2, base).sendToTarget();
        idle();
        assertEquals(3, p.devices.length);
        // The base device has no name, so its address b20 is shown.
        assertEquals("Found b20", text(p.statusText));
        assertFalse(p.connectButton.isEnabled());
        ListView list = (ListView) ((ViewGroup) p.getView()).getChildAt(1);
        assertEquals(3, list.getAdapter().getCount());
        // Picking a list entry enables connect and blanks the status.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(p.connectButton.isEnabled());
        assertEquals(" ", text(p.statusText));
        p.connectButton.performClick();
        idle();
        assertTrue(host.isFinishing() && p.remainingSteps == 0);
        back(host);
        assertEquals(SmartDirtAlignmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        p.discovering = false;
        gps.discovering = true;
        // While the picker is not discovering but the location manager is, a new device cancels
        // the manager's discovery and is not added to the list.
        p.handler.obtainMessage(2, new LocationDevice("R13", "r13", "bluetooth", true)).sendToTarget();
        idle();
        assertFalse(gps.discovering);
        assertEquals(3, p.devices.length);
    }

    @Test
    public void progressTrackerAndZoomControls() throws Exception {
        ProgressInfoView v = main.progressView;
        AlignmentTask first = new AlignmentTask(main.taskTracker, "first");
        AlignmentTask second = new AlignmentTask(main.taskTracker, "second");
        main.taskTracker.register(first);
        main.taskTracker.register(second);
        idle();
        // Registered tasks are shown in order: the label names the first task until it completes,
        // then the second, and both views hide when none remain.
        assertEquals("first", text(v.label));
        assertEquals(View.VISIBLE, v.spinner.getVisibility());
        first.execute(m);
        waitFor(() -> "second".equals(text(v.label)));
        second.execute(m);
        waitFor(() -> v.label.getVisibility() == View.INVISIBLE && v.spinner.getVisibility() == View.INVISIBLE);

        ZoomController z = main.sidePanel.zoomController;
        View owner = main.findViewById(R.id.main_content);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // A touch on the main content shows the zoom controls.
        owner.dispatchTouchEvent(down);
        idle();
        assertEquals(View.VISIBLE, z.container.getVisibility());
        z.zoomInButton.performClick();
        idle();
        assertEquals("2.00x", text(z.zoomLabel));
        // After 2.9 s the fade has not started; one more second lets it start and end, leaving the
        // controls gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(z.fadeAnimation == null && z.container.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(z.fadeAnimation.hasEnded());
        assertEquals(View.GONE, z.container.getVisibility());
        z.enabled = false;
        // With zoom disabled the same touch no longer brings the controls back.
        owner.dispatchTouchEvent(down);
        idle();
        assertEquals(View.GONE, z.container.getVisibility());
    }

    @Test
    public void deferredJobsListAndServices() throws Exception {
        // main starts this service during setup; it must stop itself and clear its stop handler.
        AccessService service = Robolectric.buildService(AccessService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNull(service.stopHandler);
        DeferredOperationManager manager = DeferredOperationManager.instance;
        shadowOf(main).clickMenuItem(R.id.menu_access_jobs);
        idle();
        AccessServerFragment f = (AccessServerFragment) main.getFragmentManager().findFragmentById(R.id.main_content);
        DeferredJobAdapter list = f.adapter;
        // The upload job points at a file that does not exist, and message 1 refreshes the list
        // from the manager.
        manager.insertJob(new UploadJob(7, 1000, new File(tmp.getRoot(), "gone"), "job.upload", "/p", "gone"));
        f.handler.sendEmptyMessage(1);
        idle();
        assertEquals(1, list.getCount());
        Robolectric.buildService(DeferredJobService.class).create().get().onStartJob(null);
        // The job service processes the queue until the job is gone and the upload thread has
        // ended.
        waitFor(() -> list.getCount() == 0 && manager.uploadThread == null);
        f.handler.sendEmptyMessage(1);
        idle();
        assertEquals(0, list.getCount());

        DeferredJob a = new UploadJob(1, 1, tmp.getRoot(), "job.upload", "/", "a");
        DeferredJob b = new UploadJob(2, 2, tmp.getRoot(), "job.upload", "/", "b");
        list.add(a);
        list.add(b);
        a.status = 4;
        b.status = 3;
        // Message 0 refreshes one job's row; with these status values, a and b end up as a single
        // entry.
        list.handler.obtainMessage(0, a).sendToTarget();
        idle();
        assertEquals(1, list.getCount());
        // Under filter 2 only a stays listed, and after its status changes to 6 the list is empty.
        list.filter = 2;
        list.handler.obtainMessage(0, a).sendToTarget();
        list.handler.obtainMessage(0, b).sendToTarget();
        idle();
        assertSame(a, list.getItem(0));
        assertEquals(1, list.getCount());
        a.status = 6;
        list.handler.obtainMessage(0, a).sendToTarget();
        idle();
        assertEquals(0, list.getCount());
        // Message 2 opens a confirmation dialog.
        f.handler.sendEmptyMessage(2);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void entryDialogButtonsAndToast() {
        // Tapping the rod height opens the numeric entry dialog in feet.
        main.findViewById(R.id.rod_height).performClick();
        idle();
        assertEquals("Enter the rod height", enter("1.5", "ft"));
        assertEquals("Enter Value", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals(1.5, m.rodHeight, 0);
        assertEquals("R+ 1.50", text(find(R.id.rod_height, 0)));
        m.settings.metric = true;
        // After switching to metric, the elevation offset entry uses metres and sets the target
        // total directly.
        main.ask(SmartDirtActivity.EntryMode.ELEVATION_OFFSET);
        idle();
        assertEquals("Enter the elevation offset", enter("0.4", "m"));
        assertEquals(0.4, m.alignmentTarget.total, 0);

        AlertDialog d = new AlertDialog.Builder(main).setMessage("Discard?").show();
        WeakViewHandler buttons = new WeakViewHandler();
        buttons.viewRef = new WeakReference(d);
        DialogInterface[] clicked = new DialogInterface[1];
        // Message −2 calls the listener with the dialog held by viewRef; message 1 with the dialog
        // dismisses it.
        buttons.obtainMessage(-2, (DialogInterface.OnClickListener) (dialog, which) -> clicked[0] = dialog).sendToTarget();
        buttons.obtainMessage(1, d).sendToTarget();
        // A handler built with main shows a message's string as a toast.
        new WeakViewHandler(main, 23).obtainMessage(0, "Saved").sendToTarget();
        idle();
        assertSame(d, clicked[0]);
        assertFalse(d.isShowing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the open dialog, checks the unit label beside the entry field, types the value,
     * presses OK and returns the dialog's message.
     */
    private String enter(String value, String unit) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        FloatEntryDialog entry = (FloatEntryDialog) main.getFragmentManager().findFragmentByTag("FloatEntry Dialog");
        assertEquals(unit, text((TextView) ((ViewGroup) entry.field.getParent()).getChildAt(1)));
        entry.field.setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void collectedTargetIsLeftAlone() {
        ProcessFlightActivity flight = open(ProcessFlightActivity.class);
        WeakViewHandler[] handlers = {flight.handler, main.handler, main.locationHandler, main.sidePanel.handler,
                main.progressView.handler, main.taskTracker.handler, main.sidePanel.zoomController.handler,
                main.measureInfoView.handler, new DeferredJobAdapter(main).handler, new WeakViewHandler(main, 23)};
        for (WeakViewHandler h : handlers) {
            // Clearing the reference acts as if the target had been garbage collected; the
            // messages below, both dispatched directly and posted, must then do nothing.
            h.viewRef.clear();
            Message msg = h.obtainMessage(30, 1, 200);
            msg.getData().putInt("msg code", 2);
            h.dispatchMessage(msg);
            h.obtainMessage(4, 1, 200).sendToTarget();
        }
        idle();
        // None of the handlers acted: no entry dialog, no side panel, no spinner, no zoom controls
        // and no toast.
        assertNull(main.getFragmentManager().findFragmentByTag("FloatEntry Dialog"));
        assertEquals(View.GONE, main.findViewById(R.id.side_panel).getVisibility());
        assertEquals(View.INVISIBLE, main.progressView.spinner.getVisibility());
        assertEquals(View.GONE, main.sidePanel.zoomController.container.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }
}
