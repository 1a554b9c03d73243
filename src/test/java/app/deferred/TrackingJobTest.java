/*
 * Runs each tracking job type against a local access server and checks what the job writes there.
 * Every test starts from a fresh server and logged-in connection built in setUp. The job helper
 * writes the content to a temporary file and builds the job through JobFactory, so the tests go
 * through the same route the app uses. The tests then inspect the server's vehicles, trackers, GPS
 * stats, e-mails and track stats. The shared field time is the job's timestamp, and a test may
 * move it forward before building the next job.
 */
package app.deferred;

import static org.junit.Assert.*;

import access.AccessConnection;
import app.device.DeviceInfo;
import app.factory.JobFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {
    /**
     * Each test gets a new folder, which holds both the server's storage and the job content
     * files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccessServer server;
    AccessConnection connection;
    /**
     * Job timestamp in milliseconds, passed to every job that job() builds.
     */
    long time = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // The property is set before the server and connection are built and cleared in tearDown,
        // so it never leaks into other test classes.
        System.setProperty("smartdirt.standin", "localhost");
        server = new AccessServer(tmp.newFolder());
        // The server accepts token "tok" as user alice, so the login below succeeds only because
        // the token is set first.
        server.tokens.put("tok", "alice");
        server.start(34015);
        connection = new AccessConnection(34015, "test", "primary.uploads.example");
        connection.open();
        connection.token = "tok";
        connection.login("alice", null);
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
        server.stop();
        System.clearProperty("smartdirt.standin");
    }

    /**
     * The type index picks an entry of JobFactory.TRACKING_TYPES, so 0 to 6 here are positions in
     * that array, not type codes. An empty content string still creates an empty file, so every
     * job always has a file.
     */
    DeferredJob job(int type, String arg1, String arg2, String arg3, String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes());
        return JobFactory.create(JobFactory.TRACKING_TYPES[type], null, null, 1, time, file, arg1, arg2, arg3);
    }

    boolean run(int type, String arg1, String arg2, String arg3, String content) throws Exception {
        // The boolean is the job's own success result. The fresh Vector and null argument give
        // each run nothing shared with the runs before it.
        return job(type, arg1, arg2, arg3, content).execute(connection, new Vector(), null);
    }

    /**
     * Adds a vehicle row with state "1" directly to the server, skipping the job path. The row is
     * a mutable HashMap so a test can change its updated stamp later.
     */
    Map<String, String> vehicle(String id, String name, int type, String tracker, long updated) {
        Map<String, String> v = new HashMap<>(Map.of("id", id, "name", name, "type", "" + type, "state", "1"));
        v.put("trackerId", tracker);
        v.put("updated", "" + updated);
        server.vehicles.add(v);
        return v;
    }

    /**
     * Finds a vehicle by exact name and tracker id, returning null when none matches. Tests use
     * this to check both the renaming and the tracker assignment that one job made.
     */
    Map<String, String> named(String name, String tracker) {
        for (Map<String, String> v : server.vehicles) {
            if (v.get("name").equals(name) && v.get("trackerId").equals(tracker)) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void createVehicleReusesOnlySameNameAndType() throws Exception {
        vehicle("11", "Cat", 4, "", 1);
        vehicle("12", "Odd", 9, "", 1);
        // "cat" finds the stored "Cat", so the match ignores case. The test expects "dozer" to
        // match that vehicle's type 4, so the vehicle is reused and gets tracker T1.
        assertTrue(run(0, "cat", "dozer", "T1", ""));
        assertEquals("11", named("Cat", "T1").get("id"));
        // Same name but a different type means a new vehicle is created rather than vehicle 11
        // being reused.
        assertTrue(run(0, "Cat", "Truck", "T2", ""));
        assertEquals("8", named("Cat", "T2").get("type"));
        assertTrue(run(0, "New", "Blade", "T3", ""));
        assertEquals("2", named("New", "T3").get("type"));
        // Two stored vehicles plus the two created for T2 and T3 make 4.
        assertEquals(4, server.vehicles.size());
        // The test expects the job to fail for type name "Unknown", even though "odd" names an
        // existing vehicle.
        assertFalse(run(0, "odd", "Unknown", "T4", ""));
    }

    @Test
    public void sendLogMailsTheFile() throws Exception {
        DeferredJob job = job(1, "id7", "bob", "Crash", "one\ntwo");
        assertTrue(job.execute(connection, new Vector(), null));
        // The mailed body ends with a newline after each line, so "one\ntwo" is sent as
        // "one\ntwo\n". The sender is the logged-in user, and the job arguments become user, id
        // and description.
        assertEquals(Map.of("user", "bob", "id", "id7", "description", "Crash", "body", "one\ntwo\n", "from", "alice"), server.emails.get(0));
        assertEquals(4, job.status);
    }

    @Test
    public void gpsStatsUpdateTheTrackersStat() throws Exception {
        server.gpsStats.add(new HashMap<>(Map.of("trackerId", "T1", "latitude", "0")));
        // The job reads the content one value per line: latitude first, and "RTK" on the eleventh
        // line becomes the status.
        String lines = "45.5\n-73.25\n12.0\n3.0\n1.5\n4.9E-324\n2.5\ntrue\n\nfix\nRTK\nok\n";
        // An unknown tracker id still counts as success but writes no values.
        assertTrue(run(2, "T9", "Dozer 1", "", lines));
        assertTrue(server.gpsValues.isEmpty());
        assertTrue(run(2, "T1", "Dozer 1", "", lines));
        Map<String, String> stat = server.gpsStats.get(0);
        assertEquals("45.5", stat.get("latitude"));
        assertEquals("Dozer 1", stat.get("vehicleName"));
        assertEquals("RTK", stat.get("status"));
        List<String> indexes = new ArrayList<>();
        server.gpsValues.forEach(v -> indexes.add(v.get("index") + "=" + v.get("value")));
        // The fourth to eighth lines (3.0, 1.5, 4.9E-324, 2.5, true) map to indexes 0 to 4. The
        // test expects no row for index 2, the 4.9E-324 value.
        assertEquals(List.of("0=3.0", "1=1.5", "3=2.5", "4=true"), indexes);
    }

    @Test
    public void reallocateSendsNothing() throws Exception {
        // The reallocation job reports failure and touches neither vehicles nor trackers.
        assertFalse(run(3, "T1", "x", "y", ""));
        assertTrue(server.vehicles.isEmpty() && server.trackers.isEmpty());
    }

    @Test
    public void vehicleAssociationSkipsNewerClearsAndSets() throws Exception {
        // The test writes the vehicle's updated stamp in seconds, while time is in milliseconds.
        long seconds = time / 1000;
        // updated lies 1000 s after the job's time, so the job below counts as older than the
        // vehicle.
        Map<String, String> a = vehicle("11", "A", 4, "T1", seconds + 1000);
        assertTrue(run(4, "T1", "B", "", ""));
        // The older job is skipped: it still reports success, but no vehicle named B is created.
        assertEquals(1, server.vehicles.size());
        // With updated set to 1 and time moved on 10 s, the following jobs count as newer than the
        // vehicle.
        a.put("updated", "1");
        time += 10000;
        // An empty name clears T1 from vehicle A instead of renaming it.
        assertTrue(run(4, "T1", "", "", ""));
        assertNotNull(named("A", ""));
        // A name not found creates a vehicle with the type mapped from "Compactor".
        assertTrue(run(4, "T1", "Bee", "Compactor", ""));
        assertEquals("3", named("Bee", "T1").get("type"));
        // "a" matches A while ignoring case, so A takes T2, and the vehicle count stays at 2.
        assertTrue(run(4, "T2", "a", "", ""));
        assertNotNull(named("A", "T2"));
        assertEquals(2, server.vehicles.size());
    }

    @Test
    public void trackerAssociationMovesTrackerAndSetsProject() throws Exception {
        vehicle("11", "X", 4, "T1", 1);
        vehicle("12", "Y", 4, "", 1);
        // arg1 names the target vehicle ("y" matches Y while ignoring case), and arg3 becomes the
        // project value stored for the tracker.
        assertTrue(run(5, "T1", "y", "42", ""));
        // The vehicle that loses the tracker gets state "2" and an empty tracker id. The receiving
        // vehicle keeps state "1".
        assertEquals("2", named("X", "").get("state"));
        assertEquals("1", named("Y", "T1").get("state"));
        assertEquals("42", server.trackers.get("T1"));
    }

    @Test
    public void trackStatsByHandleOrNewestTrackOfDevice() throws Exception {
        // The device id is a static field, so the value set here is still in place for later tests
        // in the same JVM.
        DeviceInfo.externalId = "dev";
        server.tracks.add(Map.of("handle", "5", "time", "100", "externalId", "dev"));
        server.tracks.add(Map.of("handle", "6", "time", "200", "externalId", "dev"));
        server.tracks.add(Map.of("handle", "7", "time", "300", "externalId", "other"));
        // The stats arrive as one JSON-like object in single quotes. Each run appends only the
        // track handle and the closing brace.
        String stats = "{'handle':1,'moving.seconds':60,'start.seconds':0,'end.seconds':90,'last.cycle.time':5,"
                + "'average.cycle.time':6,'cycle.count':3,'is.metric':true,'amount':12.5,'average.speed':2,'track.handle':";
        // arg1 "true" with a known handle stores a row of kind "total" for track 5.
        assertTrue(run(6, "true", "", "", stats + "5}"));
        // arg1 "false" with handle 0 uses the device's newest track. That is 6 (time 200), not 7,
        // because 7 belongs to another device.
        assertTrue(run(6, "false", "", "", stats + "0}"));
        // An unknown handle 99 still succeeds but stores nothing, which leaves exactly two stored
        // rows.
        assertTrue(run(6, "true", "", "", stats + "99}"));
        List<String> stored = new ArrayList<>();
        server.trackStats.forEach(s -> stored.add(s.get("kind") + s.get("trackHandle") + ":" + s.get("amount")));
        assertEquals(List.of("total5:12.5", "summary6:12.5"), stored);
    }
}
