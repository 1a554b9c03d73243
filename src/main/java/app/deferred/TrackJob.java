/*
 * An upload job fixed to the job.track type. The folder and file name become the upload path, as
 * in UploadJob.
 */
package app.deferred;

import java.io.File;

/** A recorded track's file, sent to its project's Tracks folder. */
public final class TrackJob extends UploadJob {
    public TrackJob(int jobId, long jobTime, File sourceFile, String folder, String fileName) {
        super(jobId, jobTime, sourceFile, "job.track", folder, fileName);
    }
}
