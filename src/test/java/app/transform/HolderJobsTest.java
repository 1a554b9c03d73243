/*
 * Robolectric tests that each wrap a collaborator in a MultiHolder, ObjectWrapper or TypedHolder,
 * drive it, and check the visible outcome: stored or sent crash reports, recorded events, scroll
 * positions, built objects, transformed points, parsed image attributes and delivered results. All
 * tests share a temporary folder, the application context, a one-thread executor and a
 * synchronized list that collects sent report text. Work that finishes on the executor is awaited
 * by blocking on futures for at most five seconds, or by polling with await and then asserting.
 * The executor is shut down after every test so queued work cannot reach the next one.
 */
package app.transform;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import Y2.*;

import android.app.Fragment;
import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.*;
import app.libversion.ObjectWrapper;
import app.common.TypedHolder;
import com.google.android.gms.internal.measurement.*;
import crash.*;
import fragments.*;
import geometry.AlignResult;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import store.*;

@RunWith(RobolectricTestRunner.class)
public class HolderJobsTest {
    /**
     * A fresh directory per test, removed afterwards, so report folders and written JPEG files
     * from one test are never seen by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Must be a named static class: the view model key is built from its canonical name, and an
     * anonymous class has none, which is what the last assertion of viewModelKeptUnderDefaultKey
     * relies on.
     */
    public static class Model extends ViewModel {}

    /**
     * One thread means submitted jobs run one at a time in submission order; shutdownNow in stop
     * interrupts whatever is still queued.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(1);
    /**
     * Synchronized because the worker thread appends report text while the test thread reads the
     * size and contents.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    @After public void stop() { worker.shutdownNow(); }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, and returns quietly on timeout, so every
     * caller must assert the condition itself afterwards.
     */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
    }

    @Test public void reportsSentAtStartAndUncaughtCrashStored() throws Exception {
        File dir = new File(tmp.getRoot(), "reports");
        CrashController c = new CrashController(new WorkerSet(new Worker(worker)), new ReportCoordinator(dir, sent::add));
        MultiHolder start = new MultiHolder(0, new base.ControllerRef(c)), handler = new MultiHolder(0, c);
        settings.SettingsProvider sp = new settings.SettingsProvider();
        // A null settings argument still gives an already completed future, while the controller's
        // report-sent task stays pending until real settings are supplied.
        assertTrue(start.then(null).future.isDone());
        assertFalse(c.reportSentTask.future.isDone());
        // With no settings yet, the crash is written to the report directory instead of being
        // sent, so exactly one file appears.
        handler.handleUncaughtException(sp, new Thread("t1"), new IllegalStateException("boom"));
        assertEquals(1, dir.list().length);
        // Supplying settings releases the pending task; the stored report is then sent from the
        // worker thread, hence the wait on the future followed by polling the list.
        start.then(new g3.c_2());
        c.reportSentTask.future.get(5, SECONDS);
        await(() -> sent.size() == 1);
        assertEquals(1, sent.size());
        // The sent text must name both the crashing thread and the exception message.
        assertTrue(sent.get(0).contains("thread t1") && sent.get(0).contains("boom"));
        // Once the provider holds settings, the second crash is sent at once, checked with no
        // wait, and the directory ends empty, so the stored report was removed after being sent.
        sp.settings = new g3.c_2();
        handler.handleUncaughtException(sp, new Thread("t2"), new RuntimeException());
        assertEquals(2, sent.size());
        assertEquals(0, dir.list().length);
    }

    @Test public void crashTimeSendLogsBreadcrumb() throws Exception {
        File dir = tmp.newFolder("r");
        // A report left in the directory before the sender is built must be the one that is later
        // sent, with its body unchanged.
        Files.write(new File(dir, "1.crash").toPath(), "old".getBytes());
        r_2 workers = new r_2(new s_2(worker));
        ObjectWrapper crumbs = new ObjectWrapper();
        q_2 core = new q_2(workers, System.currentTimeMillis());
        crumbs.s(new Bundle(), "dropped");
        crumbs.q(new o_2(core));
        ObjectWrapper send = new ObjectWrapper(new j_2(new k_2(workers, new m_2(dir, sent::add), crumbs)));
        // The null call must finish without sending anything; only the later call carrying
        // settings sends the stored "old" report.
        assertNull(send.A(null).future.get(5, SECONDS));
        assertTrue(sent.isEmpty());
        send.A(new g3.c_2()).future.get(5, SECONDS);
        assertEquals(asList("old"), sent);
        // The breadcrumb is written asynchronously, so the log is polled before reading entry 0,
        // which would throw if still empty.
        await(() -> core.log.size() == 1);
        String line = core.log.get(0);
        // The line must start with a number, then the literal $A$: marker, an event named _ae, and
        // a fatal parameter equal to 1.
        assertTrue(line, line.matches("\\d+ \\$A\\$:\\{\"name\":\"_ae\",\"parameters\":\\{.*\"fatal\":1.*"));
        // An empty bundle gives an empty parameters object, which shows the name-plus-parameters
        // JSON shape used by the breadcrumb line.
        assertEquals("{\"name\":\"e\",\"parameters\":{}}", ObjectWrapper.toEventJson(new Bundle(), "e"));
    }

    @Test public void analyticsEventGoesToClxUnlessBlocked() throws Exception {
        j0_2 sdk = new j0_2();
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        new TypedHolder(0, sdk).registerEventListener((origin, name, p, ts) -> logged.add(origin + name + p.getString("k") + p.getLong("_r")));
        MultiHolder listener = new MultiHolder(0, new connector.AnalyticsConnector(new connector.MeasurementSdk(sdk)));
        Bundle ok = new Bundle(), blocked = new Bundle();
        ok.putString("k", "v");
        blocked.putString("_e", "x");
        listener.onEvent(ok);
        listener.onEvent(blocked);
        analytics.EventRules.blockedOrigins.add("clx");
        // The blocked-origin set is static, so finally clears it even if onEvent throws, keeping
        // it from leaking into other tests.
        try { listener.onEvent(ok); } finally { analytics.EventRules.blockedOrigins.clear(); }
        CountDownLatch idle = new CountDownLatch(1);
        sdk.b(idle::countDown);
        assertTrue(idle.await(5, SECONDS));
        // Each entry joins origin, event name, the k value and the _r count: clx + _ae + v + 1.
        // The bundle carrying _e and the event sent while clx was blocked add nothing.
        assertEquals(asList("clx_aev1"), logged);
    }

    @Test public void dispatchHandsResultOn() {
        // A one-element array lets the lambda change the count, which a plain local could not;
        // dispatch must run the result exactly once.
        int[] n = {0};
        new MultiHolder(0, (proto.NetworkResult) () -> n[0]++).dispatch();
        assertEquals(1, n[0]);
    }

    @Test public void flingWithinScrollRange() {
        NestedScrollView v = new NestedScrollView(ctx);
        v.addView(new View(ctx), 100, 1000);
        // A width spec of 0 is UNSPECIFIED with size 0, while the height is exactly 200, so the
        // 1000-tall child can scroll by up to 1000 − 200 = 800.
        v.measure(0, View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 200);
        ObjectWrapper fling = new ObjectWrapper(v);
        v.l.startScroll(0, 0, 0, 50, 10000);
        assertFalse(fling.b(0f));
        assertFalse(v.l.isFinished());
        assertTrue(fling.b(1e6f));
        // A very large velocity is clamped to the scroll range, so the final Y is the 800 maximum
        // rather than an overshoot.
        assertEquals(800, v.l.getFinalY());
        fling.t();
        assertTrue(v.l.isFinished());
        assertTrue(fling.n() < 0);
    }

    @Test public void contentInfoBuiltFromClip() {
        ObjectWrapper builder = new ObjectWrapper(ClipData.newPlainText("l", "text"), ContentInfo.SOURCE_INPUT_METHOD);
        Bundle extras = new Bundle();
        builder.f(extras);
        builder.u(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
        builder.k(Uri.EMPTY);
        content.ContentInfoSource info = builder.a().compat;
        assertEquals("text", info.getClip().getItemAt(0).getText());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, info.getSource());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.getFlags());
        // assertSame shows the link URI and the extras bundle are kept by reference inside the
        // wrapped platform object.
        assertSame(Uri.EMPTY, info.getWrapped().getLinkUri());
        assertSame(extras, info.getWrapped().getExtras());
        assertTrue(info.toString().startsWith("ContentInfoCompat{ContentInfo{"));
    }

    @Test public void accessibilityItemAndProvider() {
        CollectionItemInfo item = (CollectionItemInfo) ObjectWrapper.obtainCollectionItemInfo(true, 2, 1, 3, 4).wrapped;
        // The arguments map as row 2, column 3, column span 4, selected true; heading stays false.
        // The third argument, 1, is not checked here.
        assertEquals(asList(2, 3, 4, true, false),
            asList(item.getRowIndex(), item.getColumnIndex(), item.getColumnSpan(), item.isSelected(), item.isHeading()));
        // The override says yes only for id 5; the platform provider taken from payload must route
        // its own performAction to it, whatever the action value.
        MultiHolder compat = new MultiHolder(9) {
            @Override public boolean performAction(int id, int action, Bundle args) { return id == 5; }
        };
        AccessibilityNodeProvider p = (AccessibilityNodeProvider) compat.payload;
        assertTrue(p.performAction(5, 16, null));
    }

    /**
     * Maps the point (px, 1−px, 1−px), so px 0 checks (0,1,1) and px 1 checks (1,0,0), each within
     * 1e-9 per axis.
     */
    private static void near(double x, double y, double z, MultiHolder m, double px) {
        AlignResult p = m.transform(new AlignResult(px, 1 - px, 1 - px));
        assertArrayEquals(new double[] {x, y, z}, new double[] {p.x, p.y, p.z}, 1e-9);
    }

    /**
     * New operations act on the point before the existing ones. For example, after
     * translate(5,0,0) then scale(2,3), (1,0,0) scales to (2,0,0) and then moves to (7,0,0).
     * Rotation by π/2 turns about z, taking (x,y) to (−y,x). Multiplying by copy runs copy first:
     * (1,0,0) becomes (7,0,0), translates to (8,2,3) and rotates to (−2,8,3).
     */
    @Test public void matrixTransforms() {
        MultiHolder m = new MultiHolder(6);
        near(0, 1, 1, m, 0);
        m.translate(5, 0, 0);
        m.scale(2, 3);
        near(7, 0, 0, m, 1);
        // The copy must keep the old matrix after m is reset; checked later, where (0,1,1) still
        // maps to (5,3,1).
        MultiHolder copy = new MultiHolder(m);
        m.setIdentity();
        m.rotate(Math.PI / 2);
        near(0, 1, 0, m, 1);
        m.translate(1, 2, 3);
        near(-2, 2, 3, m, 1);
        near(5, 3, 1, copy, 0);
        m.multiply(copy);
        near(-2, 8, 3, m, 1);
    }

    /**
     * Writes a minimal JPEG: start marker, two APP1 segments (the fixed EXIF block, then an XMP
     * packet built from the xmp attributes), then end marker. Each length field counts its own two
     * bytes, hence the +2.
     */
    private Uri jpeg(String name, String xmp) throws IOException {
        byte[] exif = "Exif\0\0MM\0*\0\0\0\b\0\1\1\17\0\2\0\0\0\4DJI\0\0\0\0\0".getBytes();
        File f = tmp.newFile(name);
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(f))) {
            d.writeShort(0xFFD8);
            for (byte[] seg : new byte[][] {exif, ("http://ns.adobe.com/xap/1.0/\0<x " + xmp + "/>").getBytes()}) {
                d.writeShort(0xFFE1);
                d.writeShort(seg.length + 2);
                d.write(seg);
            }
            d.writeShort(0xFFD9);
        }
        return Uri.fromFile(f);
    }

    @Test public void exifAttributesFromImageAndXmp() throws Exception {
        // The Make comes from the EXIF block; XMP values parse as doubles, a leading plus sign is
        // accepted, and a missing attribute reads as 0.
        MultiHolder a = new MultiHolder(ctx, jpeg("a.jpg", "dji:Alt=\"+12.5\" dji:Yaw=\"-30\""));
        assertEquals("DJI", a.getAttribute("Make"));
        assertEquals(12.5, a.getDouble("dji:Alt"), 0);
        assertEquals(-30, a.getDouble("dji:Yaw"), 0);
        assertEquals(0, a.getDouble("dji:Roll"), 0);
        assertEquals(40, new MultiHolder(ctx, jpeg("b.jpg", "dji:Alt=\"40\"")).getDouble("dji:Alt"), 0);
    }

    @Test public void exifLookupsKeepToTheirOwnImage() throws Exception {
        MultiHolder a = new MultiHolder(ctx, jpeg("a.jpg", "dji:Yaw=\"-30\""));
        MultiHolder b = new MultiHolder(ctx, jpeg("b.jpg", "dji:Alt=\"40\""));
        assertEquals(40, b.getDouble("dji:Alt"), 0);
        // Reading b first must not make its Alt visible through a, whose XMP lacks Alt, so a
        // returns the 0 default.
        assertEquals(0, a.getDouble("dji:Alt"), 0);
    }

    @Test public void activityResultToLastLaunchedFragment() {
        FragmentManager fm = new FragmentManager();
        List<String> got = new ArrayList<>();
        fm.fragmentStore.active.put("f1", new Fragment() {
            @Override public void onActivityResult(int rc, int code, Intent data) { got.add(rc + "/" + code + data.getAction()); }
        });
        fm.launchedFragments.add(new LaunchedFragmentInfo("f1", 7));
        fm.launchedFragments.add(new LaunchedFragmentInfo("gone", 8));
        MultiHolder callback = new MultiHolder(0, fm);
        // Results are matched from the end of the launched list: A pops "gone", which has no
        // active fragment and is dropped; B pops f1 and arrives with request code 7; C finds the
        // list empty and is dropped.
        for (String action : new String[] {"A", "B", "C"}) callback.onActivityResult(new result.ActivityResult(-1, new Intent(action)));
        assertEquals(asList("7/-1B"), got);
        assertTrue(fm.launchedFragments.isEmpty());
    }

    @Test public void viewModelKeptUnderDefaultKey() {
        ViewModelStore store = new ViewModelStore();
        MultiHolder provider = new MultiHolder(store, c -> new Model());
        ViewModel m = provider.getViewModel(Model.class);
        assertSame(m, provider.getViewModel(Model.class));
        // The store key is the DefaultKey prefix plus the class's canonical name, dotted rather
        // than with a $ for the nested class.
        assertSame(m, store.get("androidx.lifecycle.ViewModelProvider.DefaultKey:app.transform.HolderJobsTest.Model"));
        assertThrows(IllegalArgumentException.class, () -> provider.getViewModel(new ViewModel() {}.getClass()));
    }

    @Test public void sessionsFlagFromMetadata() {
        assertNull(new MultiHolder(ctx).isSessionsEnabled());
        Bundle meta = new Bundle();
        meta.putBoolean("firebase_sessions_enabled", false);
        // The shadow package info is changed in place, and a new MultiHolder then reads the flag,
        // going from null when absent to false.
        Shadows.shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = meta;
        assertEquals(false, new MultiHolder(ctx).isSessionsEnabled());
    }

    @Test public void dataStoreUpdateReachesCollector() {
        DataStoreImpl store = new DataStoreImpl(1);
        List<Object> seen = new ArrayList<>();
        Continuation<Object> cont = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object r) { seen.add("end"); }
        };
        // Collecting against a store that starts at 1 emits 1 at once.
        new MultiHolder(0, new DataFlow(store)).collect((v, c) -> { seen.add(v); return Unit.INSTANCE; }, cont);
        assertEquals(42, new MultiHolder(0, store).updateData((v, c) -> (Integer) v + 41, cont));
        // The update turns 1 into 1 + 41 = 42, returns it and emits it to the collector; "end" is
        // absent, so the continuation had not been resumed by then.
        assertEquals(asList(1, 42), seen);
    }
}
