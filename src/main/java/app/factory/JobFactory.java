/*
 * Maps a type name to a job class. job.upload and job.track become upload jobs with arg1 as the
 * folder and arg2 as the file name. Any TRACKING_TYPES name becomes a TrackingJob with its index
 * as the tracking type, and any other name is rejected. The credentials are set on the new job
 * afterwards.
 */
package app.factory;

import app.deferred.DeferredJob;
import app.deferred.TrackJob;
import app.deferred.TrackingJob;
import app.deferred.UploadJob;

import java.io.File;
import java.util.Arrays;

/** Makes the job of a jobs table row from its type. */
public final class JobFactory {
    /** Type names of TrackingJob's types 0 to 6. */
    public static final String[] TRACKING_TYPES = {"job.vehicle.create", "job.log", "job.gpsstats", "job.reallocate",
            "job.vehicle.associate", "job.tracker.associate", "job.trackstats"};

    public static DeferredJob create(String type, String user, String token, int jobId, long jobTime, File file, String arg1, String arg2, String arg3) {
        DeferredJob job;
        // indexOf gives the position in TRACKING_TYPES, for example 1 for "job.log", and -1 for
        // any other name.
        int trackingType = Arrays.asList(TRACKING_TYPES).indexOf(type);
        if (type.equals("job.upload")) {
            job = new UploadJob(jobId, jobTime, file, type, arg1, arg2);
        } else if (type.equals("job.track")) {
            job = new TrackJob(jobId, jobTime, file, arg1, arg2);
        } else if (trackingType >= 0) {
            job = new TrackingJob(arg1, jobId, jobTime, file, arg2, arg3, type, trackingType);
        } else {
            // Thrown before the credentials are set, so an unknown type yields no job object.
            throw new IllegalArgumentException("Unknown job type " + type);
        }
        job.user = user;
        job.token = token;
        return job;
    }
}
