/*
 * Stores deferred jobs in Android SQLite and, through its other constructors, reuses the same five
 * untyped fields for unrelated roles. Built from a ContextWrapper, the fields hold a
 * JobDatabaseHelper, the jobs column list and two status filters, and readJob, queryJobs,
 * getJobByTime, updateJob and removeJob read and write the jobs table through the database field.
 * Built from five objects, schedule and get cast those same fields to transport pieces or to
 * providers instead. Built from a directory, it opens cpm_sqll.db, creates its four tables on
 * first use and patches older schemas on every open.
 */
package app.jobs;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.android.gms.internal.measurement.w1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

import app.codec.CodecRegistry;
import app.common.ResultCallback;
import app.creation.CreationContext;
import app.deferred.DeferredJob;
import app.deferred.JobDatabaseHelper;
import app.event.Encoding;
import app.event.Event;
import app.event.FailureCallback;
import app.event.Transformer;
import app.eventstore.EventStoreFactory;
import app.factory.JobFactory;
import inject.Supplier;
import app.project.Project;
import app.provider.ValueProvider;
import app.record.ProjectRecord;
import store.StoreConfig;
import app.storage.TableHelper;
import app.tasks.ScheduleTask;
import app.transform.TransformerSet;

public final class JobStore implements Supplier {

    /**
     * The role depends on the constructor: a JobDatabaseHelper, a JobBuilder, a ValueProvider or
     * the opened SQLiteDatabase.
     */
    public Object dbHelper;
    /**
     * The job queries cast this to SQLiteDatabase, but the ContextWrapper constructor leaves it
     * null, so it must be assigned before any jobs-table method runs.
     */
    public Object database;
    /**
     * In the jobs role, this is the projection whose order readJob's positional indices 0 to 11
     * depend on.
     */
    public final Object jobColumns;
    public final Object statusFilter;
    public final Object sentStatuses;

    /**
     * Stores five arbitrary objects, and schedule and get each assume a different set of types for
     * them.
     */
    public JobStore(Object dbHelper, Object database, Object jobColumns, Object statusFilter, Object sentStatuses) {
        this.dbHelper = dbHelper;
        this.database = database;
        this.jobColumns = jobColumns;
        this.statusFilter = statusFilter;
        this.sentStatuses = sentStatuses;
    }

    /**
     * Sets up the jobs-table role, and the helper opens deferred_operations_v4.db at schema
     * version 2.
     */
    public JobStore(ContextWrapper contextWrapper) {
        this.jobColumns = new String[]{"jobid", "user", "token", "jobtime", "type", "status", "notified", "src", "size", "arg1", "arg2", "arg3"};
        this.statusFilter = new String[]{"Sent", "Deleted"};
        this.sentStatuses = new String[]{"Sent"};
        this.dbHelper = new JobDatabaseHelper(contextWrapper, "deferred_operations_v4.db", null, 2);
    }

    /**
     * Turns the cursor's current row into a job without advancing the cursor. Columns are read by
     * position, so the query must use the jobColumns projection.
     */
    public static DeferredJob readJob(Cursor cursor) {
        int jobId = cursor.getInt(0);
        String user = cursor.getString(1);
        String token = cursor.getString(2);
        long jobTime = cursor.getLong(3);
        String type = cursor.getString(4);
        String status = cursor.getString(5);
        boolean notified = cursor.getInt(6) != 0;
        String source = cursor.getString(7);
        long size = cursor.getLong(8);
        String arg1 = cursor.getString(9);
        String arg2 = cursor.getString(10);
        String arg3 = cursor.getString(11);

        // The type string picks the concrete job through JobFactory, and src is stored as a path
        // and rebuilt here as a File.
        DeferredJob job = JobFactory.create(type, user, token, jobId, jobTime, new File(source), arg1, arg2, arg3);
        job.setSize(size);
        int statusEnum;
        // Maps the stored status name to its 1-based code, so "Sending" gives 3. A null status
        // raises NullPointerException and any other name raises IllegalArgumentException, so one
        // bad row aborts a whole queryJobs call.
        if (status == null) {
            throw new NullPointerException("Name is null");
        } else if (status.equals("Unknown")) {
            statusEnum = 1;
        } else if (status.equals("Waiting")) {
            statusEnum = 2;
        } else if (status.equals("Sending")) {
            statusEnum = 3;
        } else if (status.equals("Sent")) {
            statusEnum = 4;
        } else if (status.equals("Paused")) {
            statusEnum = 5;
        } else if (status.equals("Deleted")) {
            statusEnum = 6;
        } else if (status.equals("Failed")) {
            statusEnum = 7;
        } else {
            throw new IllegalArgumentException("No enum constant com.dratalia.access.deferred.JobBase.JobStatus.".concat(status));
        }
        // Status and notified are set after construction, replacing whatever JobFactory gave the
        // job.
        job.status = statusEnum;
        job.notified = notified;
        return job;
    }

    /**
     * Deletes by jobid only, and a missing row is not an error.
     */
    public final void removeJob(DeferredJob job) {
        String[] selectionArgs = {String.valueOf(job.jobId)};
        ((SQLiteDatabase) this.database).delete("jobs", "jobid = ?", selectionArgs);
    }

    /**
     * Returns the jobs whose status is neither of the two statusFilter values, "Sent" and
     * "Deleted", with the oldest jobtime first.
     */
    public final ArrayList getActiveJobs() {
        return queryJobs("status <> ? and status <> ?", (String[]) statusFilter);
    }

    /**
     * Looks up a job by exact jobtime. If several rows share it, the first row the database
     * returns wins, and null means there is no match.
     */
    public final DeferredJob getJobByTime(long jobTime) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = {String.valueOf(jobTime)};
            cursor = ((SQLiteDatabase) this.database).query("jobs",(String[]) this.jobColumns, "jobtime = ?", selectionArgs, null, null, null);
            // On an empty result moveToFirst leaves the cursor after the last row, which the next
            // check catches.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return readJob(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every row matching selection in ascending jobtime order, with each ? bound to
     * selectionArgs in turn.
     */
    public final ArrayList queryJobs(String selection, String[] selectionArgs) {
        ArrayList jobs = new ArrayList();
        Cursor cursor = ((SQLiteDatabase) this.database).query("jobs", (String[]) jobColumns, selection, selectionArgs, null, null, "jobtime asc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            jobs.add(readJob(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return jobs;
    }

    /**
     * Needs the five-object constructor with the fields in these roles: dbHelper as a JobBuilder,
     * database as the transport name, jobColumns as an Encoding, statusFilter as a Transformer and
     * sentStatuses as a TransportRuntime.
     */
    public final void schedule(Event event, FailureCallback failureCallback) {
        JobBuilder jobBuilder = (JobBuilder) this.dbHelper;
        String transportName = (String) database;
        Transformer transformer = (Transformer) statusFilter;
        // Fails before anything is built when no transformer is set.
        if (transformer == null) {
            throw new NullPointerException("Null transformer");
        } else {
            Encoding encoding = (Encoding) jobColumns;
            TransportRuntime transport = (TransportRuntime) sentStatuses;
            jobBuilder = jobBuilder.withPriority(event.priority);
            JobRequestBuilder requestBuilder = new JobRequestBuilder();
            requestBuilder.metadata = new HashMap();
            // Both timestamps come from the runtime's clocks, the wall clock for the event time
            // and the monotonic clock for uptime.
            requestBuilder.eventMillis = transport.wallClock.getTime();
            requestBuilder.uptimeMillis = transport.monotonicClock.getTime();
            requestBuilder.transportName = transportName;
            // The transformer turns the event payload into bytes, which are then paired with the
            // encoding.
            requestBuilder.payload = new JobPayload(encoding, (byte[]) transformer.apply(event.payload));
            requestBuilder.code = null;
            JobRequest job = requestBuilder.build();
            EventStoreFactory storeFactory = (EventStoreFactory) transport.eventStore;
            // Throws NullPointerException at once if the runtime has no event store.
            storeFactory.getClass();
            ScheduleTask task = new ScheduleTask(storeFactory, jobBuilder, failureCallback, job, 1);
            // Scheduling is asynchronous: the task runs on the store's executor, and
            // failureCallback is handed to the task rather than used here.
            storeFactory.executor.execute(task);
        }
    }

    /**
     * Rewrites every column of the row whose jobid matches. If no row matches, nothing is changed
     * or inserted.
     */
    public final void updateJob(DeferredJob job) {
        ContentValues values = new ContentValues();
        values.put("jobid", Integer.valueOf(job.jobId));
        values.put("user", job.user);
        values.put("token", job.token);
        values.put("jobtime", Long.valueOf(job.jobTime));
        values.put("type", job.type);
        values.put("status", w1_2.r(job.status));
        // Notified is stored as 1 or 0, the form readJob turns back into a boolean.
        values.put("notified", Integer.valueOf(job.notified ? 1 : 0));
        // Only the path is stored, and readJob rebuilds the File from it.
        values.put("src", job.sourceFile.getPath());
        values.put("size", Long.valueOf(job.getSize()));
        values.put("arg1", job.id);
        values.put("arg2", job.name);
        values.put("arg3", job.extra);

        String[] selectionArgs = {String.valueOf(job.jobId)};
        ((SQLiteDatabase) this.database).update("jobs", values, "jobid = ?", selectionArgs);
    }

    /**
     * In the Supplier role, each field is a provider. Every call resolves all five and passes them
     * in this order to a new EventStoreFactory.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((ValueProvider) this.dbHelper).get();
        CreationContext creationContext = (CreationContext) ((ValueProvider) database).get();
        // Unlike the other four fields, this one is read as a ResultCallback.
        StoreConfig config = (StoreConfig) ((ResultCallback) this.jobColumns).get();
        TransformerSet transformers = (TransformerSet) ((ValueProvider) this.statusFilter).get();
        CodecRegistry codecs = (CodecRegistry) ((ValueProvider) this.sentStatuses).get();
        return new EventStoreFactory(executor, creationContext, config, transformers, codecs);
    }

    /**
     * Opens or creates cpm_sqll.db in the given directory and shares that one handle among four
     * TableHelper instances, used for the file, projects, last_used and costcode tables.
     */
    public JobStore(File file) {
        String dbPath = new File(file, "cpm_sqll.db").getAbsolutePath();
        int flags = SQLiteDatabase.OPEN_READWRITE;
        dbHelper = SQLiteDatabase.openDatabase(dbPath, null, flags | SQLiteDatabase.CREATE_IF_NECESSARY);
        // Version 0 means a new file, which is what makes the tables below get created.
        int version = ((SQLiteDatabase) dbHelper).getVersion();
        database = new TableHelper((SQLiteDatabase) dbHelper);
        jobColumns = new TableHelper((SQLiteDatabase) dbHelper);
        statusFilter = new TableHelper((SQLiteDatabase) dbHelper);
        sentStatuses = new TableHelper((SQLiteDatabase) dbHelper);

        // Create tables if database is new
        if (version == 0) {
            // Create file table
            try {
                ((TableHelper) database).db.execSQL("create table file (id text primary key, name text, project text, subfolder text, lastmodified long, path text, extattr text, projecthandle int )");
            } catch (SQLiteException e) {
                // Creation errors are logged and skipped, so construction continues and the later
                // schema checks still run.
                Log.e("O0.a", "Error creating table", e);
            }

            // Create projects table
            try {
                ((TableHelper) jobColumns).db.execSQL("create table if not exists projects (name text not null, description text default '', handle int default 0, custid int default 0, globid int primary key default 0, timezone text default '', codelist int default 0, folderhandle int default 0 )");
            } catch (SQLiteException e) {
                Log.e("O0.a", "Error creating table", e);
            }

            // Create last used table
            try {
                ((TableHelper) statusFilter).db.execSQL("create table if not exists last_used (name text primary key not null, id text default '', type text default '' )");
            } catch (SQLiteException e) {
                Log.e("O0.a", "Error creating table", e);
            }

            // Create cost code table
            try {
                ((TableHelper) sentStatuses).db.execSQL("create table if not exists costcode (handle int default 0, codelist int default 0, custid text default 0, code text default '', description text default '', primary key( handle, code, custid ) )");
            } catch (SQLiteException e) {
                Log.e("O0.a", "Error creating table", e);
            }

            // set the version number for the db
            ((SQLiteDatabase) dbHelper).setVersion(1);
        } else if (((SQLiteDatabase) dbHelper).needUpgrade(1)) {
            // check for upgrades
            ((SQLiteDatabase) dbHelper).setVersion(1);
        }

        // Projects upgrades
        if (true) {
            boolean missingFolderHandle = true;
            boolean missingGlobId = true;
            // Add the columns an older table is missing
            SQLiteDatabase db = ((TableHelper) jobColumns).db;
            Cursor cursor = db.rawQuery("PRAGMA table_info(projects)", null);
            int numCols = 0;
            while (cursor.moveToNext()) {
                // Index 1 of a table_info row is the column name.
                String column = cursor.getString(1);
                if (column.equals("folderhandle"))
                    missingFolderHandle = false;
                if (column.equals("globid"))
                    missingGlobId = false;
                numCols += 1;
            }
            cursor.close();
            // A one-column table has only name, so all seven later columns are added. Otherwise
            // only the missing folderhandle or globid is added; for example, eight columns without
            // globid adds just globid.
            if (numCols == 1) {
                Log.i("O0.a", "CPM upgrading table Projects");
                db.execSQL("alter table projects add column description text default ''  ");
                db.execSQL("alter table projects add column handle int default 0  ");
                db.execSQL("alter table projects add column custid int default 0  ");
                db.execSQL("alter table projects add column timezone text default ''  ");
                db.execSQL("alter table projects add column codelist int default 0");
                db.execSQL("alter table projects add column folderhandle int default 0");
                db.execSQL("alter table projects add column globid int default 0");
            } else if (missingFolderHandle || missingGlobId) {
                if (missingFolderHandle)
                    db.execSQL("alter table projects add column folderhandle int default 0");
                if (missingGlobId)
                    db.execSQL("alter table projects add column globid int default 0");
            }
        }

        // Files upgrade
        if (true) {
            // An older table has no projecthandle column
            SQLiteDatabase db = ((TableHelper) database).db;
            Cursor cursor = db.rawQuery("PRAGMA table_info(file)", null);
            int numCols = 0;
            while (cursor.moveToNext()) {
                numCols += 1;
            }
            cursor.close();
            // The current file table has eight columns, so seven means projecthandle is missing.
            // Adding it puts 0 in every row, and the loop below then fills those in.
            if (numCols == 7) {
                Log.i("O0.a", "CPM upgrading table File");
                db.execSQL("alter table file add column projecthandle int default 0  ");
                // Fill in the project handle of each file from its project
                ArrayList projects = ((TableHelper) jobColumns).getProjects();
                // Keyed by project name, so when names are duplicated the last project listed
                // wins.
                HashMap projectsByName = new HashMap();
                Iterator iterator = projects.iterator();
                while (iterator.hasNext()) {
                    ProjectRecord project = (Project) iterator.next();
                    projectsByName.put(project.name, project);
                }
                Cursor fileCursor = null;
                try {
                    // The indices read below assume FILE_COLUMNS lists id, name, project,
                    // subfolder, lastmodified, path, extattr and projecthandle in that order.
                    fileCursor = ((TableHelper) database).db.query("file", TableHelper.FILE_COLUMNS, null, null, null, null, null);
                    while (fileCursor.moveToNext()) {
                        // Only rows still at 0 whose project name matches a known project get a
                        // handle, and all other rows stay at 0.
                        if (fileCursor.getInt(7) == 0) {
                            ProjectRecord project = (Project) projectsByName.get(fileCursor.getString(2));
                            if (project != null) {
                                String[] whereArgs = new String[1];
                                String id = whereArgs[0] = fileCursor.getString(0);
                                String name = fileCursor.getString(1);
                                String subfolder = fileCursor.getString(3);
                                long lastModified = fileCursor.getLong(4);
                                String path = fileCursor.getString(5);
                                String extAttr = fileCursor.getString(6);
                                ContentValues values = new ContentValues();
                                values.put("id", id);
                                values.put("name", name);
                                values.put("project", project.name);
                                values.put("subfolder", subfolder);
                                values.put("lastmodified", Long.valueOf(lastModified));
                                values.put("projecthandle", Integer.valueOf(project.handle));
                                values.put("path", path);
                                values.put("extattr", extAttr);
                                db.update("file", values, "id = ?", whereArgs);
                                db.insertWithOnConflict("file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            }
        }

        // last_used upgrades
        if (true) {
            // If the table is missing, create it
            SQLiteDatabase db = ((TableHelper) statusFilter).db;
            Cursor cursor = db.rawQuery("PRAGMA table_info(last_used)", null);
            int numCols = 0;
            while (cursor.moveToNext()) {
                numCols += 1;
            }
            cursor.close();
            // Zero columns from table_info means the table does not exist, so it is created with
            // the same statement used for a new database.
            if (numCols == 0) {
                try {
                    ((TableHelper) statusFilter).db.execSQL("create table if not exists last_used (name text primary key not null, id text default '', type text default '' )");
                } catch (SQLiteException e) {
                    Log.e("O0.a", "Error creating table", e);
                }
            }
        }

        // costcode upgrades
        if (true) {
            // If the table is missing, create it
            SQLiteDatabase db = ((TableHelper) sentStatuses).db;
            Cursor cursor = db.rawQuery("PRAGMA table_info(costcode)", null);
            int numCols = 0;
            while (cursor.moveToNext()) {
                numCols += 1;
            }
            cursor.close();
            // Same existence check as for last_used, applied to the costcode table.
            if (numCols == 0) {
                try {
                    ((TableHelper) sentStatuses).db.execSQL("create table if not exists costcode (handle int default 0, codelist int default 0, custid text default 0, code text default '', description text default '', primary key( handle, code, custid ) )");
                } catch (SQLiteException e) {
                    Log.e("O0.a", "Error creating table", e);
                }
            }
        }
    }
}
