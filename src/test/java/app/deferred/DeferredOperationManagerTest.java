package app.deferred;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import app.cache.AppStorage;
import app.project.Project;
import com.dratalia.access.service.AccessService;
import com.dratalia.net.storage.errors.StorageException;
import com.dratalia.smartdirt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import servers.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class DeferredOperationManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccessServer server;
    AccessService service;
    DeferredOperationManager manager;
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
    final Project site = new Project();

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("smartdirt.standin", "localhost");
        AppStorage.root = tmp.newFolder("storage");
        AppStorage.tokenFile = null;
        Properties login = new Properties();
        login.setProperty("User", "alice");
        login.setProperty("Token", Base64.encodeToString("tok".getBytes(), Base64.NO_WRAP));
        try (FileOutputStream out = new FileOutputStream(new File(AppStorage.root, ".token"))) {
            login.store(out, null);
        }
        server = new AccessServer(tmp.newFolder("server"));
        server.tokens.put("tok", "alice");
        server.start(34015);
        service = Robolectric.buildService(AccessService.class).create().get();
        manager = service.manager;
        await(() -> manager.uploadThread == null);
        manager.addListener(new TrackingListener() {
            public void onProgress(DeferredJob job, double progress) {
                events.add(job.type + ":" + job.status + ":" + Math.round(progress));
            }

            public void onError(DeferredJob job, Exception e) {
                errors.add(e);
            }
        });
        site.name = "Site";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("smartdirt.standin");
    }

    File file(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    String served(String path) throws Exception {
        return new String(Files.readAllBytes(new File(server.root, path).toPath()));
    }

    int jobs(String status) {
        return manager.jobStore.queryJobs("status = ?", new String[]{status}).size();
    }

    @Test
    public void twoQueuedFilesAreSentAndTheServiceStops() throws Exception {
        // Holding the manager's lock until both are queued lets the uploader see both.
        synchronized (manager) {
            manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
            manager.uploadFileBasic(file("t.gpx", "track"), site, "t.gpx");
        }
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertEquals("track", served("Projects/Site/Tracks/t.gpx"));
        assertEquals(2, jobs("Sent"));
        assertEquals(0, manager.workDir.list().length);
        assertTrue(events.contains("job.upload:4:100"));
        assertTrue(events.contains("job.track:4:100"));
        assertTrue(errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unreachablePrimaryFallsBackToSecondary() throws Exception {
        manager.primaryHost = "primary.invalid";
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertEquals(1, jobs("Sent"));
    }

    @Test
    public void missingFileFailsAtOnce() throws Exception {
        synchronized (manager) {
            manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
            for (File copy : manager.workDir.listFiles((dir, name) -> name.startsWith("upload"))) {
                copy.delete();
            }
        }
        await(() -> manager.uploadThread == null);
        assertEquals(1, errors.size());
        assertEquals(301, ((StorageException) errors.get(0)).code);
        assertTrue(events.contains("job.upload:6:0"));
        assertTrue(manager.jobStore.queryJobs(null, null).isEmpty());
        assertFalse(new File(server.root, "Projects").exists());
    }

    @Test
    public void refusedDestinationFailsAfterFiveAttempts() throws Exception {
        site.name = "..";
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> manager.uploadThread == null);
        assertEquals(1, errors.size());
        StorageException error = (StorageException) errors.get(0);
        assertEquals(311, error.code);
        assertEquals(service.getString(R.string.upload_destination_refused), error.getMessage());
        assertEquals(1, jobs("Deleted"));
        long retries = ShadowLog.getLogsForTag("w0.f").stream().filter(log -> log.msg.startsWith("Retry due")).count();
        assertEquals(4, retries);
    }

    @Test
    public void refusedLoginBacksOffUntilConnectWakesIt() throws Exception {
        server.tokens.clear();
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> {
            synchronized (manager) {
                return manager.retryDelay == 20000L;
            }
        });
        assertEquals(1, jobs("Waiting") + jobs("Sending"));
        server.tokens.put("tok", "alice");
        manager.connect();
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertTrue(errors.isEmpty());
    }
}
