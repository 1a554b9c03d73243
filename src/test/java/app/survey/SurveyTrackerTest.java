/*
 * Tests SurveyTracker through a real SmartDirtActivity. app() writes survey track and benchmark
 * text files into the project folder, calls initialize(), and idles the main looper until the
 * survey is loaded. The main test follows a survey's whole life: parsing points into fixed, float
 * and dgps islands, queuing GPS fixes only while logging is on, and turning a queued fix into a
 * shot from the menu. It then undoes points one at a time and checks that destroying the activity
 * saves both files. tearDown clears the shared LocationManager's listeners and provider, since
 * that singleton outlives each test.
 */
package app.survey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import geometry.AlignResult;
import java.io.File;
import java.nio.file.Files;
import model.SensorSet;
import model.TimedPoint;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyTrackerTest {
    final LocationManager gps = LocationManager.GetInstance();

    @After public void tearDown() { gps.listeners.clear(); gps.currentProvider = null; }

    /**
     * A location the way the receiver reports it, with the fix type under "FixType" in the extras.
     * Longitude and altitude stay at -75 and 9, so only latitude and time vary.
     */
    static Location fix(String kind, double lat, long time) {
        Location l = new Location("rtk");
        Bundle b = new Bundle();
        b.putString("FixType", kind);
        l.setExtras(b);
        l.setLatitude(lat);
        l.setLongitude(-75);
        l.setAltitude(9);
        l.setTime(time);
        return l;
    }

    /** The last app built by app(), to destroy it. */
    public static ActivityController<SmartDirtActivity> controller;

    static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

    /** The app after initialize() with these survey files (null: none) in its project's folder, once the survey is loaded. */
    public static SmartDirtActivity app(String tracks, String benchmarks) throws Exception {
        // The controller is kept so a test can later destroy the activity, which triggers the
        // save.
        SmartDirtActivity main = (controller = Robolectric.buildActivity(SmartDirtActivity.class).create()).get();
        File dir = new File(main.getFilesDir(), "project");
        dir.mkdirs();
        if (tracks != null) Files.write(new File(dir, "SurveyTrack-Tracks.txt").toPath(), tracks.getBytes());
        if (benchmarks != null) Files.write(new File(dir, "SurveyTrack-Benchmarks.txt").toPath(), benchmarks.getBytes());
        main.initialize();
        // The survey appears only after posted work runs, so this polls up to 500 times, sleeping
        // 10 ms and idling the looper each time.
        for (int i = 0; i < 500 && main.surveyTracker.survey == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    @Test
    public void loadsQueuesFixesUndoesAndSaves() throws Exception {
        // "BM+1" is read back as "BM 1", and the second benchmark has an empty body. The file must
        // come back byte for byte after saving.
        String bms = "1\n<benchmark>\nBM+1\n1700000000000\n<LLA>\n<45.0 -75.0 100.0>\n<XYZ>\n<500.0 510.0 10.0>\n</benchmark>\n"
                + "<benchmark>\nBM2\n\n</benchmark>\n";
        // One Fixed block with a three-point track and a lone point, and one Float block with one
        // point, for four features in all.
        SmartDirtActivity main = app("1\n<Fixed>\n<track>\n<0.0 0.0 10.0>\n<3.0 4.0 10.0>\n"
                + "<6.0 8.0 10.0>\n</track>\n<20.0 20.0 11.0>\n</Fixed>\n<Float>\n<30.0 30.0 12.0>\n</Float>\n", bms);
        SurveyTracker t = main.surveyTracker;
        File dir = t.project.folder;
        assertEquals("Survey1", t.survey.name);
        assertSame(t.survey, t.project.surveyLayer.datasetAt(4));
        assertEquals(4, t.survey.features.size());
        assertEquals(3, t.fixedIsland.tracks.trackAt(0).points.size());
        // The lone fixed point is the fixed island's first point, not the track.
        assertEquals(11.0, ((AlignResult) t.fixedIsland.points.get(0)).z, 0);
        assertEquals(1, t.floatIsland.points.size());
        assertTrue(t.dgpsIsland.points.isEmpty());
        SensorSet bm1 = (SensorSet) t.project.benchmarks.get(0);
        assertEquals("BM 1", bm1.name);
        assertEquals(45.0, bm1.position.x, 0);
        assertEquals(510.0, bm1.local.y, 0);
        assertTrue(t.project.target.pending && t.hasTracks && t.project.saveBenchmarks);
        assertNotNull(t.project.layers.findLayer(t.survey));

        // Logging is still off, so this fix is not queued.
        gps.onLocationChanged(fix("FIXED", 45, 1));
        assertTrue(t.pendingFixes.isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_survey_log);
        // With logging on, the FLOAT fix is ignored and only the FIXED one is queued, keeping its
        // time, its latitude as y and its altitude as z.
        gps.onLocationChanged(fix("FLOAT", 45, 3));
        gps.onLocationChanged(fix("FIXED", 46, 4));
        assertSame(main.project.position, t.project.current);
        assertEquals(1, t.pendingFixes.size());
        TimedPoint p = (TimedPoint) t.pendingFixes.get(0);
        assertEquals(4, p.time);
        assertEquals(46.0, p.y, 1e-9);
        assertEquals(9.0, p.z, 0);
        // A shot moves the queued fix into the fixed island as lastShot, and the status text shows
        // the count.
        shadowOf(main).clickMenuItem(R.id.menu_survey_shot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.pendingFixes.isEmpty());
        assertSame(p, t.lastShot);
        assertEquals(1, t.shotCount);
        assertEquals("RTK Fixed (1)", main.statusText.getText().toString());

        // Each undo removes the newest point: first the shot, then the float point (the float
        // island's points become null once empty), then the lone fixed point, then the track's
        // last point.
        t.undoLastPoint();
        assertFalse(t.fixedIsland.points.items.contains(p));
        assertEquals(1, t.floatIsland.points.size());
        t.undoLastPoint();
        assertNull(t.floatIsland.points);
        t.undoLastPoint();
        assertNull(t.fixedIsland.points);
        t.undoLastPoint();
        assertEquals(2, t.fixedIsland.tracks.trackAt(0).points.size());
        assertEquals(2, t.points.size());
        // The shot is requested before any fix is queued, so the next FIXED fix, at latitude 47,
        // becomes the point, as the saved file shows.
        shadowOf(main).clickMenuItem(R.id.menu_survey_shot);
        gps.onLocationChanged(fix("FIXED", 47, 5));
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // After destroy, fixes are no longer queued.
        gps.onLocationChanged(fix("FIXED", 45, 6));
        assertTrue(t.pendingFixes.isEmpty());
        // Points are saved as longitude, latitude, altitude, and the Float block is absent because
        // its island was emptied.
        assertEquals("1\n<Fixed>\n<track>\n<0.0 0.0 10.0>\n<3.0 4.0 10.0>\n</track>\n<-75.0 47.0 9.0>\n</Fixed>\n",
                read(new File(dir, "SurveyTrack-Tracks.txt")));
        assertEquals(bms, read(new File(dir, "SurveyTrack-Benchmarks.txt")));
    }

    @Test
    public void undoWithLogEntryThenIslandsMadeForMissingKinds() throws Exception {
        SurveyTracker t = app("1\n<Fixed>\n<20.0 20.0 11.0>\n</Fixed>\n", null).surveyTracker;
        // Even with an entry in the track log, undo removes the fixed point.
        t.trackLog.entries.add(new Object());
        t.undoLastPoint();
        assertNull(t.fixedIsland.points);
        Object floatIsland = t.floatIsland;
        t.survey.features.remove(t.floatPoint);
        // The float point was removed from the features, so initIslands builds a new float island
        // and leaves no island active.
        SurveyTracker.initIslands(t, null, null);
        assertNotSame(floatIsland, t.floatIsland);
        assertNull(t.activeIsland);
    }
}
