/*
 * Base for background tasks shown on a ProgressTracker: each carries its tracker and label, and
 * when it completes it reports itself finished on the main thread so the tracker can move on.
 */
package alignment;

import android.os.AsyncTask;

/** Background work announced on a ProgressTracker, labelled with message, from register to finish. */
public abstract class ProgressItem<P> extends AsyncTask<P, Void, Void> {
    public final ProgressTracker tracker;
    public final String message;

    protected ProgressItem(ProgressTracker tracker, String message) {
        this.tracker = tracker;
        this.message = message;
    }

    @Override
    protected void onPostExecute(Void result) {
        tracker.finished(this);
    }
}
