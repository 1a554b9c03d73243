/*
 * Drives the flight-processing flow end to end against a local GraphQL server: open the flight
 * screen from the menu, fill it in and press Process, then wait for the main activity's uploads to
 * finish. The flight helper builds a folder of image files plus one non-image file. The fly helper
 * carries the screen's result back to the main activity, which starts the asset check, the asset
 * creation, the image uploads and the processing trigger. The await helper polls a condition while
 * draining the main looper, because server replies are handled on it. Two tests call TaskCallback
 * and GraphQlRequest directly, to test the asset-check page and the reading of the upload body.
 */
package app.graphql;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.dratalia.smartdirt.ProcessFlightActivity;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import app.account.TaskCallback;
import fragment.EpsgTable;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import servers.GraphQlServer;
import servers.GraphQlServer.Asset;
import servers.GraphQlServer.FileRecord;

@RunWith(RobolectricTestRunner.class)
public class FlightUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server is shared by all tests in one run and knows a single folder, f1. Tests add assets
     * to it as they need.
     */
    final GraphQlServer server = new GraphQlServer();
    SmartDirtActivity act;

    @Before
    public void setUp() throws Exception {
        System.setProperty("smartdirt.standin", "localhost");
        server.folders.put("f1", "Flights");
        server.start(18081);
        act = Robolectric.buildActivity(SmartDirtActivity.class).create().get();
        act.initialize();
    }

    @After
    public void tearDown() throws Exception {
        // The request queue may not exist if the test never sent a request, hence the two null
        // checks before stopping it.
        if (act.graphQL != null && act.graphQL.requestQueue != null) act.graphQL.requestQueue.stop();
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 20 s, idling the main looper on each pass so queued
        // callbacks run. The assert fails with "timed out" once the deadline passes.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    File flight(String name, int... sizes) throws Exception {
        File dir = tmp.newFolder(name);
        // notes.txt is not a .jpg, and the tests expect it never to be uploaded, so only the img
        // files count.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[3]);
        for (int i = 0; i < sizes.length; i++) {
            byte[] data = new byte[sizes[i]];
            // Each image is filled with its own index byte, so image 0 is all zeros and image 1
            // all ones. A size of 0 gives an empty file.
            Arrays.fill(data, (byte) i);
            Files.write(new File(dir, "img" + i + ".jpg").toPath(), data);
        }
        return dir;
    }

    /** The user opens the flight screen from the main menu, gives the flight there and presses Process. */
    void fly(File dir, String folderId, String epsg) {
        // The flight screen is opened for a result. The result must be passed back with
        // receiveResult, because Robolectric does not deliver it on its own.
        shadowOf(act).clickMenuItem(R.id.menu_process_flight);
        ShadowActivity.IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
        ProcessFlightActivity screen = Robolectric.buildActivity(ProcessFlightActivity.class, open.intent).setup().get();
        ((TextView) screen.findViewById(R.id.flight_dir)).setText(dir.getPath());
        ((TextView) screen.findViewById(R.id.flight_folder_id)).setText(folderId);
        ((TextView) screen.findViewById(R.id.flight_epsg)).setText(epsg);
        screen.findViewById(R.id.flight_process).performClick();
        // Pressing Process must finish the screen. If it does not, the test stops here before any
        // upload starts.
        assertTrue(screen.isFinishing());
        shadowOf(act).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static Asset asset(String id, String name, String folder) {
        Asset a = new Asset();
        a.id = id;
        a.name = name;
        a.folderId = folder;
        return a;
    }

    @Test
    public void uploadsImagesCompletesAssetAndTriggersProcessing() throws Exception {
        // Two images of 300 and 500 bytes; the folder name, flight-7, becomes the asset name.
        File dir = flight("flight-7", 300, 500);
        fly(dir, "f1", "32632");
        await(() -> act.progressView.getVisibility() == View.INVISIBLE);
        assertEquals(1, server.assets.size());
        Asset asset = server.assets.values().iterator().next();
        assertEquals("flight-7", asset.name);
        assertEquals("f1", asset.folderId);
        assertTrue(asset.completed && asset.processing);
        // The EPSG code typed into the screen reaches the server with an "EPSG:" prefix.
        assertEquals("EPSG:32632", asset.projection);
        assertEquals(2, server.files.size());
        for (FileRecord f : server.files.values()) {
            assertTrue(f.name, f.completed);
            // The uploaded bytes must equal the file on disk, so each image is sent whole and
            // unchanged.
            assertArrayEquals(Files.readAllBytes(new File(dir, f.name).toPath()), f.data);
        }
        assertEquals(2, act.completedUploads);
        assertEquals(2, act.finishedUploads);
        assertEquals("2 of 2 images uploaded", act.progressView.label.getText().toString());
    }

    @Test
    public void rejectedUploadIsCountedAndAssetStaysOpen() throws Exception {
        // The empty second image is rejected: the upload is finished but not completed, which
        // leaves 2 finished and 1 completed.
        fly(flight("flight-8", 300, 0), "f1", "32632");
        await(() -> act.finishedUploads == 2 && act.completedUploads == 1);
        Asset asset = server.assets.values().iterator().next();
        // With one failed image, the asset is neither completed nor sent for processing.
        assertFalse(asset.completed || asset.processing);
        for (FileRecord f : server.files.values()) assertEquals(f.name, f.size > 0, f.completed);
    }

    @Test
    public void assetCheckCreatesAssetOnlyWithoutMatch() throws Exception {
        server.assets.put("a1", asset("a1", "flight-9", "f2"));
        server.assets.put("a2", asset("a2", "flight-90", "f1"));
        File dir = flight("flight-9");
        // An asset named flight-9 already exists in f2, so no new asset is created. The test
        // expects started to be true when a match is found.
        fly(dir, "f2", "32632");
        await(() -> act.graphQL.started && act.progressView.getVisibility() == View.INVISIBLE);
        assertEquals(2, server.assets.size());

        // In f1 only "flight-90" exists, and a name that merely starts with the flight name does
        // not match, so a third asset is created and started stays false.
        fly(dir, "f1", "32632");
        await(() -> server.assets.size() == 3 && act.progressView.getVisibility() == View.INVISIBLE);
        assertFalse(act.graphQL.started);
        assertTrue(server.assets.values().stream().anyMatch(a -> a.name.equals("flight-9") && a.folderId.equals("f1")));
    }

    @Test
    public void uploadEndsWhenFolderUnknownOrServiceDown() throws Exception {
        File dir = flight("flight-5", 300);
        // An unknown folder ends the upload without creating an asset or sending any file.
        fly(dir, "nowhere", "32632");
        await(() -> act.progressView.getVisibility() == View.INVISIBLE);
        assertTrue(server.assets.isEmpty() && server.files.isEmpty());

        server.stop();
        fly(dir, "f1", "32632");
        // With the server stopped, the progress view is already shown when fly returns and is
        // hidden again once the request fails. No upload is counted.
        assertEquals(View.VISIBLE, act.progressView.getVisibility());
        await(() -> act.progressView.getVisibility() == View.INVISIBLE);
        assertEquals(0, act.totalUploads);
    }

    @Test
    public void assetCheckReadsOnlyTheReturnedPage() {
        String[] found = {null};
        // Sets the state that a pending asset check would have left (folder f1, name flight-9) and
        // then feeds a reply straight into the callback.
        act.graphQL.started = false;
        act.graphQL.lastQuery = "f1";
        act.graphQL.pendingQuery = "flight-9";
        // 14 is the callback code whose reply is routed to onAssetCheck; the anonymous EpsgTable
        // only records the answer.
        new TaskCallback(act.graphQL, 14, new EpsgTable(null) {
            @Override public void onAssetCheck(String answer) { found[0] = answer; }
        }).onResponse("{\"data\": {\"searchProjectV2\": {\"assets\": {\"total\": 30, \"contents\": "
                + "[{\"name\": \"flight-9\", \"folder\": {\"id\": \"f1\"}}]}}}}");
        // The reply claims 30 assets in total but lists one. The match on that single page is
        // enough for "true", and no further page is requested.
        assertEquals("true", found[0]);
    }

    @Test
    public void uploadBodyClosesItsImageAndFailsWithoutOne() {
        Uri image = Uri.parse("content://flight/img0.jpg");
        boolean[] closed = {false};
        // The registered stream records its close, so the test can check that getBody releases the
        // image after reading it.
        shadowOf(act.graphQL.context.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2}) {
            @Override public void close() { closed[0] = true; }
        });
        // The body is exactly the bytes read from the content URI.
        assertArrayEquals(new byte[] {1, 2}, new GraphQlRequest(act.graphQL, "u", null, null, image).getBody());
        assertTrue(closed[0]);
        Uri missing = Uri.fromFile(new File(tmp.getRoot(), "missing.jpg"));
        // A file that does not exist makes getBody throw instead of sending an empty body.
        assertThrows(RuntimeException.class, () -> new GraphQlRequest(act.graphQL, "u", null, null, missing).getBody());
    }
}
