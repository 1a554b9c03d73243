/*
 * End-to-end Robolectric tests of DeferredOperationManager: a local AccessServer receives the
 * uploads, the main activity starts AccessService, and the access-jobs fragment supplies the
 * sign-in form. Each test queues files through the manager and waits until uploadThread is null.
 * It then checks the files on the server, the job counts by status in jobStore, and the progress
 * and error events recorded by a TrackingListener. The tests hold the manager's own monitor when
 * several jobs must be queued, or a queued copy changed, before the uploader sees them.
 */
package app.deferred;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.project.Project;
import com.dratalia.access.service.AccessService;
import com.dratalia.net.storage.errors.StorageException;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import timeentry.AccessServerFragment;

import java.io.File;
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
    SmartDirtActivity main;
    AccessServerFragment jobList;
    DeferredOperationManager manager;
    /**
     * Entries have the form "type:status:rounded progress", for example job.upload:4:100.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
    final Project site = new Project();

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds and idles the main looper each time, so posted UI
        // work can make the condition true.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Set before the activity starts and cleared in tearDown.
        System.setProperty("smartdirt.standin", "localhost");
        server = new AccessServer(tmp.newFolder("server"));
        server.passwords.put("alice", "pw");
        // The server has one user with password "pw" and listens on port 34015 before the activity
        // starts.
        server.start(34015);
        main = Robolectric.buildActivity(SmartDirtActivity.class).setup().get();
        main.initialize();
        // The service is built from the intent the activity started.
        service = Robolectric.buildService(AccessService.class, shadowOf(main).getNextStartedService()).create().get();
        manager = service.manager;
        // Any upload pass at startup must finish before the test queues its own jobs.
        await(() -> manager.uploadThread == null);
        // The access-jobs menu puts AccessServerFragment into main_content; that fragment holds
        // the sign-in form.
        shadowOf(main).clickMenuItem(R.id.menu_access_jobs);
        shadowOf(Looper.getMainLooper()).idle();
        jobList = (AccessServerFragment) main.getFragmentManager().findFragmentById(R.id.main_content);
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

    /** Signs in from the job list and returns what it then says. */
    String signIn(String password) throws Exception {
        View view = jobList.getView();
        TextView status = view.findViewById(R.id.access_status);
        // The status is cleared first so the wait below ends only on the reply to this sign-in.
        status.setText("");
        ((TextView) view.findViewById(R.id.access_user)).setText("alice");
        ((TextView) view.findViewById(R.id.access_password)).setText(password);
        view.findViewById(R.id.access_sign_in).performClick();
        await(() -> status.length() > 0);
        return status.getText().toString();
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
        // Counts jobs whose status column equals the given text, such as Sent, Waiting or Deleted.
        return manager.jobStore.queryJobs("status = ?", new String[]{status}).size();
    }

    @Test
    public void twoQueuedFilesAreSentAndTheServiceStops() throws Exception {
        signIn("pw");
        // Holding the manager's lock until both are queued lets the uploader see both.
        synchronized (manager) {
            manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
            manager.uploadTrack(file("t.gpx", "track"), site, "t.gpx");
        }
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertEquals("track", served("Projects/Site/Tracks/t.gpx"));
        assertEquals(2, jobs("Sent"));
        // Sent jobs leave no copies in workDir.
        assertEquals(0, manager.workDir.list().length);
        assertTrue(events.contains("job.upload:4:100"));
        assertTrue(events.contains("job.track:4:100"));
        assertTrue(errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The service must have stopped itself once the posted main-looper work has run.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unreachablePrimaryFallsBackToSecondary() throws Exception {
        signIn("pw");
        // A host under .invalid never resolves, so sending must fall back to the secondary host
        // and still succeed.
        manager.primaryHost = "primary.invalid";
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertEquals(1, jobs("Sent"));
    }

    @Test
    public void missingFileFailsAtOnce() throws Exception {
        // The work copy is deleted while the lock is held, before the uploader can read it; this
        // test never signs in, and nothing reaches the server.
        synchronized (manager) {
            manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
            for (File copy : manager.workDir.listFiles((dir, name) -> name.startsWith("upload"))) {
                copy.delete();
            }
        }
        await(() -> manager.uploadThread == null);
        assertEquals(1, errors.size());
        assertEquals(301, ((StorageException) errors.get(0)).code);
        // Status 6 at progress 0 and an empty job store: the failed job is not kept for a retry.
        assertTrue(events.contains("job.upload:6:0"));
        assertTrue(manager.jobStore.queryJobs(null, null).isEmpty());
        assertFalse(new File(server.root, "Projects").exists());
    }

    @Test
    public void refusedDestinationFailsAfterFiveAttempts() throws Exception {
        signIn("pw");
        // The ".." site name must be refused as a destination, which gives code 311 with the
        // refused-destination message.
        site.name = "..";
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> manager.uploadThread == null);
        assertEquals(1, errors.size());
        StorageException error = (StorageException) errors.get(0);
        assertEquals(311, error.code);
        assertEquals(service.getString(R.string.upload_destination_refused), error.getMessage());
        assertEquals(1, jobs("Deleted"));
        // Four "Retry due" lines under tag w0.f mean five attempts in all before the job is marked
        // Deleted.
        long retries = ShadowLog.getLogsForTag("w0.f").stream().filter(log -> log.msg.startsWith("Retry due")).count();
        assertEquals(4, retries);
    }

    @Test
    public void signInFromTheJobListSendsTheWaitingFile() throws Exception {
        // Queued before any sign-in, the job has to wait; the retry delay reaching 20000 ms, read
        // under the manager's lock, shows the uploader has backed off.
        manager.uploadFile(file("a.txt", "alpha"), site, "Files", "a.txt");
        await(() -> {
            synchronized (manager) {
                return manager.retryDelay == 20000L;
            }
        });
        assertEquals("Sign-in failed: Login refused for alice", signIn("wrong"));
        assertEquals(1, jobs("Waiting"));
        // After this click and a correct sign-in, the list must hold only the sent a.txt.
        jobList.getView().findViewById(R.id.access_sent).performClick();
        assertEquals("Signed in as alice", signIn("pw"));
        await(() -> manager.uploadThread == null);
        assertEquals("alpha", served("Projects/Site/Files/a.txt"));
        assertEquals(1, jobs("Sent"));
        assertEquals("a.txt", jobList.adapter.getItem(0).name);
        assertEquals(1, jobList.adapter.getCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void jobsTableOpensAfterALaterVersionBump() {
        // A database created at version 2 must open again at version 3 and report version 3.
        new JobDatabaseHelper(service, "bump.db", null, 2).getWritableDatabase().close();
        assertEquals(3, new JobDatabaseHelper(service, "bump.db", null, 3).getWritableDatabase().getVersion());
    }
}
