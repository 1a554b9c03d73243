/*
 * Robolectric tests that build TypedHolder with different arguments, each shape acting as a
 * different adapter: licence-result handler, maps projection, consent state, logger and
 * measurement client, settings parser, request delivery, menu selection and layout helpers. Other
 * tests drive the update check against a local UpdateServer, the elevation-offset fragment, the
 * profile installer receiver and CoordinatorLayout insets. The await helper waits for asynchronous
 * work and idles the main looper between polls. After every test, stop shuts down the server and
 * clears the host property.
 */
package app.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.*;
import android.util.Log;
import android.view.*;
import android.widget.FrameLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;
import app.camera.CameraState;
import app.download.DownloadState;
import app.events.MeasurementEventListener;
import app.layout.LayoutManager;
import app.main.MainActivity;
import app.map.UpdateTask;
import app.measurement.*;
import app.menu.*;
import app.navigation.NavigationController;
import app.projection.*;
import app.request.NetworkRequest;
import app.result.*;
import app.settings.Settings;
import app.update.UpdateChecker;
import app.util.DefaultSettings;
import com.android.volley.*;
import com.dratalia.activity.license.TabbedLicenseActivity;
import com.dratalia.net.storage.errors.StorageException;
import com.dratalia.smartdirt.SmartDirtActivity;
import com.google.android.gms.internal.measurement.*;
import com.google.android.gms.maps.model.*;
import common.SiteModel;
import config.Globals;
import geometry.AlignmentTarget;
import model.ProjectModel;
import org.json.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Supplier;
import servers.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class TypedHolderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only updateOffer starts a server, so stop checks for null.
     */
    private UpdateServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After public void stop() {
        if (server != null) server.stop();
        // Cleared after every test so that the host property set in updateOffer does not reach
        // later tests.
        System.clearProperty("smartdirt.standin");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, 50 ms apart, about 15 seconds in all, and runs queued main-looper
     * work before each read. The supplier returns null while the result is not ready; a timeout
     * ends in a NullPointerException with "timed out".
     */
    private static <T> T await(Supplier<T> s) throws InterruptedException {
        T t = null;
        for (int i = 0; i < 300 && t == null; i++, Thread.sleep(50)) {
            idle();
            t = s.get();
        }
        return Objects.requireNonNull(t, "timed out");
    }

    private static DialogFragment shown(Activity a, String tag) {
        // Pending fragment transactions run first; without that, a dialog that was just shown is
        // not yet found by its tag.
        a.getFragmentManager().executePendingTransactions();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    @Test public void licenceResultAtStart() throws Exception {
        // Setting up the activity already starts the licence screen for a result, before
        // MainActivity is initialized.
        SmartDirtActivity a = Robolectric.buildActivity(SmartDirtActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        assertEquals(TabbedLicenseActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(4, r.requestCode);
        assertFalse(MainActivity.initialized);
        // an unreadable stored licence: only the normal lookup reads it
        Files.write(new File(a.getFilesDir(), "license").toPath(), "x".getBytes());
        TypedHolder h = new TypedHolder(1, a);
        // Codes 1000 and 1004 relaunch the licence screen with request code 4 and show no error
        // dialog; the 999 and 1005 below show the dialog instead.
        for (int code : new int[] {1000, 1004}) {
            h.onLicenseCheckResult(new CheckResult(4), new StorageException("s", code));
            assertEquals(4, sa.getNextStartedActivityForResult().requestCode);
        }
        assertNull(shown(a, "Error Dialog"));
        // A result of 0 with no error is handled here; the first pass of the loop below still
        // finds no started activity, so this result launches nothing.
        h.onLicenseCheckResult(new CheckResult(0), null);
        // Codes just outside 1000 to 1004, a plain IOException and a null error all show the
        // "Error Dialog" instead of relaunching.
        for (Throwable e : new Throwable[] {new StorageException("low", 999), new StorageException("high", 1005),
                new IOException("io"), null}) {
            h.onLicenseCheckResult(new CheckResult(4), e);
            assertNull(sa.getNextStartedActivityForResult());
            DialogFragment d = shown(a, "Error Dialog");
            String message = d.getArguments().getString("message");
            // With a null error the message ends with the fixed text about the stored licence;
            // otherwise it ends with the error's own message.
            assertTrue(message, message.endsWith(e == null ? "Cannot read the stored licence" : e.getMessage()));
            // Dismissing stops the next pass from finding this dialog by its tag.
            d.dismiss();
        }
        // Cancelling the licence screen finishes the main activity.
        sa.receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    private static AlertDialog offer(MainActivity a) throws InterruptedException {
        // The latest dialog before the check is remembered so that an older offer is never
        // returned; ProgressDialog is excluded because it is itself an AlertDialog.
        Dialog before = ShadowDialog.getLatestDialog();
        a.updateChecker.check(true, 0);
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    ? (AlertDialog) d : null;
        });
    }

    @Test public void updateOffer() throws Exception {
        Path dir = tmp.newFolder("smartdirt").toPath();
        // The served version.json offers versionCode 2; the test relies on the host property and
        // the server on UpdateChecker.STAND_IN_PORT, which make the check read these local files.
        Files.writeString(dir.resolve("version.json"), "{\"versionCode\":2,\"versionName\":\"2.0\",\"url\":"
                + "\"https://updates.dratalia.com/smartdirt/app.apk\"}");
        // The apk is 200000 zero bytes; deleting it later turns the accepted update into an error.
        Files.write(dir.resolve("app.apk"), new byte[200000]);
        System.setProperty("smartdirt.standin", "localhost");
        server = new UpdateServer(tmp.getRoot().toPath(), UpdateChecker.STAND_IN_PORT);
        server.start();
        SmartDirtActivity a = Robolectric.buildActivity(SmartDirtActivity.class).setup().get();
        SharedPreferences p = a.appSettings.preferences;
        // Declining stores accepted as false and records a check time above 0.
        offer(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(p.getBoolean("settings*version*accepted", true));
        assertTrue(p.getLong("settings*version*check*time", 0) > 0);
        offer(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(p.getBoolean("settings*version*accepted", false));
        // Accepting must lead to an activity start with UpdateTask.ACTION_INSTALL_STATUS, with no
        // error dialog.
        await(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && UpdateTask.ACTION_INSTALL_STATUS.equals(i.getAction()) ? i : null;
        });
        assertNull(shown(a, "Error"));
        // With the apk gone, accepting again must show the Error dialog instead of an install
        // start.
        Files.delete(dir.resolve("app.apk"));
        offer(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String message = await(() -> shown(a, "Error")).getArguments().getString("message");
        assertTrue(message, message.startsWith("Error updating app: "));
    }

    @Test public void elevationOffset() {
        // A fresh SiteModel gives this test its own AlignmentTarget, which is read below through
        // the ProjectModel cast.
        Globals.model = new SiteModel();
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        DownloadState s = new DownloadState();
        c.get().getFragmentManager().beginTransaction().add(android.R.id.content, s).commitNow();
        AlignmentTarget t = ((ProjectModel) Globals.model).getTarget();
        s.offset = 2.5;
        // Applying offset 2.5 sets the target total to 2.5 and marks both the target and the
        // fragment as changed.
        s.applyButton.performClick();
        idle();
        assertEquals(2.5, t.total, 0);
        assertTrue(t.changed && s.updated);
        // After pause the same click must change nothing: changed stays false and the total stays
        // 2.5.
        c.pause();
        t.changed = false;
        s.applyButton.performClick();
        assertEquals(2.5, t.total, 0);
        assertFalse(t.changed);
    }

    @Test public void mapsProjection() {
        // The camera is at 52, 5 with zoom 10, on a 1080 by 1920 screen.
        TypedHolder h = new TypedHolder(0, new ProjectionProxy(
                new ProjectionService(new CameraState(new LatLng(52, 5), 10, 0, 0), 1080, 1920)));
        CameraState camera = h.getCameraPosition();
        assertTrue(camera.target.j == 52 && camera.zoom == 10);
        // The camera target maps to the screen centre, 540 by 960, which is half of each
        // dimension.
        assertEquals(new Point(540, 960), h.toScreenLocation(new LatLng(52, 5)));
        LatLng corner = h.fromScreenLocation(new Point(0, 0));
        // The corner's coordinates are above 52 and below 5, and mapping them back gives exactly
        // 0, 0.
        assertTrue(corner.j > 52 && corner.i < 5);
        assertEquals(new Point(0, 0), h.toScreenLocation(corner));
        // A null point gives null, but a null LatLng throws NullPointerException.
        assertNull(h.fromScreenLocation(null));
        assertThrows(NullPointerException.class, () -> h.toScreenLocation(null));
        // A binder that throws RemoteException on every transaction must show up as
        // RuntimeRemoteException from getCameraPosition.
        TypedHolder dead = new TypedHolder(0, new ProjectionProxy(new Binder() {
            protected boolean onTransact(int code, Parcel d, Parcel r, int f) throws RemoteException {
                throw new RemoteException("dead");
            }
        }));
        assertThrows(RuntimeRemoteException.class, dead::getCameraPosition);
    }

    @Test public void consentCodes() {
        TypedHolder h = new TypedHolder(8);
        assertEquals("100", h.toString());
        // Each code sets ANALYTICS_STORAGE and must change only the third character of the printed
        // string, to the digit paired with it: -30 gives 7, 0 gives 5, 10 gives 0. The first two
        // characters stay "10".
        for (int[] k : new int[][] {{-30, '7'}, {-20, '5'}, {-10, '3'}, {0, '5'}, {30, '4'}, {10, '0'}}) {
            h.setConsentFromCode(ConsentType.ANALYTICS_STORAGE, k[0]);
            assertEquals("10" + (char) k[1], h.toString());
        }
        EnumMap<ConsentType, ConsentSource> map = new EnumMap<>(ConsentType.class);
        map.put(ConsentType.AD_STORAGE, ConsentSource.TCF);
        // The put after construction must not appear in the copy's printed string.
        TypedHolder copy = new TypedHolder(map);
        map.put(ConsentType.ANALYTICS_STORAGE, ConsentSource.API);
        assertEquals("170", copy.toString());
    }

    @Test public void measurement() throws Exception {
        // The two flags pick the tag: both true gives FA-SVC, only the second true gives
        // FA-Internal, and any other pair gives FA.
        TypedHolder log = new TypedHolder(0, new ConsentManager());
        log.logEvent(Log.ERROR, "e", List.of("a"), true, true);
        log.logEvent(Log.WARN, "w", List.of("a", "b"), false, true);
        log.logEvent(Log.ERROR, "x", List.of(1, 2, 3), false, false);
        log.logEvent(Log.INFO, "i", List.of(1, 2, 3, 4), false, false);
        log.logEvent(Log.ASSERT, "s", List.of(), false, false);
        log.logEvent(Log.VERBOSE, "v", List.of(), true, false);
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            if (i.tag.startsWith("FA")) seen.append(i.tag + i.type + i.msg + "|");
        }
        // In the expected text, one to three arguments follow ": " and are joined by ", "; the
        // four-argument call logs only its message, and the VERBOSE call appears at level 3.
        assertEquals("FA-SVC6e: a|FA-Internal5w: a, b|FA6x: 1, 2, 3|FA4i|FA7s|FA3v|", seen.toString());

        j0_2 client = new j0_2();
        TypedHolder h = new TypedHolder(0, client);
        List<String> heard = new CopyOnWriteArrayList<>();
        MeasurementEventListener listener = (o, n, b, t) -> heard.add(o + n);
        h.registerEventListener(listener);
        // Registering the same listener twice leaves only one entry.
        h.registerEventListener(listener);
        assertEquals(1, client.e.size());
        client.b(new l0_2(client, "app", "_ae", new Bundle(), 1));
        CountDownLatch drained = new CountDownLatch(1);
        // The test relies on tasks running in queue order: the latch is queued after the event, so
        // once it counts down the event has been handled.
        client.b(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("app_ae"), heard);

        Service svc = new Service() {
            public IBinder onBind(Intent i) { return null; }
        };
        // Two holders over the same service share one session, and it is already initialized.
        AppMeasurementSession session = new TypedHolder(0, svc).createMeasurementSession();
        assertTrue(session.initialized);
        assertSame(session, new TypedHolder(0, svc).createMeasurementSession());
    }

    @Test public void parseSettingsByVersion() throws Exception {
        TypedHolder h = new TypedHolder(0, new DefaultSettings(0));
        String body = ",\"cache_duration\":60,\"features\":{\"collect_anrs\":true}}";
        Settings s = h.parseSettings(new JSONObject("{\"settings_version\":3" + body));
        assertEquals(3, s.settingsVersion);
        assertTrue(s.collectAnrs);
        // Version 3 reads the features and the cache duration; version 2 ignores both, so
        // collectAnrs is false and the cache duration is 3600 seconds instead of 60.
        Settings d = h.parseSettings(new JSONObject("{\"settings_version\":2" + body));
        assertFalse(d.collectAnrs);
        assertEquals(3600, d.cacheDurationSeconds);
        // Without settings_version, parsing throws JSONException.
        assertThrows(JSONException.class, () -> h.parseSettings(new JSONObject("{}")));
    }

    @Test public void enqueueRequest() {
        List<Object> got = new ArrayList<>();
        class Req extends NetworkRequest<Object> {
            Req() { super(0, "http://x/", got::add); }
            protected Response<Object> parseNetworkResponse(NetworkResponse r) { return null; }
            protected void deliverResponse(Object o) { got.add(o); }
        }
        // Delivery is posted to the main-looper handler, so nothing is collected until idle runs.
        TypedHolder h = new TypedHolder(new Handler(Looper.getMainLooper()));
        Req ok = new Req(), bad = new Req(), gone = new Req();
        // gone is cancelled before it is queued, so its result is never delivered.
        gone.cancel();
        VolleyError error = new VolleyError("x");
        // The request counts as delivered at once, but listeners run only after idle; the runnable
        // runs after the response, and the error goes to the listener given to super.
        h.enqueueRequest(ok, new NetworkResult("ok", null), () -> got.add("after"));
        h.enqueueRequest(bad, new NetworkResult(error), null);
        h.enqueueRequest(gone, new NetworkResult("no", null), null);
        assertTrue(ok.hasHadResponseDelivered() && bad.hasHadResponseDelivered() && got.isEmpty());
        idle();
        assertEquals(List.of("ok", "after", error), got);
    }

    @Test public void menuItemSelection() {
        NavigationController c = new NavigationController();
        MenuItemData root = c.menu = new MenuItemData();
        MenuItemHolder sub = new MenuItemHolder(root, new RoboMenuItem(ctx));
        TypedHolder h = new TypedHolder(0, c);
        // With no callback, a change on the sub item closes the root menu and selection is
        // refused.
        h.onItemChanged(sub, false);
        assertTrue(root.closed);
        assertFalse(h.shouldSelectItem(sub));
        List<Object> calls = new ArrayList<>();
        c.callback = new ItemSelectionListener() {
            public void onItemChanged(MenuItemData m, boolean closing) { calls.add(closing); }
            public boolean shouldSelectItem(MenuItemData m) { return true; }
        };
        root.closed = false;
        // With a callback, the closing flag is passed to it and the root stays open; the sub item
        // may be selected, the root may not.
        h.onItemChanged(root, true);
        assertFalse(root.closed);
        assertEquals(List.of(true), calls);
        assertTrue(h.shouldSelectItem(sub));
        assertFalse(h.shouldSelectItem(root));
    }

    @Test public void profileInstallerResult() {
        int[] code = {-1};
        // The broadcast is ordered so that the final receiver can read the result code the profile
        // receiver set.
        ctx.sendOrderedBroadcast(new Intent(ProfileInstallReceiver.ACTION_INSTALL_PROFILE).setPackage(
                ctx.getPackageName()), null, new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { code[0] = getResultCode(); }
        }, null, 0, null, null);
        idle();
        // Code 6 must come with an error-level RESULT_BASELINE_PROFILE_NOT_FOUND log that carries
        // an IOException.
        assertEquals(6, code[0]);
        ShadowLog.LogItem e = ShadowLog.getLogsForTag("ProfileInstaller").get(0);
        assertEquals("RESULT_BASELINE_PROFILE_NOT_FOUND", e.msg);
        assertTrue(e.type == Log.ERROR && e.throwable instanceof IOException);
    }

    @Test public void layoutHelpers() {
        FrameLayout list = new FrameLayout(ctx);
        list.setPadding(16, 0, 24, 0);
        View child = new View(ctx);
        list.addView(child);
        list.layout(0, 0, 1080, 100);
        // Margins 12 and 5 and decor insets 8 and 3 sit around the child's bounds, 100 to 500.
        app.layout.LayoutParams lp = new app.layout.LayoutParams(400, 50);
        lp.setMargins(12, 0, 5, 0);
        lp.decorInsets.set(8, 0, 3, 0);
        child.setLayoutParams(lp);
        child.layout(100, 0, 500, 50);
        TypedHolder h = new TypedHolder(0, new LayoutManager(list));
        assertSame(child, h.getChildAt(0));
        // Worked values: the start offset is the 16 left padding, the remaining space is 1080 - 24
        // = 1056, left with margin is 100 - 12 - 8 = 80, and right with margin is 500 + 5 + 3 =
        // 508.
        assertArrayEquals(new int[] {16, 1056, 80, 508}, new int[] {h.getStartOffset(), h.getRemainingSpace(),
                h.getLeftWithMargin(child), h.getRightWithMargin(child)});
    }

    private static WindowInsets insets(int top) {
        return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build();
    }

    @Test public void windowInsets() {
        CoordinatorLayout c = new CoordinatorLayout(ctx);
        c.layout(0, 0, 100, 100);
        // A 40 px top inset is stored, turns drawing on and requests a layout.
        c.dispatchApplyWindowInsets(insets(40));
        assertEquals(40, c.v.getTopInset());
        assertTrue(c.w && !c.willNotDraw() && c.isLayoutRequested());
        // After a fresh layout, the same 40 px inset requests no new layout.
        c.layout(0, 0, 100, 100);
        c.dispatchApplyWindowInsets(insets(40));
        assertFalse(c.isLayoutRequested());
        // A zero inset turns willNotDraw back on.
        c.dispatchApplyWindowInsets(insets(0));
        assertTrue(!c.w && c.willNotDraw());
    }
}
