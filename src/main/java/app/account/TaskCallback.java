/*
 * Routes several framework callbacks through one class: a store query that loads a batch of stored
 * events and attaches their metadata, a component factory, network response and error listeners,
 * guarded database tasks, an event fan-out and an animator cancel hook. Each interface method
 * casts owner and owner2 to the types its branch expects, so a callback only works when it was
 * built with the matching tag and objects. Some branches write back into those objects, such as
 * the controller's company or the client's started flag. The two constructors take owner and
 * owner2 in opposite argument order, so callers must use the matching one.
 */
package app.account;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Trace;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.graphql.GraphQlClient;
import app.libversion.LibraryVersion;
import app.libversion.UploadCompletion;
import app.transform.MultiHolder;
import app.ui.handler.FoldersCallback;

import app.callback.ResultCallback;
import cancel.CancelListener;

import com.dratalia.smartdirt.SmartDirtActivity;
import com.android.volley.VolleyError;
import com.google.firebase.FirebaseCommonRegistrar;

import components.ComponentSpec;
import components.InstanceFactory;
import components.TextureEntry;

import events.EventHandler;
import events.EventPayload;

import fragment.EffectOperation;
import fragment.EpsgTable;
import fragment.Fragments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import metrics.DropReason;

import model.Company;
import model.JsonModel;
import model.ParentCompany;
import model.ProjectInfo;
import model.TypedModel;

import net.ErrorListener;
import net.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import priority.EventPriority;

import projects.Listener;

import runtime.Checks;

import store.EventStore;
import store.MetadataEntry;
import store.StoreConfig;
import store.StoreFunction;
import store.StoredEvent;

import sync.GuardedTask;

import transport.Destination;
import transport.Event;
import transport.EventBuilder;

import upload.ConfigBuilder;

import versions.VersionExtractor;

/**
 * Shared callback whose behaviour is selected by {@code tag}; {@code owner2} and {@code owner}
 * hold the objects the selected behaviour works on.
 */
public final class TaskCallback implements ResponseListener, ErrorListener, InstanceFactory,
    GuardedTask, StoreFunction, EventHandler, CancelListener {

    /**
     * Selects the branch inside create (3 or other), onErrorResponse (0, 6 to 13 or other),
     * onResponse (1, 2 or other) and execute (4 or other); apply, handle and onCancel ignore it.
     * The same number means different things in different methods.
     */
    public final int tag;
    public final Object owner2;
    public final Object owner;

    /**
     * In this constructor the first object becomes owner2 and the last becomes owner.
     */
    public TaskCallback(Object owner2, int tag, Object owner) {
        this.tag = tag;
        this.owner2 = owner2;
        this.owner = owner;
    }

    /**
     * Unlike the other constructor, the first object becomes owner and the second owner2; the
     * boolean is not used.
     */
    public TaskCallback(Object owner, Object owner2, int tag, boolean unused) {
        this.tag = tag;
        this.owner = owner;
        this.owner2 = owner2;
    }

    /**
     * Returns a list of StoredEvent holding at most loadBatchSize events. It loads events at the
     * destination's own priority first, then tops up from the other priorities in enum order, then
     * merges each event's rows from event_metadata into that event.
     */
    @Override
    public Object apply(Object o) {
        // The caller supplies the open database; owner2 must be the EventStore and owner the
        // Destination whose events are read.
        SQLiteDatabase database = (SQLiteDatabase) o;
        EventStore store = (EventStore) owner2;
        StoreConfig config = store.config;
        int batchSize = config.loadBatchSize;
        Destination destination = (Destination) owner;
        ArrayList list = store.loadEvents(database, destination, batchSize);
        // Fill the remaining batch with events of the other priorities
        for (EventPriority priority : EventPriority.values()) {
            if (priority != destination.priority) {
                int size = list.size();
                // Example: with a batch size of 100 and 60 events already loaded, remaining is 40,
                // so the next priority is asked for at most 40 events; once remaining reaches 0
                // the loop stops and later priorities are not queried.
                int remaining = config.loadBatchSize - size;
                if (remaining <= 0) {
                    break;
                }
                list.addAll(store.loadEvents(database, destination.withPriority(priority), remaining));
            }
        }
        HashMap map = new HashMap<>();
        // Joins the loaded ids into one SQL selection so all metadata is read in a single query;
        // ids 5 and 9 give "event_id IN (5,9)".
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            builder.append(((StoredEvent) list.get(i)).id);
            if (i < list.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder selection = builder.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"},
                selection.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups the metadata rows by event id, creating a set the first time an id
                // appears, so an event with several rows gets all of them.
                Set set = (Set) map.get(eventId);
                if (set == null) {
                    set = new HashSet<>();
                    map.put(eventId, set);
                }
                set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) iterator.next();
            // Events that have no metadata rows are left in the list unchanged.
            if (!map.containsKey(storedEvent.id)) {
                continue;
            }
            EventBuilder eventBuilder = storedEvent.event.toBuilder();
            long eventId = storedEvent.id;
            for (MetadataEntry entry : (Set<MetadataEntry>) map.get(eventId)) {
                eventBuilder.addMetadata(entry.name, entry.value);
            }
            Event event = eventBuilder.build();
            // Replaces the element in place through the list iterator, so the returned list keeps
            // the same order and size, and each event keeps its id and context while its event
            // gains the metadata.
            iterator.set(new StoredEvent(eventId, storedEvent.context, event));
        }
        return list;
    }

    /**
     * Tag 3 runs the spec's factory inside a trace section named by owner; any other tag builds a
     * LibraryVersion named by owner, whose value comes from the Context and is picked by the
     * extractor kind in owner2.
     */
    @Override
    public Object create(TextureEntry textureEntry) {
        switch (tag) {
            case 3: {
                String section = (String) owner;
                ComponentSpec spec = (ComponentSpec) owner2;
                try {
                    Trace.beginSection(section);
                    return spec.factory.create(textureEntry);
                } finally {
                    Trace.endSection();
                }
            }
            default: {
                Context context = (Context) textureEntry.get(Context.class);
                String value;
                switch (((VersionExtractor) owner2).kind) {
                    case 11: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        // Gives an empty string instead of failing when the context has no
                        // application info.
                        value = applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 12: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        value = applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
                        break;
                    }
                    case 13:
                        // Checks the features in a fixed order and the first match wins, so a
                        // device that reports both television and watch is recorded as "tv"; no
                        // match gives an empty string.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        } else {
                            value = "";
                        }
                        break;
                    default: {
                        // Any other kind reads the installer package name of this app; a null
                        // installer becomes an empty string.
                        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        value = installer != null ? FirebaseCommonRegistrar.safeValue(installer) : "";
                        break;
                    }
                }
                return new LibraryVersion((String) owner, value);
            }
        }
    }

    /**
     * Tag 0 shows the message in owner on the dialog and then dismisses it. Every other tag logs
     * which request failed and, when present, the raw response body. Only tags 8, 9 and 11 pass
     * the failure on to owner; the rest only log and print.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        switch (tag) {
            case 0: {
                ProgressDialog dialog = (ProgressDialog) owner2;
                dialog.setMessage((String) owner);
                dialog.dismiss();
                return;
            }
            case 6: {
                ((GraphQlClient) owner2).getClass();
                Log.i(GraphQlClient.class.getName(), "getFolders: Volley error");
                // A Volley error may carry no network response or no body, so both are checked
                // before the body bytes are decoded with the platform default charset.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.i(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((FoldersCallback) owner).getClass();
                System.out.println("error");
                return;
            }
            case 7: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "getMultipartUploadURL: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((EpsgTable) owner).getClass();
                Object companion = SmartDirtActivity.Companion;
                Log.e("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL",
                        "handleFlightData - error getMultipartUploadURL");
                System.out.println("error");
                return;
            }
            case 8: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "uploadFile: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((MultiHolder) owner).onError("");
                return;
            }
            case 9: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "completeAsset: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((ResultCallback) owner).onResult("error");
                return;
            }
            case 10: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "completeMultipartUpload: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((UploadCompletion) owner).getClass();
                Object companion = SmartDirtActivity.Companion;
                Log.e("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL",
                        "handleFlightData - error completeMultipartUpload");
                System.out.println("error");
                return;
            }
            case 11: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "triggerUAVProcessing: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((MultiHolder) owner).onError("error");
                return;
            }
            case 12: {
                ((GraphQlClient) owner2).getClass();
                // The getFolders, getProjects and createAsset branches log at info level; the
                // other request branches log at error level.
                Log.i(GraphQlClient.class.getName(), "getProjects: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.i(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((Listener) owner).getClass();
                System.out.println("error");
                return;
            }
            case 13: {
                ((GraphQlClient) owner2).getClass();
                Log.i(GraphQlClient.class.getName(), "createAsset: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.i(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((ResultCallback) owner).getClass();
                Object companion = SmartDirtActivity.Companion;
                Log.e("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL", "handleFlightData - error createAsset");
                System.out.println("error");
                return;
            }
            default: {
                ((GraphQlClient) owner2).getClass();
                Log.e(GraphQlClient.class.getName(), "addFileSpec: Volley error");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(GraphQlClient.class.getName(), new String(error.networkResponse.data));
                }
                ((AccountController) owner).getClass();
                Object companion = SmartDirtActivity.Companion;
                Log.e("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL", "handleFlightData - error addFileSpec");
                System.out.println("error");
                return;
            }
        }
    }

    /**
     * Passes the same payload to owner2 first and then to owner; if the first handler throws, the
     * second is not called.
     */
    @Override
    public void handle(EventPayload event) {
        ((EventHandler) owner2).handle(event);
        ((EventHandler) owner).handle(event);
    }

    /**
     * Tag 1 stores a parsed company on the controller, tag 2 refills a project list adapter, and
     * any other tag checks a GraphQL asset search for the pending asset and reports the result to
     * owner.
     */
    @Override
    public void onResponse(Object response) {
        switch (tag) {
            case 1: {
                JSONObject object = (JSONObject) response;
                AccountController controller = (AccountController) owner;
                controller.getClass();
                JsonModel company = new TypedModel(object, Company.class);

                // A missing or malformed parent_company key is only logged, so the company is
                // still stored, just without a parent.
                try {
                    company.parentCompany = new ParentCompany(object.getJSONObject("parent_company"));
                } catch (JSONException e) {
                    Log.e(company.getTag(), "missing parent company");
                }

                controller.company = company;
                ((ProgressDialog) owner2).dismiss();
                return;
            }
            case 2: {
                ArrayAdapter arrayAdapter = (ArrayAdapter) owner;
                ProgressDialog dialog = (ProgressDialog) owner2;
                JSONObject object = (JSONObject) response;

                try {
                    JSONArray results = object.getJSONArray("results");
                    // Clears the adapter before adding, so the list holds only the projects in
                    // this response.
                    arrayAdapter.clear();
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            // A malformed item is logged and skipped while the rest of the array
                            // is still added.
                            arrayAdapter.add(new ProjectInfo(results.getJSONObject(i)));
                        } catch (JSONException e) {
                            Log.e(AccountController.class.getName(), "failed to parse project item JSON");
                        }
                    }
                } catch (JSONException e) {
                    Log.e(AccountController.class.getName(), "failed to parse project list JSON");
                } finally {
                    // Runs even when "results" is missing, so the dialog is always dismissed and
                    // the adapter refreshed, possibly after being cleared.
                    dialog.dismiss();
                    arrayAdapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                EpsgTable table = (EpsgTable) owner;
                String body = (String) response;
                GraphQlClient client = (GraphQlClient) owner2;
                client.getClass();

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject assetsList = jsonObject.
                            getJSONObject("data").
                            getJSONObject("searchProjectV2").
                            getJSONObject("assets");
                    if (assetsList != null) {
                        int total = assetsList.getInt("total");
                        // A total of zero skips reading "contents", leaving started as it was.
                        if (total > 0) {
                            JSONArray assetsArray = assetsList.getJSONArray("contents");
                            // "total" counts all matches, "contents" holds only the returned
                            // page, so only its entries are read; a JSONException, such as a
                            // missing key, is rethrown unchecked below.
                            for (int i = 0; i < assetsArray.length(); i++) {
                                JSONObject asset = assetsArray.getJSONObject(i);
                                String assetName = asset.getString("name");
                                String assetFolderId = asset.getJSONObject("folder").
                                        getString("id");
                                // Both the folder id and the asset name must match the client's
                                // lastQuery and pendingQuery; e.g. lastQuery "f1" and pendingQuery
                                // "a.zip" match only an asset named "a.zip" inside folder "f1".
                                if (Objects.equals(client.lastQuery, assetFolderId) &&
                                        Objects.equals(client.pendingQuery, assetName)
                                ) {
                                    // started is only set to true here; the flight upload clears
                                    // it before each check.
                                    client.started = true;
                                }
                            }
                        }
                    }

                    // Reports the flag as the string "true" or "false", not as a boolean.
                    table.onAssetCheck(client.started ? "true" : "false");
                    return;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Tag 4 deletes the events whose ids are in owner; any other tag records the dropped-event
     * counts held in owner in the health store of owner2.
     */
    @Override
    public Object execute() {
        switch (tag) {
            case 4: {
                EventStore storage = ((ConfigBuilder) owner2).eventStore;
                storage.getClass();
                Iterable iterable = (Iterable) owner;
                // An empty id collection skips the statement, so no DELETE is built or run when
                // there is nothing to remove.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(iterable);
                    // Compiles and runs the statement directly on the store's database; the id
                    // list is built into the SQL text rather than bound as arguments.
                    storage.getDatabase().compileStatement(sql).execute();
                }

                return null;
            }
            default: {
                ConfigBuilder configBuilder = (ConfigBuilder) owner2;
                configBuilder.getClass();

                // owner maps a message string to an Integer count; each entry becomes one
                // dropped-event record.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) owner).entrySet()) {
                    // Widens the Integer count to the long that recordDroppedEvent takes, e.g. 3
                    // becomes 3L.
                    long count = ((Integer) entry.getValue()).intValue();
                    // Every entry is recorded with this one reason, whatever its message.
                    DropReason reason = DropReason.INVALID_PAYLOD;
                    String message = (String) entry.getKey();
                    configBuilder.healthStore.recordDroppedEvent(count, reason, message);
                }

                return null;
            }
        }
    }

    /**
     * Ends the animator in owner2 when its operation is canceled and logs the cancel when verbose
     * fragment logging is on.
     */
    @Override
    public void onCancel() {
        EffectOperation operation = (EffectOperation) owner;
        // The null check comes first, so a null operation throws before the animator is ended.
        Checks.checkNotNull(operation, "$operation");
        ((Animator) owner2).end();
        // Level 2 gates the verbose message, matching the Log.v call below it.
        if (Fragments.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animator from operation " + operation + " has been canceled.");
        }
    }
}
