/*
 * Job the system starts on schedule; it hands the work to a handler message instead of doing it
 * itself.
 */
package jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.deferred.DeferredOperationManager;
import app.ui.handler.WeakViewHandler;

/** A scheduled job that restarts the deferred uploader, if one exists, so that queued jobs are sent. */
public class DeferredJobService extends JobService {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public DeferredOperationManager jobQueue;

    @Override
    public boolean onStartJob(JobParameters params) {
        // A null static instance means there is nothing to wake, and the job ends without sending
        // a message.
        jobQueue = DeferredOperationManager.instance;
        if (jobQueue != null) {
            handler.sendEmptyMessage(0);
        }
        // false tells the system the work is already finished, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a stopped job is not rescheduled.
        return false;
    }
}
