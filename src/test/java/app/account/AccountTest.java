package app.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.ProjectsAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import app.cache.CacheFile;
import app.common.AppSettings;
import dialogs.ErrorDialog;
import host.Host;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import model.ProjectInfo;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import servers.RestServer;
import ui.Downloader;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    final RestServer rest = new RestServer();
    Activity act;
    Host host;
    File opened;

    @Before
    public void setUp() throws Exception {
        System.setProperty("smartdirt.standin", "localhost");
        for (String line : new String[] {"company 2 Group", "company 1 Dirtworks 2", "user alice secret 1",
                "project 7 1 North Site", "project 8 1 Quarry Road", "project 9 2 Elsewhere",
                "file 11 7 2024-05-01T10:00:00Z north.zip PK-north", "file 12 7 2024-05-02T08:30:00Z notes.txt n"}) {
            rest.load(line);
        }
        rest.start(18080);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host() {
            public android.content.Context getContext() { return act; }
            public void onFileDownloaded(File file) { opened = file; }
        };
        AuthSession.instance = null;
        AppSettings.editor = null;
    }

    @After
    public void tearDown() {
        if (AuthSession.instance != null) AuthSession.instance.requestQueue.stop();
        rest.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    AuthSession signIn() throws InterruptedException {
        AuthSession s = AuthSession.getInstance(host);
        s.login(act, "alice", "secret");
        await(() -> s.company != null);
        return s;
    }

    static void assertProgressClosed() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) assertFalse(d.isShowing());
        }
    }

    @Test
    public void signInStoresUserAndCompanyThenRefreshesProjects() throws Exception {
        ProjectFilesFragment f = new ProjectFilesFragment();
        f.onAttachHost(host);
        AuthSession s = signIn();
        await(() -> f.projectAdapter.getCount() == 2);
        assertEquals("alice", s.user.username);
        assertEquals(rest.tokens.keySet().iterator().next(), s.token);
        assertEquals("Token " + s.token, s.headers.get("Authorization"));
        assertFalse(s.headers.containsKey("Content-Type"));
        assertEquals("Dirtworks", s.company.json.getString("name"));
        assertEquals("Group", s.company.parentCompany.name);
        assertProgressClosed();
    }

    @Test
    public void browsesProjectsAndFilesSortsOpensAndKeepsState() throws Exception {
        signIn();
        ProjectFilesFragment f = new ProjectFilesFragment();
        f.onAttachHost(host);
        f.createView(LayoutInflater.from(act), null, null);
        assertEquals(3, f.comparator.mode);
        await(() -> f.projectList.getAdapter().getCount() == 2);
        f.onMenuItemSelected(new RoboMenuItem(R.id.btn_sort));
        assertEquals("Name", PreferenceManager.getDefaultSharedPreferences(act).getString("ConXFileSort", null));
        assertEquals(0, f.loadSortMode());
        int north = f.projectAdapter.getItem(0).toString().equals("North Site") ? 0 : 1;
        f.onItemClick(f.projectList, null, north, north);
        await(() -> f.fileList.getAdapter().getCount() == 1);
        assertEquals(north, ((ProjectsAdapter) f.projectAdapter).selectedPosition);
        assertEquals("North Site", f.header);
        assertEquals(View.VISIBLE, f.fileList.getVisibility());
        rest.load("project 10 1 Hill");
        rest.load("file 14 7 2024-06-01T00:00:00Z a.zip PK-a");
        f.onMenuItemSelected(new RoboMenuItem(R.id.btn_refresh));
        await(() -> f.projectAdapter.getCount() == 3 && f.fileAdapter.getCount() == 2);
        f.updateDisplay();
        assertEquals("a.zip", f.fileAdapter.getItem(0).toString());
        f.onItemClick(f.fileList, null, 1, 1);
        await(() -> opened != null);
        assertEquals(new File(act.getCacheDir(), "projects/7/north.zip"), opened);
        assertEquals("PK-north", new String(Files.readAllBytes(opened.toPath())));

        Bundle state = new Bundle();
        f.saveState(state);
        ProjectFilesFragment g = new ProjectFilesFragment();
        g.onAttachHost(host);
        g.restoreState(state);
        assertEquals(3, g.projectAdapter.getCount());
        assertEquals("North Site", g.projectAdapter.getItem(((ProjectsAdapter) g.projectAdapter).selectedPosition).toString());
        assertEquals("north.zip", g.fileAdapter.getItem(((ProjectsAdapter) g.fileAdapter).selectedPosition).toString());
    }

    @Test
    public void failedRequestShowsErrorDialogAndClosesProgress() throws Exception {
        String generic = act.getString(R.string.remote_session_exception);
        AuthSession.getInstance(host).login(act, "alice", "wrong");
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        ErrorDialog login = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(generic, login.messageView.getText().toString());
        assertEquals(View.VISIBLE, login.messageView.getVisibility());
        assertTrue(login.isShowing());
        assertProgressClosed();

        AuthSession s = signIn();
        JSONObject body = new JSONObject().put("name", "a.zip");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String[] urls = {AuthSession.API + "projects/9/data/", "http://localhost:" + closed + "/"};
        String[] expected = {act.getString(R.string.invalid_upload_target), generic};
        for (int i = 0; i < 2; i++) {
            ProgressDialog pd = AuthSession.showProgress(act, "");
            ErrorDialog dialog = new ErrorDialog(act);
            s.requestQueue.add(new AccountRequest(s, urls[i], body, null, new ErrorResponseHandler(s, act, dialog, pd, 3), 3));
            await(dialog::isShowing);
            assertEquals(expected[i], dialog.messageView.getText().toString());
            assertFalse(pd.isShowing());
        }
    }

    @Test
    public void updateCheckOffersOnlyNewerFile() throws Exception {
        AuthSession s = signIn();
        long modified = Instant.parse("2024-05-01T10:00:00Z").toEpochMilli();
        AlertDialog offer = check(s, modified - 1000);
        assertEquals(act.getString(R.string.unavailable_update, "north.zip"), shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> opened != null);
        assertEquals("PK-north", new String(Files.readAllBytes(opened.toPath())));

        AlertDialog none = check(s, modified);
        assertEquals(act.getString(R.string.update_not_available, "north.zip"), shadowOf(none).getMessage());
        assertEquals(View.GONE, none.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    AlertDialog check(AuthSession s, long cached) throws InterruptedException {
        ProgressDialog pd = AuthSession.showProgress(act, "");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        s.requestQueue.add(new AccountRequest(s, AuthSession.API + "projects/7/data/11/",
                new UpdateCheckListener(s, pd, new CacheFile(new ProjectInfo("North Site", "7"), cached),
                        new AlertDialog.Builder(act), act, "north.zip", new Downloader(host)),
                new ErrorResponseHandler(s, act, new ErrorDialog(act), pd, 3), 3));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertFalse(pd.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void badProjectItemSkippedAndListKeptWithoutResults() throws Exception {
        ProjectsAdapter adapter = new ProjectsAdapter(act, R.layout.projects_list_item, 0, new ArrayList());
        ProgressDialog pd = AuthSession.showProgress(act, "");
        TaskCallback projects = new TaskCallback(pd, 2, adapter);
        projects.onResponse(new JSONObject("{\"results\": [{\"id\": \"1\", \"name\": \"A\"}, {\"name\": \"no id\"}, {\"id\": \"3\", \"name\": \"C\"}]}"));
        assertEquals(2, adapter.getCount());
        assertEquals("C", adapter.getItem(1).toString());
        assertFalse(pd.isShowing());
        projects.onResponse(new JSONObject("{\"detail\": \"busy\"}"));
        assertEquals(2, adapter.getCount());

        AuthSession s = AuthSession.getInstance(host);
        ProgressDialog me = AuthSession.showProgress(act, "");
        new TaskCallback(me, 1, s).onResponse(new JSONObject("{\"id\": \"5\", \"name\": \"Solo\"}"));
        assertEquals("Solo", s.company.json.getString("name"));
        assertNull(s.company.parentCompany);
        assertFalse(me.isShowing());
    }
}
