// Stand-in for the bundled event-transport library's SQLite event store (tables built by SchemaManager).
package store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.account.TaskCallback;
import app.event.Encoding;
import app.jobs.JobPayload;
import metrics.DropReason;
import persistence.SchemaManager;
import sync.GuardedTask;
import transport.Destination;
import transport.Event;
import transport.EventBuilder;

public final class EventStore {
    public final SchemaManager schema;
    public final StoreConfig config;

    public EventStore(SchemaManager schema, StoreConfig config) {
        this.schema = schema;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        return schema.getWritableDatabase();
    }

    /** Runs function on the database in one transaction, committed only when it returns. */
    public Object inTransaction(StoreFunction function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public Object runCriticalSection(GuardedTask task) {
        // Begins the transaction once; the transport library's SQLiteEventStore retries while the
        // database is locked and throws SynchronizationException after its timeout.
        return inTransaction(db -> task.execute());
    }

    /** Stores the event and its metadata for this destination; returns the event's row id. */
    public long persist(Destination destination, Event event) {
        return (Long) inTransaction(db -> {
            ContentValues values = new ContentValues();
            values.put("backend_name", destination.backendName);
            values.put("priority", destination.priority.ordinal());
            values.put("extras", encodeExtras(destination.extras));
            values.put("transport_name", event.transportName);
            values.put("timestamp_ms", event.eventMillis);
            values.put("uptime_ms", event.uptimeMillis);
            values.put("payload_encoding", event.payload.encoding.name);
            values.put("payload", event.payload.bytes);
            values.put("code", event.code);
            // Inserts every time; the library's SQLiteEventStore first checks the database size
            // and, when full, records the event as dropped and returns -1.
            long id = ((SQLiteDatabase) db).insertOrThrow("events", null, values);
            for (Map.Entry<String, String> entry : event.metadata.entrySet()) {
                ContentValues row = new ContentValues();
                row.put("event_id", id);
                row.put("name", entry.getKey());
                row.put("value", entry.getValue());
                ((SQLiteDatabase) db).insertOrThrow("event_metadata", null, row);
            }
            return id;
        });
    }

    /** Up to config.loadBatchSize events of the destination, its own priority first (TaskCallback.apply). */
    public ArrayList loadBatch(Destination destination) {
        return (ArrayList) inTransaction(new TaskCallback(this, 5, destination));
    }

    /** At most limit events of exactly this destination and priority, oldest first, without metadata. */
    public ArrayList loadEvents(SQLiteDatabase db, Destination destination, int limit) {
        ArrayList list = new ArrayList();
        String[] columns = {"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code"};
        String[] args = {destination.backendName, String.valueOf(destination.priority.ordinal()), encodeExtras(destination.extras)};
        Cursor cursor = db.query("events", columns, "backend_name = ? AND priority = ? AND extras = ?", args, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventBuilder builder = new EventBuilder();
                builder.transportName = cursor.getString(1);
                builder.eventMillis = cursor.getLong(2);
                builder.uptimeMillis = cursor.getLong(3);
                builder.payload = new JobPayload(new Encoding(cursor.getString(4)), cursor.getBlob(5));
                builder.code = cursor.isNull(6) ? null : cursor.getInt(6);
                list.add(new StoredEvent(cursor.getLong(0), destination, builder.build()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Adds count to the dropped events recorded for this log source and reason. */
    public void recordDroppedEvent(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", new Object[]{logSource, reason.name()});
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.name()});
    }

    /** The ids as an SQL list, such as "(4,7,9)". */
    public static String toIdList(Iterable ids) {
        StringBuilder builder = new StringBuilder("(");
        for (Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
            builder.append(((Number) iterator.next()).longValue());
            if (iterator.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }

    /** Extras are kept as Base64 text; none is kept as "". */
    private static String encodeExtras(byte[] extras) {
        return extras == null ? "" : Base64.encodeToString(extras, Base64.NO_WRAP);
    }
}
