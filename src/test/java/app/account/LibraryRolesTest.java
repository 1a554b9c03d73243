/*
 * Robolectric tests that build TaskCallback, ObjectWrapper and MultiHolder with different
 * constructor arguments and check what each shape does. One TaskCallback type works as a version
 * reader, a traced component factory, an animator canceller or an event fan-out, depending on what
 * it is built with. The extension and map-field tests build their inputs through the msg and fd
 * helpers and assert on the backing maps directly. The last test checks how byte wrappers see a
 * write made to the array after they were built.
 */
package app.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import F3.*;
import android.animation.*;
import android.content.Context;
import app.libversion.*;
import app.transform.MultiHolder;
import components.*;
import events.*;
import java.util.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTrace;
import proto.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryRolesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Minimal message class whose static getDefaultInstance returns a new instance; MultiHolder is
     * given this class, and the refusing accessors are given its instances.
     */
    public static class Msg extends LiteMessage { public static Msg getDefaultInstance() { return new Msg(); } }

    /**
     * Wraps a VersionExtractor for the given kind in a TaskCallback named "lib", creates from a
     * TextureEntry on the application context, and reads the version string of the LibraryVersion
     * it returns.
     */
    private String version(int kind) {
        return ((LibraryVersion) new TaskCallback(new versions.VersionExtractor(kind), 0, "lib").create(new TextureEntry("x", ctx))).version;
    }

    @Test public void libraryVersionsFromAppContext() {
        // On the default emulated device, kinds 11 and 12 give "34" and "21", while kinds 13 and 0
        // stay empty until a device feature or an installer is set.
        assertEquals(asList("34", "21", "", ""), asList(version(11), version(12), version(13), version(0)));
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", version(13));
        // The watch feature is still set, so getting "tv" here means the television feature wins
        // when both features are present.
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature("android.hardware.type.television", true);
        assertEquals("tv", version(13));
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "my store/x");
        // The installer name "my store/x" comes back as "my_store_x": both the space and the slash
        // become underscores.
        assertEquals("my_store_x", version(0));
    }

    @Test public void componentFactoryRunsInTraceSection() {
        TextureEntry box = new TextureEntry(ctx);
        // The spec returns true only when it receives this same entry while the "fc" trace section
        // is open, so a true result shows the factory runs inside the section named by the third
        // argument.
        assertEquals(true, new TaskCallback(new ComponentSpec(c -> c == box && ShadowTrace.getCurrentSections().contains("fc")), 3, "fc").create(box));
        TaskCallback failing = new TaskCallback(new ComponentSpec(c -> { throw new IllegalStateException(); }), 3, "s");
        assertThrows(IllegalStateException.class, () -> failing.create(box));
        // No section is left open after the throwing factory, so the section is closed even when
        // creation fails.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test public void cancelEndsAnimatorOfOperation() {
        List<String> ended = new ArrayList<>();
        // b is cloned before the listener is added, so only a can report its end; both are started
        // so both are running when cancel is called.
        ValueAnimator a = ValueAnimator.ofFloat(0, 1).setDuration(10000), b = a.clone();
        a.addListener(new AnimatorListenerAdapter() { @Override public void onAnimationEnd(Animator x) { ended.add("a"); } });
        a.start();
        b.start();
        // Cancelling with an EffectOperation ends a at once, and its end listener fires before the
        // assertion.
        new TaskCallback(a, 0, new fragment.EffectOperation("frag")).onCancel();
        assertEquals(asList("a"), ended);
        // With a null operation, onCancel throws NullPointerException and b keeps running.
        assertThrows(NullPointerException.class, () -> new TaskCallback(b, 0, null).onCancel());
        assertTrue(b.isStarted());
    }

    @Test public void eventFansOutToBothHandlers() {
        List<Object> got = new ArrayList<>();
        EventHandler first = x -> got.add(1), second = x -> got.add(x.payload);
        // Both handlers get the same payload, first before second, as the order of the expected
        // list shows.
        new TaskCallback(first, 0, second).handle(new EventPayload("p"));
        assertEquals(asList(1, "p"), got);
    }

    /**
     * Builds an S0_2 whose field map holds v under fd.
     */
    private static S0_2 msg(Z0_2 fd, Object v) { S0_2 m = new S0_2(); m.fields.d.put(fd, v); return m; }

    /**
     * Builds a Z0_2 from number n and passes the repeated flag twice.
     */
    private static Z0_2 fd(int n, boolean repeated) { return new Z0_2(new U_2(n), repeated, repeated); }

    @Test public void extensionFieldsSetAddAndFreeze() {
        m1_2 fields = new m1_2();
        ObjectWrapper set = new ObjectWrapper(fields);
        Z0_2 one = fd(1, false), many = fd(2, true);
        // Getting the same object back is what makes the chained calls on the next line valid.
        assertSame(set, set.h(one, "a"));
        set.p(many, 1).p(many, 2);
        // The backing map keeps insertion order: first the single value, then one list that holds
        // both repeated values.
        assertEquals(asList("a", asList(1, 2)), new ArrayList<>(fields.d.values()));
        assertEquals(asList(1, 2), asList(set.o(one), set.o(many)));
        set.j();
        // From here on, both kinds of write must fail with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> set.h(one, "b"));
        assertThrows(UnsupportedOperationException.class, () -> set.p(many, 3));
    }

    @Test public void messageExtensionWrittenReadAndLookedUp() {
        l1_2 reg = new l1_2();
        Z0_2 a = fd(9, false), b = fd(10, false), tag = fd(1, false), other = fd(2, false);
        m_2 source = new m_2(), out = new m_2(), in = new m_2();
        // source gets two messages, tagged "x" and "y", and in gets one under a different field,
        // so later reads show which entries were taken.
        source.n(0, msg(tag, "x"), reg);
        source.n(0, msg(tag, "y"), reg);
        in.n(0, msg(other, "z"), reg);
        m1_2 fields = new m1_2();
        fields.n(a, new O1_2(new S0_2(), source, reg));
        fields.n(b, new O1_2(new S0_2(), source, reg));
        ObjectWrapper schema = new ObjectWrapper(fields);
        schema.c(out, reg, a);
        schema.c(out, reg, a);
        S0_2 written = (S0_2) fields.d.get(a);
        assertEquals("x", written.fields.d.get(tag));
        // Both writes for field a must add an entry that pairs field number 9 with the same stored
        // message.
        for (Object[] e : out.entries) assertArrayEquals(new Object[] {9, written}, e);
        assertEquals(2, out.entries.size());
        schema.i(in, reg, b);
        // Field b ends up holding "y" from source, followed by "z" from in.
        assertEquals(asList("y", "z"), new ArrayList<>(((S0_2) fields.d.get(b)).fields.d.values()));
        assertThrows(NullPointerException.class, () -> schema.c(out, reg, fd(3, true)));
        assertThrows(NullPointerException.class, () -> schema.i(in, reg, other));
        j1_2 registry = new j1_2();
        S0_2 type = new S0_2();
        schema.m(registry, type, 5);
        registry.d.put(new i1_2(type, 5), a);
        // The lookup passed while the registry was empty; once a Z0_2 is stored under that key,
        // the same lookup must fail with ClassCastException.
        assertThrows(ClassCastException.class, () -> schema.m(registry, type, 5));
    }

    @Test public void mapFieldAccessorsRefuseAndBytesRead() {
        MessageInfo info = new MessageInfo(0);
        // Built from this info and Msg, construction must fail, and the message must name the
        // message class.
        Exception e = assertThrows(IllegalArgumentException.class, () -> new MultiHolder(info, Msg.class));
        assertEquals("No map fields found in " + Msg.class.getName(), e.getMessage());
        MultiHolder map = new MultiHolder(4, info);
        FieldDescriptor f = new FieldDescriptor();
        assertThrows(IllegalArgumentException.class, () -> map.readField(new Msg()));
        assertThrows(IllegalArgumentException.class, () -> map.getFieldValue(f));
        assertThrows(RuntimeException.class, () -> map.setField(f, 1));
        assertThrows(RuntimeException.class, () -> map.addRepeatedField(f, 1));
        // These three accessors fail with UnsupportedOperationException, not with the argument
        // errors above.
        for (ThrowingRunnable r : new ThrowingRunnable[] {() -> map.hasField(new Msg()), () -> map.hasFieldValue(f), () -> map.newBuilderForField(f)})
            assertThrows(UnsupportedOperationException.class, r);
        assertThrows(NullPointerException.class, map::newBuilder);
        byte[] raw = {1, 2, 3};
        ObjectWrapper lite = new ObjectWrapper(raw);
        MultiHolder bytes = new MultiHolder(0, new Bytes(raw));
        raw[2] = 9;
        // The array changed after both wrappers were built: ObjectWrapper reads the new 9 at index
        // 2, the Bytes-backed holder still reads 3, and both report size 3.
        assertEquals(asList(3, (byte) 9, 3, (byte) 3), asList(lite.size(), lite.l(2), bytes.size(), bytes.byteAt(2)));
    }
}
