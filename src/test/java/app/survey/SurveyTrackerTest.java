package app.survey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alignment.Alignment;
import alignment.AlignmentView;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import app.transform.JobRequestBuilder;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.SmartDirtActivity;
import geometry.AlignResult;
import java.io.File;
import java.nio.file.Files;
import model.SensorSet;
import model.TimedPoint;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyTrackerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final LocationManager gps = LocationManager.GetInstance();

    @After public void tearDown() { gps.listeners.clear(); }

    static Location fix(String kind, long time) {
        Location l = new Location("rtk");
        Bundle b = new Bundle();
        b.putString("FixType", kind);
        l.setExtras(b);
        l.setTime(time);
        return l;
    }

    static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

    @Test
    public void loadsQueuesFixesUndoesAndSaves() throws Exception {
        File dir = tmp.newFolder("site");
        String bms = "1\n<benchmark>\nBM+1\n1700000000000\n<LLA>\n<45.0 -75.0 100.0>\n</benchmark>\n<benchmark>\nBM2\n\n</benchmark>\n";
        Files.write(new File(dir, "SurveyTrack-Tracks.txt").toPath(), ("1\n<Fixed>\n<track>\n<0.0 0.0 10.0>\n<3.0 4.0 10.0>\n"
                + "<6.0 8.0 10.0>\n</track>\n<20.0 20.0 11.0>\n</Fixed>\n<Float>\n<30.0 30.0 12.0>\n</Float>\n").getBytes());
        Files.write(new File(dir, "SurveyTrack-Benchmarks.txt").toPath(), bms.getBytes());
        SmartDirtActivity activity = Robolectric.buildActivity(SmartDirtActivity.class).setup().get();
        Alignment site = new Alignment(dir);
        site.units = 2.0;
        SurveyTracker t = new SurveyTracker(site, gps, new AlignmentView(), new JobRequestBuilder(), activity);
        for (int i = 0; i < 500 && t.survey == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Survey1", t.survey.name);
        assertSame(t.survey, site.surveyLayer.datasetAt(4));
        assertEquals(4, t.survey.features.size());
        assertEquals(3, t.fixedIsland.tracks.trackAt(0).points.size());
        assertEquals(5.5, ((AlignResult) t.fixedIsland.points.get(0)).z, 0);
        assertEquals(1, t.floatIsland.points.size());
        assertTrue(t.dgpsIsland.points.isEmpty());
        assertEquals("BM 1", ((SensorSet) site.benchmarks.get(0)).name);
        assertEquals(45.0, ((SensorSet) site.benchmarks.get(0)).position.x, 0);
        assertTrue(site.target.pending && t.hasTracks && site.saveBenchmarks);
        assertNotNull(site.layers.findLayer(t.survey));

        gps.onLocationChanged(fix("FIXED", 1));
        assertTrue(t.pendingFixes.isEmpty());
        t.logging = true;
        gps.onLocationChanged(fix("FIXED", 2));
        assertTrue(t.pendingFixes.isEmpty());
        site.current = new AlignResult(7, 8, 9);
        gps.onLocationChanged(fix("FLOAT", 3));
        gps.onLocationChanged(fix("FIXED", 4));
        assertEquals(1, t.pendingFixes.size());
        TimedPoint p = (TimedPoint) t.pendingFixes.get(0);
        assertEquals(4, p.time);
        assertEquals(9.0, p.z, 0);
        t.recordNext = true;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.pendingFixes.isEmpty());
        assertSame(p, t.lastShot);
        assertEquals(1, t.shotCount);
        assertEquals("RTK Fixed (1)", activity.statusText.getText().toString());

        t.undoLastPoint();
        assertNull(t.floatIsland.points);
        t.undoLastPoint();
        assertNull(t.fixedIsland.points);
        t.undoLastPoint();
        assertEquals(2, t.fixedIsland.tracks.trackAt(0).points.size());
        assertEquals(2, t.points.size());
        t.onExit();
        gps.onLocationChanged(fix("FIXED", 5));
        assertTrue(t.pendingFixes.isEmpty());
        assertEquals("1\n<Fixed>\n<track>\n<0.0 0.0 10.0>\n<3.0 4.0 10.0>\n</track>\n</Fixed>\n",
                read(new File(dir, "SurveyTrack-Tracks.txt")));
        assertEquals(bms, read(new File(dir, "SurveyTrack-Benchmarks.txt")));
    }
}
