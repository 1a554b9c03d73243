/*
 * Checks the event transport runtime: scheduling events through a named transport, storing them
 * with payload and metadata, loading them in batches, deleting them, recording dropped-event
 * counts, and sending session events as JSON. The runtime is a static singleton, so setUp and
 * tearDown reset it, and every test gets a fresh instance with its own store and executor.
 * Scheduling runs on the store's executor, so tests call idle before reading the database. Some
 * store operations are driven through TaskCallback codes inside a critical section, just as the
 * runtime issues them.
 */
package app.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import adapters.SessionEvent;
import android.database.Cursor;
import android.os.SystemClock;
import app.account.TaskCallback;
import app.data.EventData;
import app.event.*;
import app.eventstore.EventStoreFactory;
import app.transform.MultiHolder;
import java.util.*;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import store.*;
import transport.Destination;

@RunWith(RobolectricTestRunner.class)
public class TransportRuntimeTest {
    TransportRuntime rt;
    EventStoreFactory sched;
    TextureEntry factory;

    @Before public void setUp() {
        // The singleton field is cleared first, so initialize builds a new runtime instead of
        // reusing one from another test.
        TransportRuntime.instance = null;
        TransportRuntime.initialize(RuntimeEnvironment.getApplication());
        rt = TransportRuntime.getInstance();
        sched = (EventStoreFactory) rt.eventStore;
        factory = rt.newTransport(new EventData("https://e.example/log", "key"));
    }

    @After public void tearDown() throws Exception {
        // Pending writes must finish before the schema is closed, or a queued task would write to
        // a closed database.
        idle();
        sched.store.schema.close();
        ((ExecutorService) sched.executor).shutdown();
        TransportRuntime.instance = null;
    }

    /**
     * Waits up to 10 s for an empty task. The tests rely on it so that events already scheduled
     * are stored before they query.
     */
    void idle() throws Exception {
        ((ExecutorService) sched.executor).submit(() -> {}).get(10, TimeUnit.SECONDS);
    }

    /**
     * Every transport built here has the name "T" and proto encoding, while the transformer turns
     * each payload into bytes.
     */
    JobStore transport(Transformer t) { return factory.getTransport("T", new Encoding("proto"), t); }

    String text(List<StoredEvent> batch) {
        StringBuilder b = new StringBuilder();
        // The payload bytes are read back as UTF-8 and joined, so a batch holding events a and b
        // gives "ab".
        for (StoredEvent e : batch) b.append(new String(e.event.payload.bytes, UTF_8));
        return b.toString();
    }

    long count(String table) {
        // The table name is put straight into the SQL, so only fixed names from the tests belong
        // here.
        Cursor c = sched.store.getDatabase().rawQuery("SELECT count(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test public void schedulesLoadsAndDeletes() throws Exception {
        JobStore t = transport(v -> ((String) v).getBytes(UTF_8));
        long before = System.currentTimeMillis();
        t.schedule(new Event("a", Priority.DEFAULT), null);
        t.schedule(new Event("b", Priority.HIGHEST), null);
        t.schedule(new Event("c", Priority.HIGHEST), null);
        idle();
        List<StoredEvent> batch = sched.store.loadBatch(factory.destination.withPriority(Priority.HIGHEST));
        // The test expects both HIGHEST events first in the order they were scheduled, followed by
        // the DEFAULT event: "bca".
        assertEquals("bca", text(batch));
        for (StoredEvent e : batch) {
            assertEquals("T", e.event.transportName);
            assertEquals("proto", e.event.payload.encoding.name);
            assertTrue(e.event.eventMillis >= before && e.event.eventMillis <= System.currentTimeMillis());
            // Robolectric's clock does not advance by itself, so the stored uptime equals
            // elapsedRealtime exactly.
            assertEquals(SystemClock.elapsedRealtime(), e.event.uptimeMillis);
            assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), e.event.metadata.get("sdk-version"));
        }
        EventStore small = new EventStore(sched.store.schema, new StoreConfig(2));
        // A store over the same schema with StoreConfig(2) returns at most two events, the first
        // two scheduled: "ab".
        assertEquals("ab", text((List) small.inTransaction(new TaskCallback(small, 5, factory.destination))));

        // Code 4 deletes the events with the given ids, here the first of the loaded batch, which
        // is b.
        sched.store.runCriticalSection(new TaskCallback(rt.configStore, 4, Arrays.asList(batch.get(0).id)));
        assertEquals("ac", text(sched.store.loadBatch(factory.destination)));
        // Deleting b also removes its metadata, so 2 * 3 rows remain for a and c.
        assertEquals(2 * 3, count("event_metadata"));
    }

    @Test public void recordsDroppedEvents() {
        HashMap<String, Integer> drops = new HashMap<>();
        drops.put("src1", 3);
        drops.put("src2", 1);
        // Code 5 writes one dropped-events row per log source, each with the count from the map.
        sched.store.runCriticalSection(new TaskCallback(rt.configStore, 5, drops));
        Cursor c = sched.store.getDatabase().rawQuery(
                "SELECT log_source, reason, events_dropped_count FROM log_event_dropped ORDER BY log_source", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) b.append(c.getString(0)).append(c.getString(1)).append(c.getLong(2)).append(';');
        c.close();
        // Every source gets the same reason, spelled as the store writes it.
        assertEquals("src1INVALID_PAYLOD3;src2INVALID_PAYLOD1;", b.toString());
    }

    @Test public void rejectsMistakesWithoutSideEffects() throws Exception {
        // A null transformer fails at schedule time, and the test expects no event to reach the
        // table.
        assertThrows(NullPointerException.class, () -> transport(null).schedule(new Event("x", Priority.DEFAULT), null));
        idle();
        assertEquals(0, count("events"));
        TransportRuntime.instance = null;
        // Once the instance is cleared, getInstance throws instead of creating a runtime.
        assertThrows(IllegalStateException.class, TransportRuntime::getInstance);
    }

    @Test public void sendsSessionEventAsJson() throws Exception {
        // The provider hands the holder a transport for an endpoint without URL or key.
        MultiHolder holder = new MultiHolder(0, (providers.Provider) () -> rt.newTransport(new EventData(null, null)));
        // The SessionEvent fields are, in order: session id, first session id, session index and
        // timestamp.
        holder.sendSessionEvent(new SessionEvent("s1", "s0", 2, 123L));
        idle();
        Destination d = rt.newTransport(new EventData(null, null)).destination;
        List<StoredEvent> batch = sched.store.loadBatch(d);
        assertEquals(1, batch.size());
        assertEquals("FIREBASE_APPQUALITY_SESSION", batch.get(0).event.transportName);
        assertEquals("json", batch.get(0).event.payload.encoding.name);
        JSONObject json = new JSONObject(new String(batch.get(0).event.payload.bytes, UTF_8));
        assertEquals("s1", json.getString("session_id"));
        assertEquals(2, json.getInt("session_index"));
        // The session event is stored only under its own destination, so the batch for the test's
        // transport stays empty.
        assertTrue(sched.store.loadBatch(factory.destination).isEmpty());
    }
}
