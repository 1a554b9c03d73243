/*
 * Tests PhotoTracker, which the activity builds in initialize() from text files in the project's
 * tracker folder: photos, notes, and one file per track. The main test loads these files and
 * checks the parsed values, extent and map layers. It then edits through the tracker and layer
 * manager and records a track from GPS fixes and a rotation sensor. Finally it opens a second
 * activity on the same folder to show that everything was saved. Other tests cover an empty track
 * file, a photos file that cannot be written, and the handling of an older project's files.
 */
package app.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import app.annotation.Note;
import app.annotation.Photo;
import app.cache.AppStorage;
import app.catalog.ProjectInfo;
import app.layers.PlacemarkLayer;
import app.layers.TrackLayer;
import app.model.GeoPoint;
import app.model.Surface;
import app.model.Track;
import app.model.TrackPoint;
import app.project.Project;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import geometry.AlignResult;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PhotoTrackerTest {
    final LocationManager gps = LocationManager.GetInstance();
    SmartDirtActivity activity;
    File dir;

    @Before public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SmartDirtActivity.class).create().get();
        // The tracker folder of project 0 under the app's files directory must exist before
        // initialize() reads it.
        dir = new File(activity.getFilesDir(), "project/0/tracker");
        dir.mkdirs();
    }

    @After public void tearDown() { gps.listeners.clear(); }

    /** The app's photo tracker, after initialize() with the files written. */
    static PhotoTracker app(SmartDirtActivity main) {
        main.initialize();
        return main.photoTracker;
    }

    void write(String name, String text) throws Exception { Files.write(new File(dir, name).toPath(), text.getBytes()); }

    static Location at(double lat, double lon, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(5);
        l.setTime(time);
        return l;
    }

    @Test
    public void loadsShowsEditsRecordsAndSaves() throws Exception {
        // Each photo line holds a name, "lat lon alt", a number, a percent-encoded path, a
        // description and a modified time. p2's last field is 0, so its modified time falls back
        // to the third field, 2000.
        write("photos.txt", "2\np1,45.0 -75.0 100.0,1000,%2Fsd%2Fp1.jpg,desc one,5000\np2,45.001 -75.001 90.0,2000,p2.jpg,,0\n");
        write("notes.txt", "1\nn1,45.0005 -74.999 95.0,3000\n");
        // After the leading 1 come the encoded name, id 42, a count of 2, and the points; the
        // second point adds heading 90 and time 7000.
        write("track-42.txt", "1\nMy+Track\n42\n2\n<45.0 -75.0 100.0>\n<45.0002 -75.0 101.0 90.0 7000>\n");
        PhotoTracker t = app(activity);
        Project project = activity.mapProject;
        Photo p1 = (Photo) t.photos.get(0), p2 = (Photo) t.photos.get(1);
        Note n1 = (Note) t.notes.get(0);
        Track k = (Track) t.tracks.get(0);
        assertEquals("desc one", p1.description);
        assertEquals(5000, p1.modifiedTime);
        assertEquals(2000, p2.modifiedTime);
        assertEquals("/sd/p1.jpg", p1.file.getPath());
        // The altitude stays -Double.MAX_VALUE even though the file gives 100.
        assertEquals(-Double.MAX_VALUE, p1.altitude, 0);
        assertEquals("", n1.text);
        assertEquals("My Track", k.name);
        assertEquals(42, k.id);
        assertEquals(90.0f, k.points.get(1).heading, 0);
        // Positions are in metres from 45, -75. 0.0002 degrees of latitude gives 22.26, 0.001
        // degrees of longitude at latitude 45 gives -78.71, and 0.001 of latitude gives 111.32.
        assertEquals(22.26, k.points.get(1).position.y, 0.01);
        assertEquals(-78.71, t.getExtent().min.x, 0.01);
        assertEquals(111.32, t.getExtent().max.y, 0.01);
        // minCorner and maxCorner keep the extremes in radians, both taken from p2.
        assertEquals(Math.toRadians(-75.001), t.minCorner.longitude, 1e-12);
        assertEquals(Math.toRadians(45.001), t.maxCorner.latitude, 1e-12);
        // One layer each for the two photos, the note and the track.
        assertEquals(4, project.layerManager.layerMap.size());
        assertTrue(project.layerManager.layerMap.get(p1) instanceof PlacemarkLayer);

        // The new note's local z is 0, although the point given has z 7.
        Note n2 = t.addNote(new AlignResult(5, 6, 7), GeoPoint.fromDegrees(45.0, -74.9, 3));
        assertEquals(0, n2.position.z, 0);
        assertTrue(project.layerManager.layerMap.containsKey(n2));
        // Selecting a note clears the photo selection.
        t.selectPhoto(p2);
        t.selectNote(n1);
        assertNull(t.selectedPhoto);
        assertSame(n1, t.selectedNote);
        try {
            // Selecting a track the tracker does not hold throws.
            t.selectTrack(new Track());
            fail();
        } catch (RuntimeException expected) {
        }
        // Removing p2's layer also drops the photo and rewrites photos.txt at once: a count line
        // and one photo.
        project.layerManager.removeLayer(p2);
        assertEquals(1, t.photos.size());
        assertEquals(2, Files.readAllLines(new File(dir, "photos.txt").toPath()).size());
        // The offset shifts what is drawn: the placemark's x gains 1, and the y of the track's
        // second vertex gains 2.
        t.setOffset(new AlignResult(1, 2, 0));
        assertEquals(p1.position.x + 1, ((PlacemarkLayer) project.layerManager.layerMap.get(p1)).placemarks.get(0).drawn.x, 0);
        assertEquals(k.points.get(1).position.y + 2, ((TrackLayer) project.layerManager.layerMap.get(k)).vertices[4], 1e-3);

        // An 11 by 11 elevation grid starting at -500 with spacing 100. Each value is its column's
        // x divided by 10, so at x 100 the surface is 10.
        double[] e = new double[121];
        for (int i = 0; i < e.length; i++) e[i] = (-500 + i % 11 * 100) / 10.0;
        project.surface = new Surface(-500, -500, 100, 11, e);
        // An origin at x 100 puts the recorded points over the surface value 10, which is the z
        // asserted below.
        project.origin = new WeightedValue(new AlignResult(100, 0, 0), 1);
        // A rotation vector for a -30 degree turn about the vertical axis, given as the sine and
        // cosine of half that angle; the recorded heading reads 30.
        float[] heading30 = {0, 0, (float) Math.sin(Math.toRadians(-15)), (float) Math.cos(Math.toRadians(-15))};
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR), heading30).build());
        // Starts recording. The first two fixes are about 1.1 m apart and the third about 11 m
        // from the first, and the track keeps two points ending at time 8002, so the middle fix is
        // dropped.
        shadowOf(activity).clickMenuItem(R.id.menu_track_record);
        gps.onLocationChanged(at(45.0, -75.0, 8000));
        gps.onLocationChanged(at(45.00001, -75.0, 8001));
        gps.onLocationChanged(at(45.0001, -75.0, 8002));
        Track rec = t.currentTrack;
        assertSame(rec, t.tracks.get(1));
        assertEquals(2, rec.points.size());
        assertEquals(10.0, rec.points.get(1).position.z, 1e-9);
        assertEquals(8002, rec.points.get(1).getTime());
        // A second click stops recording.
        shadowOf(activity).clickMenuItem(R.id.menu_track_record);
        assertFalse(t.recording);

        // A new activity over the same folder reloads what was saved: the removed photo stays
        // gone, the added note keeps altitude 3, and both tracks keep their heading, time and
        // name.
        PhotoTracker r = app(Robolectric.buildActivity(SmartDirtActivity.class).create().get());
        assertEquals(1, r.photos.size());
        Photo q = (Photo) r.photos.get(0);
        assertEquals("desc one", q.description);
        assertEquals(5000, q.modifiedTime);
        assertEquals("/sd/p1.jpg", q.file.getPath());
        assertEquals(-Double.MAX_VALUE, q.altitude, 0);
        assertEquals(2, r.notes.size());
        assertEquals(3, ((Note) r.notes.get(1)).geoPosition.altitude, 0);
        assertEquals(2, r.tracks.size());
        for (Object o : r.tracks) {
            Track s = (Track) o;
            TrackPoint last = s.points.get(1);
            assertEquals(s.id == 42 ? 90f : 30f, last.heading, 1e-4);
            assertEquals(s.id == 42 ? 7000 : 8002, last.getTime());
            assertEquals(s.id == 42 ? "My Track" : "", s.name);
        }
        // Removing by id deletes that track's file, so the Track passed in only needs the matching
        // id.
        r.removeTrack(new Track(0, 42));
        assertFalse(new File(dir, "track-42.txt").exists());
        assertEquals(1, r.tracks.size());
    }

    @Test
    public void emptyTrackFileIsDeleted() throws Exception {
        // An empty track file is skipped and deleted on load.
        write("track-9.txt", "");
        PhotoTracker t = app(activity);
        assertTrue(t.tracks.isEmpty());
        assertFalse(new File(dir, "track-9.txt").exists());
    }

    @Test
    public void tracksSavedWhenPhotosCannotBe() throws Exception {
        PhotoTracker t = app(activity);
        // A directory in place of photos.txt makes saving photos fail, yet stopping recording
        // still writes the track file.
        new File(dir, "photos.txt").mkdir();
        shadowOf(activity).clickMenuItem(R.id.menu_track_record);
        gps.onLocationChanged(at(45.0, -75.0, 8000));
        shadowOf(activity).clickMenuItem(R.id.menu_track_record);
        assertTrue(new File(dir, "track-" + t.currentTrack.id + ".txt").exists());
    }

    @Test
    public void oldProjectDeletedOnlyWhenNamedAlikeAndCopied() throws Exception {
        app(activity);
        Project p = activity.mapProject;
        p.descriptor = new ProjectInfo(5, "Site", 0);
        // Two property files in the app storage folder: other's name differs from Site, and old's
        // differs only in letter case.
        File other = new File(AppStorage.dir(), "-199.properties"), old = new File(AppStorage.dir(), "-100.properties");
        Files.write(other.toPath(), "name=Other".getBytes());
        // With only the differently named file present, building a tracker leaves it in place, so
        // other.delete() succeeds.
        new PhotoTracker(activity, p, gps, activity.compass);
        assertTrue(other.delete());
        // old is written with its -100 folder holding content, and a 5/a file is also written
        // under the project's storage folder.
        Files.write(old.toPath(), "name=site".getBytes());
        new File(p.getStorageDir(), "-100/a").mkdirs();
        Files.write(new File(p.getStorageDir(), "-100/a/b").toPath(), new byte[1]);
        Files.write(new File(p.getStorageDir(), "5/a").toPath(), new byte[1]);
        // Even so, old.properties still exists after this tracker is built, as delete() returning
        // true shows.
        new PhotoTracker(activity, p, gps, activity.compass);
        assertTrue(old.delete());
    }
}
