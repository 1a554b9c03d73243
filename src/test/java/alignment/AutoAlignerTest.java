/*
 * Checks the auto aligner and AlignmentTarget with two benchmark sensor sets placed 100 m apart in
 * longitude at latitude 45, comparing against known shifts and residuals. The shared
 * LocationManager singleton gets a test receiver before each test and is cleared after, so the
 * provider and listeners do not leak between tests. The last test drives the whole app: it loads
 * benchmark text, connects a receiver through the device picker, and checks the alignment and the
 * logs for inputs that must be skipped.
 */
package alignment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import app.survey.SurveyTrackerTest;
import com.dratalia.geometry.GeometryException;
import com.dratalia.location.LocationDevice;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.PanelActivity;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import device.DevicePickerFragment;
import geometry.AlignResult;
import model.AlignmentTarget;
import model.SensorSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AutoAlignerTest {
    /**
     * Degrees of longitude spanning 100 m at latitude 45 on a sphere of radius 6378137 m: 100 / (R
     * cos 45°) radians, about 0.00127 degrees.
     */
    static final double EAST = Math.toDegrees(100 / (6378137.0 * Math.cos(Math.toRadians(45))));
    final LocationManager gps = LocationManager.GetInstance();
    final LocationDevice receiver = new LocationDevice("R", "r1", "gps", true);

    @Before public void setUp() { gps.currentProvider = receiver; }

    @After public void tearDown() { gps.currentProvider = null; gps.listeners.clear(); }

    /**
     * Builds a complete benchmark at latitude 45. Its local z is alt minus 90, so alt 100 gives 10
     * and alt 102 gives 12, and its offset is (10, offsetY, 1).
     */
    static SensorSet bm(int index, double lon, double alt, double localY, double offsetY) {
        SensorSet s = new SensorSet();
        s.index = index;
        s.hasPosition = s.valid = s.complete = true;
        s.position.set(45, lon, alt);
        s.local = new AlignResult(500, localY, 10 + alt - 100);
        s.offset = new AlignResult(10, offsetY, 1);
        return s;
    }

    static Location base(double lon) {
        Location l = new Location("base");
        l.setLatitude(45);
        l.setLongitude(lon);
        l.setAltitude(100);
        return l;
    }

    @Test
    public void preparesAndAlignsInBothLockModes() throws Exception {
        // s2 is 100 m east of s1, 2 m higher, and 110 larger in local y.
        SensorSet s1 = bm(0, -75, 100, 500, 0), s2 = bm(1, -75 + EAST, 102, 610, 100);
        AlignmentTarget prepared = new AlignmentTarget();
        AutoAligner aligner = SurveyTrackerTest.app(null, null).autoAligner;
        aligner.prepare(prepared, s1, s2, true);
        assertTrue(prepared.enabled && prepared.isReady());
        // After prepare, the aligner is expected in mode 3 with sin 1 and a y shift of 505, and
        // aligning the prepared target must keep that shift.
        assertEquals(3, aligner.mode);
        assertEquals(1, prepared.sin, 1e-9);
        assertEquals(505, prepared.shiftY, 1e-6);
        aligner.align(prepared, gps, s1, s2, true, true);
        assertEquals(505, prepared.shiftY, 1e-6);

        AlignmentTarget t = new AlignmentTarget();
        // A pending target aligned from scratch takes the first benchmark's local x, y and z (500,
        // 500 and 10) and is no longer pending.
        t.pending = true;
        aligner.align(t, gps, s1, s2, true, true);
        assertFalse(t.pending);
        assertEquals(500, t.shiftX, 1e-6);
        assertEquals(500, t.shiftY, 1e-6);
        assertEquals(10, t.shiftZ, 1e-9);

        // The base is placed 100 m west of s1; with the last flag false, the origin's y is the
        // base longitude and the y shift drops to 400.
        receiver.baseLocation = base(-75 - EAST);
        t = new AlignmentTarget();
        aligner.align(t, gps, s1, s2, true, false);
        assertEquals(-75 - EAST, t.origin.y, 0);
        assertEquals(400, t.shiftY, 1e-6);

        t = new AlignmentTarget();
        // With offsets present, the x shift is 490, which is the first offset's x of 10 less than
        // before, and the target keeps its own copy of the start sensors.
        s1.hasOffset = s2.hasOffset = true;
        aligner.align(t, gps, s1, s2, true, true);
        assertEquals(1, t.cos, 1e-9);
        assertEquals(490, t.shiftX, 1e-6);
        assertEquals(500, t.shiftY, 1e-6);
        assertNotSame(s1, t.startSensors);
        assertFalse(t.pending);
    }

    @Test
    public void alignComputesResidualsAndRejectsBadInput() throws Exception {
        SensorSet s1 = bm(0, -75, 100, 500, 0), s2 = bm(1, -75 + EAST, 102, 610, 100);
        AlignmentTarget t = new AlignmentTarget();
        AlignResult residual = new AlignResult();
        // Residual y depends on the flag and index: 10 for true with index 0, 5 for false, and -10
        // for index 1; the z residual is 0.
        t.align(true, 0, s1, s2, residual);
        assertEquals(10, residual.y, 1e-6);
        assertEquals(0, residual.z, 1e-9);
        t.align(false, 0, s1, s2, residual);
        assertEquals(5, residual.y, 1e-6);
        t.align(true, 1, s1, s2, residual);
        assertEquals(-10, residual.y, 1e-6);
        // Each bad second benchmark must throw: one at the same position as s1, one without local
        // site coordinates, and one with no position at all.
        SensorSet same = bm(1, -75, 100, 610, 0), noSite = bm(1, -75 + EAST, 102, 610, 0), noPos = new SensorSet();
        noSite.local = null;
        for (SensorSet bad : new SensorSet[] {same, noSite, noPos}) {
            try {
                t.align(true, 0, s1, bad, residual);
                fail();
            } catch (GeometryException expected) {
            }
        }
    }

    /**
     * Builds benchmark record text: the name, an LLA line at latitude 45, then the site block; an
     * empty site leaves the benchmark without site coordinates.
     */
    static String bm(String name, double lon, double alt, String site) {
        return "<benchmark>\n" + name + "\n\n<LLA>\n<45.0 " + lon + " " + alt + ">\n" + site + "</benchmark>\n";
    }

    @Test
    public void theAppAlignsTheSiteOnceAReceiverIsConnectedAndSkipsTooFewOrIncomplete() throws Exception {
        String one = bm("A", -75, 100, "<XYZ>\n<500.0 500.0 10.0>\n"), two = bm("B", -75 + EAST, 102, "<XYZ>\n<500.0 610.0 12.0>\n");
        // With no receiver at start, the loaded project waits pending and unaligned.
        gps.currentProvider = null;
        SmartDirtActivity main = SurveyTrackerTest.app(null, "1\n" + one + two);
        AlignmentTarget t = main.surveyTracker.project.target;
        assertTrue(t.pending && !t.aligned);
        // The devices menu starts the panel for a result. The picker's second child is the device
        // list, whose first entry is chosen and connected, and the result is handed back to main
        // so the pending alignment runs.
        shadowOf(main).clickMenuItem(R.id.menu_devices);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        PanelActivity host = Robolectric.buildActivity(PanelActivity.class, opened).setup().get();
        DevicePickerFragment picker = (DevicePickerFragment) host.getFragmentManager().findFragmentByTag(PanelActivity.FRAGMENT);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((ViewGroup) picker.getView()).getChildAt(1)).performItemClick(null, 0, 0);
        picker.connectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(opened, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        assertTrue(t.isReady() && !t.pending);
        assertEquals(500, t.shiftX, 1e-6);
        assertEquals(505, t.shiftY, 1e-6);
        assertEquals(10, t.shiftZ, 1e-9);

        gps.currentProvider = receiver;
        // The skipped cases are a single benchmark, a second benchmark without a site, and a base
        // at the first benchmark's longitude; each leaves the target unaligned and logs the
        // messages checked below.
        assertFalse(SurveyTrackerTest.app(null, "1\n" + one).surveyTracker.project.target.aligned);
        t = SurveyTrackerTest.app(null, "1\n" + one + bm("B", -75 + EAST, 102, "")).surveyTracker.project.target;
        assertTrue(t.pending && !t.aligned);
        receiver.baseLocation = base(-75);
        t = SurveyTrackerTest.app(null, "1\n" + one + two).surveyTracker.project.target;
        assertTrue(t.pending && !t.aligned);
        assertTrue(ShadowLog.getLogsForTag("Alignment").toString().contains("Fewer than two benchmarks"));
        String logs = ShadowLog.getLogsForTag("i1.a").toString();
        assertTrue(logs.contains("Benchmark without site coordinates"));
        assertTrue(logs.contains("instrument recovery - insufficient BM data"));
    }
}
