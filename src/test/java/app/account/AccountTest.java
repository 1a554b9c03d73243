/*
 * Runs the account features end to end against a local RestServer loaded with two companies, one
 * user, three projects and their files. Each test builds a fresh main activity after clearing the
 * static session and settings editor. It then signs in through the real dialog and uses await to
 * idle the main looper while the request queue works on its own threads. The helpers follow the
 * common path: sign in, pick North Site, wait for its files, catch the started alignment screen
 * and let it read the downloaded archive.
 */
package app.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.ProjectsAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import app.common.AppSettings;
import com.dratalia.smartdirt.SmartDirtActivity;
import com.dratalia.smartdirt.SmartDirtAlignmentActivity;
import dialogs.ErrorDialog;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import servers.RestServer;

/** The account jobs through the session and file browser that SmartDirtActivity.initialize() creates. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    final RestServer rest = new RestServer();
    ActivityController<SmartDirtActivity> controller;
    SmartDirtActivity main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("smartdirt.standin", "localhost");
        // Company 1, Dirtworks, has parent 2, Group; alice belongs to company 1; project 9 belongs
        // to company 2; and project 7 holds two zip files and one text file.
        for (String line : new String[] {"company 2 Group", "company 1 Dirtworks 2", "user alice secret 1",
                "project 7 1 North Site", "project 8 1 Quarry Road", "project 9 2 Elsewhere",
                "file 11 7 2024-05-01T10:00:00Z north.zip PK-north", "file 12 7 2024-05-02T08:30:00Z notes.txt n",
                "file 14 7 2024-06-01T00:00:00Z z.zip PK-z"}) {
            rest.load(line);
        }
        rest.start(18080);
        // Both are statics that outlive an activity, so they are cleared to keep one test's
        // session and settings from reaching the next.
        AuthSession.instance = null;
        AppSettings.editor = null;
        main = (controller = Robolectric.buildActivity(SmartDirtActivity.class).setup()).get();
        main.initialize();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AuthSession.instance.requestQueue.stop();
        rest.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 20 s, idling the main looper each round so that callbacks
        // posted from network threads run; a timeout fails the test.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void showFiles(String password) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_files));
        SignInDialog signIn = (SignInDialog) ShadowDialog.getLatestDialog();
        signIn.userName.setText("alice");
        signIn.password.setText(password);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    ProjectFilesFragment northFiles() throws InterruptedException {
        ProjectFilesFragment files = main.projectFiles;
        showFiles("secret");
        // Only company 1's projects 7 and 8 are listed, and their order is not assumed, so North
        // Site is found by name.
        await(() -> files.projectAdapter.getCount() == 2);
        int north = files.projectAdapter.getItem(0).toString().equals("North Site") ? 0 : 1;
        files.onItemClick(files.projectList, null, north, north);
        // Project 7 has three files, but only the two .zip files pass the fragment's extension
        // filter.
        await(() -> files.fileAdapter.getCount() == 2);
        return files;
    }

    /** The alignment screen the app started, with the archive to open. */
    Intent opened() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Started activities other than the alignment screen are skipped; the one-element array
        // lets the lambda hand back the intent.
        await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(SmartDirtAlignmentActivity.class.getName()));
        return next[0];
    }

    /** Opens the archive on the alignment screen, as the app does, and waits until it is read. */
    void open(Intent alignment) throws InterruptedException {
        // Only create is run; the latest dialog is then the reading dialog, and the archive has
        // been read once that dialog closes.
        Robolectric.buildActivity(SmartDirtAlignmentActivity.class, alignment).create();
        Dialog reading = ShadowDialog.getLatestDialog();
        await(() -> !reading.isShowing());
    }

    /** A project archive holding the benchmark TP-S, a char a byte as the service keeps it. */
    static String archive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The DataOutputStream writes into whichever zip entry is open, so Info.txt stays
            // empty and Benchmarks.bin gets a count of 1, the name and three doubles.
            DataOutputStream out = new DataOutputStream(zip);
            zip.putNextEntry(new ZipEntry("Info.txt"));
            zip.putNextEntry(new ZipEntry("Benchmarks.bin"));
            out.writeInt(1); out.writeUTF("TP-S"); out.writeDouble(1); out.writeDouble(2); out.writeDouble(3);
            out.flush();
        }
        // ISO-8859-1 maps every byte to one char, so the bytes come back unchanged when the
        // service stores them as text.
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    static void assertProgressClosed() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) assertFalse(d.isShowing());
        }
    }

    @Test
    public void browserWithoutUserAsksToSignInAndShowsFailures() throws Exception {
        // A wrong password must end in the error dialog with the session message, the browser
        // still shown and no progress dialog left open; choosing the files item again hides the
        // browser.
        showFiles("wrong");
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertFalse(main.projectFiles.isHidden());
        ErrorDialog login = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.remote_session_exception), login.messageView.getText().toString());
        assertEquals(View.VISIBLE, login.messageView.getVisibility());
        assertTrue(login.isShowing());
        assertProgressClosed();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_files));
        await(main.projectFiles::isHidden);

        northFiles();
        AuthSession s = main.session;
        assertEquals("alice", s.user.username);
        // The token the server issued must be sent as Authorization with no Content-Type header,
        // and the company must be loaded together with its parent.
        assertEquals("Token " + rest.tokens.keySet().iterator().next(), s.headers.get("Authorization"));
        assertFalse(s.headers.containsKey("Content-Type"));
        assertEquals("Dirtworks", s.company.json.getString("name"));
        assertEquals("Group", s.company.parentCompany.name);
        assertProgressClosed();
    }

    @Test
    public void filesArriveInSavedOrderOpenAndStayAfterRecreation() throws Exception {
        ProjectFilesFragment files = northFiles();
        // z.zip comes first before sorting; one press of sort stores Name under ConXFileSort and
        // puts north.zip first, which the click then downloads.
        assertEquals("z.zip", files.fileAdapter.getItem(0).toString());
        files.onOptionsItemSelected(new RoboMenuItem(R.id.btn_sort));
        assertEquals("Name", PreferenceManager.getDefaultSharedPreferences(main).getString("ConXFileSort", null));
        files.onItemClick(files.fileList, null, 0, 0);
        String archive = opened().getStringExtra(SmartDirtAlignmentActivity.ARCHIVE);
        // The file lands at the cache path that Downloader.target builds for project 7.
        assertEquals(main.getCacheDir() + "/projects/7/north.zip", archive);
        assertEquals("PK-north", Files.readString(Path.of(archive)));

        // Recreating the activity gives a new fragment that still shows the North Site header, the
        // visible file list and the same two files in name order.
        ProjectFilesFragment kept = (ProjectFilesFragment) controller.recreate().get().getFragmentManager()
                .findFragmentById(R.id.files_panel);
        assertNotSame(files, kept);
        assertFalse(kept.isHidden());
        assertEquals("North Site", kept.header);
        assertEquals(View.VISIBLE, kept.fileList.getVisibility());
        assertEquals("north.zip", kept.fileList.getAdapter().getItem(0).toString());
        assertEquals(2, kept.fileList.getAdapter().getCount());
    }

    @Test
    public void cachedFileOffersOnlyANewerCopy() throws Exception {
        ProjectFilesFragment files = northFiles();
        // File 11 now serves a real archive, and clicking index 1, which is north.zip in the
        // unsorted order, downloads and opens it.
        rest.files.get("11")[3] = archive();
        files.onItemClick(files.fileList, null, 1, 1);
        open(opened());
        // A second click on the cached file checks the service; with the same date it reports no
        // update and hides the accept button.
        AlertDialog none = check(files);
        assertEquals(main.getString(R.string.update_not_available, "north.zip"), shadowOf(none).getMessage());
        assertEquals(View.GONE, none.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // The service's copy now carries a later modification time, so an update is offered, and
        // accepting it downloads and opens the archive with its one benchmark.
        rest.files.put("11", new String[] {"7", "2024-07-01T00:00:00Z", "north.zip", archive()});
        AlertDialog offer = check(files);
        assertEquals(main.getString(R.string.unavailable_update, "north.zip"), shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        open(opened());
        assertEquals(1, main.mapProject.benchmarks.size());
        assertEquals("TP-S", main.mapProject.benchmarks.get(0).name);
    }

    AlertDialog check(ProjectFilesFragment files) throws InterruptedException {
        files.onItemClick(files.fileList, null, 1, 1);
        // At the click, the latest alert is the progress dialog; the check is done when a
        // different alert appears, and by then the progress dialog must be closed.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertFalse(progress.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void failedRequestShowsItsMessageAndClosesProgress() throws Exception {
        northFiles();
        AuthSession s = main.session;
        JSONObject body = new JSONObject().put("name", "a.zip");
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so a request to it fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Project 9 belongs to the other company, which gives the invalid upload target message;
        // the closed port gives the session message.
        String[] urls = {AuthSession.API + "projects/9/data/", "http://localhost:" + closed + "/"};
        String[] expected = {main.getString(R.string.invalid_upload_target), main.getString(R.string.remote_session_exception)};
        for (int i = 0; i < 2; i++) {
            ProgressDialog pd = AuthSession.showProgress(main, "");
            ErrorDialog dialog = new ErrorDialog(main);
            s.requestQueue.add(new AccountRequest(s, urls[i], body, null, new ErrorResponseHandler(s, main, dialog, pd, 3), 3));
            await(dialog::isShowing);
            assertEquals(expected[i], dialog.messageView.getText().toString());
            assertFalse(pd.isShowing());
        }
    }

    @Test
    public void badProjectItemSkippedAndListKeptWithoutResults() throws Exception {
        ProjectsAdapter adapter = new ProjectsAdapter(main, R.layout.projects_list_item, 0, new ArrayList());
        ProgressDialog pd = AuthSession.showProgress(main, "");
        TaskCallback projects = new TaskCallback(pd, 2, adapter);
        // The item without an id is skipped, so A and C remain and the progress dialog closes.
        projects.onResponse(new JSONObject("{\"results\": [{\"id\": \"1\", \"name\": \"A\"}, {\"name\": \"no id\"}, {\"id\": \"3\", \"name\": \"C\"}]}"));
        assertEquals(2, adapter.getCount());
        assertEquals("C", adapter.getItem(1).toString());
        assertFalse(pd.isShowing());
        // A response without results leaves the list as it was.
        projects.onResponse(new JSONObject("{\"detail\": \"busy\"}"));
        assertEquals(2, adapter.getCount());

        AuthSession s = main.session;
        ProgressDialog me = AuthSession.showProgress(main, "");
        // A single company object becomes the session's company, with no parent.
        new TaskCallback(me, 1, s).onResponse(new JSONObject("{\"id\": \"5\", \"name\": \"Solo\"}"));
        assertEquals("Solo", s.company.json.getString("name"));
        assertNull(s.company.parentCompany);
        assertFalse(me.isShowing());
    }
}
