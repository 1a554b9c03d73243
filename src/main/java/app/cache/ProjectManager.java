/*
 * Keeps a local database cache of projects and provides a lazily created shared instance rooted in
 * the app storage folder. updateProjects writes server project records straight into the projects
 * table of the JobStore's database. requestUpdate fetches those records: it sends a GET_PROJECTS
 * connection request on a cleared connection and checks the returned update. It then passes the
 * update, or the storage error, to an ObjectWrapper callback built around this manager.
 * findProject looks up device-made projects in the AppStorage project store, not in the database.
 */
package app.cache;

import access.AccessConnection;
import app.jobs.JobStore;
import app.libversion.ObjectWrapper;
import app.record.ProjectRecord;
import app.storage.TableHelper;
import app.catalog.ProjectInfo;
import app.update.ResultCallback;
import app.update.TextureEntry;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dratalia.net.storage.errors.StorageException;

import java.io.File;
import java.util.List;
import java.util.Vector;

import proto.ConnectionRequest;
import proto.ConnectionRequestBuilder;
import proto.ConnectionRequestType;
import proto.RequestKind;
import proto.ResponseType;

/** The local cache of the customer's projects and cost codes (cpm_sqll.db, see JobStore(File)). */
public final class ProjectManager {
    /**
     * Created on the first getDefaultInstance call. That method is synchronized, so concurrent
     * first calls still create only one instance.
     */
    private static ProjectManager defaultInstance;
    public final JobStore store;
    public int customerId;
    /** The ProjectControllers told after each update. */
    public final Vector projectCallbacks = new Vector();
    /** The storage folder, whose projects are those made on the device. */
    public final AppStorage storage = new AppStorage();

    /** The project made on the device with this id, or null. */
    public ProjectInfo findProject(int id) {
        // Searches only the on-device project store, never the cached projects table.
        return storage.projects.find(id);
    }

    public ProjectManager(File folder) {
        store = new JobStore(folder);
    }

    /** The cache in the app's storage folder. */
    public static synchronized ProjectManager getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ProjectManager(AppStorage.dir());
        }
        return defaultInstance;
    }

    /** Stores each ProjectRecord, replacing the row of the same globid. */
    public void updateProjects(List projects) {
        // The cast requires the store's jobColumns to be a TableHelper. Its open database is then
        // written to directly, bypassing the store.
        SQLiteDatabase db = ((TableHelper) store.jobColumns).db;
        // Each element is cast to ProjectRecord, so an element of another type throws
        // ClassCastException partway through, after the earlier rows are already written.
        for (Object item : projects) {
            ProjectRecord project = (ProjectRecord) item;
            ContentValues values = new ContentValues();
            values.put("name", project.name);
            values.put("description", project.description);
            values.put("handle", project.handle);
            values.put("custid", project.customerId);
            values.put("globid", project.globalId);
            values.put("timezone", project.timezone);
            values.put("codelist", project.codeList);
            values.put("folderhandle", project.folderHandle);
            // CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one.
            // A repeated globid therefore ends with the last record's values instead of a
            // duplicate or an error.
            db.insertWithOnConflict("projects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Asks the server for the user's projects and cost codes; the update or the error goes to onUpdateResult. */
    public void requestUpdate(AccessConnection connection) {
        ResultCallback callback = new ObjectWrapper(this);
        try {
            ConnectionRequestBuilder request = ConnectionRequest.DEFAULT_INSTANCE.createBuilder();
            request.setType(ConnectionRequestType.GET_PROJECTS);
            // The connection is cleared before the request is set, in the same order UploadJob
            // uses for each block.
            connection.clear();
            connection.request(RequestKind.CONNECTION).setConnection(request);
            // Blocks until an ACK response arrives and takes its update field. A StorageException
            // from either the exchange or verify skips the success call and reaches the callback
            // as the error.
            TextureEntry update = connection.sendAndReceive(ResponseType.ACK).update;
            AccessConnection.verify(update);
            // On success the error argument is null; on failure, below, the update argument is
            // null.
            callback.onUpdateResult(update, null);
        } catch (StorageException e) {
            callback.onUpdateResult(null, e);
        }
    }
}
