/*
 * Base type of queued server jobs. It holds the row data and the mutable status, progress and
 * credentials, while each subclass's execute does the sending. The control file beside the source
 * file and the stored size let a job resume. Equality is by jobId, so a job reloaded from the
 * store matches the one already listed. collectErrors is the start-of-run step UploadJob.execute
 * calls to mark the job Sending and notify listeners.
 */
package app.deferred;

import access.AccessConnection;
import app.factory.JobFactory;
import app.geo.EpsgTable;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * A queued job, one row of the jobs table. id, name and extra are the row's arg1 to arg3 and mean
 * different things per type. status: 1 Unknown, 2 Waiting, 3 Sending, 4 Sent, 5 Paused,
 * 6 Deleted, 7 Failed (the names w1_2.r gives).
 */
public abstract class DeferredJob {
    public final int jobId;
    public final long jobTime;
    public final String type;
    public final File sourceFile;
    public final String id;
    public final String name;
    public final String extra;
    public String user;
    public String token;
    /**
     * New jobs start Waiting.
     */
    public int status = 2;
    public boolean notified;
    public double progress;
    /**
     * -1 means no size was stored, so getSize falls back to the file's length until setSize is
     * given a non-negative value.
     */
    private long size = -1;

    /** A track statistics upload. */
    public DeferredJob(String id, int jobId, long jobTime, File sourceFile) {
        // Name and extra are empty strings rather than null, so describe() prints them blank.
        this(id, jobId, jobTime, sourceFile, "", "", JobFactory.TRACKING_TYPES[6]);
    }

    public DeferredJob(String id, int jobId, long jobTime, File sourceFile, String name, String extra, String type) {
        this.id = id;
        this.jobId = jobId;
        this.jobTime = jobTime;
        this.sourceFile = sourceFile;
        this.name = name;
        this.extra = extra;
        this.type = type;
    }

    /** Runs the job on the server; an upload reports its progress through progress. */
    public abstract boolean execute(AccessConnection connection, Vector listeners, EpsgTable progress) throws Exception;

    public File getFile() {
        return sourceFile;
    }

    /** Holds how many bytes of the file the server has, so a retry resumes there. */
    public File getControlFile() {
        // Derived from the path on each call. For example, a source file track.gpx gives
        // track.gpx.ctl in the same folder.
        return new File(sourceFile.getPath() + ".ctl");
    }

    /** The size stored with the job, else the file's. */
    public long getSize() {
        // Only negative values fall back, so after setSize(0) this returns 0 even for a non-empty
        // file.
        return size >= 0 ? size : sourceFile.length();
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String describe() {
        // For example, type job.upload, id 12 and name a.txt give "job.upload: 12 / a.txt".
        return type + ": " + id + " / " + name;
    }

    public String getDescription() {
        return describe();
    }

    /**
     * A failed job leaves the queue as Deleted: the uploader takes every job that is neither Sent
     * nor Deleted and sends only Waiting or Sending ones, so a job left Failed would be taken again
     * forever. The listeners have its error (onError).
     */
    public void markFailed() {
        status = 6;
    }

    public void cancel() {
        // Cancelling also sets Deleted, so a cancelled job leaves the queue the same way a failed
        // one does.
        status = 6;
    }

    public boolean isRetryable() {
        // Every job reports itself retryable unless a subclass overrides this.
        return true;
    }

    /** One job per jobId, so a list finds a job read again from the store (DeferredJobAdapter). */
    @Override
    public boolean equals(Object other) {
        // Only jobId is compared, so jobs with different status or progress are still equal.
        // hashCode returns the same id so hash collections stay consistent.
        return other instanceof DeferredJob && ((DeferredJob) other).jobId == jobId;
    }

    @Override
    public int hashCode() {
        return jobId;
    }

    /** Marks the job Sending and tells each listener (execute is handed the manager's TrackingListeners). */
    public void collectErrors(Vector listeners) {
        // Status is set before the listeners run, so they see the job as Sending. Every element
        // must be a TrackingListener, or the cast throws.
        status = 3;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((TrackingListener) iterator.next()).onProgress(this, progress);
        }
    }
}
