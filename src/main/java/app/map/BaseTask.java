/*
 * Runs background work with main-thread callbacks. execute calls onPreExecute on the caller's
 * thread, queues doInBackground on the single worker, then posts onPostExecute and the listener to
 * the main looper. publishProgress posts values back the same way.
 */
package app.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.Reference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background task: doInBackground runs on one worker thread shared by all tasks, in the
 * order they were started; progress, the result and the listener run on the main looper.
 */
public abstract class BaseTask {
    /**
     * One thread, so tasks never overlap; as a daemon it does not keep the process alive.
     */
    static final Executor WORKER = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "BaseTask");
        thread.setDaemon(true);
        return thread;
    });

    public final int id;
    /** What went wrong, kept by the task (or by execute when doInBackground throws). */
    public Throwable error;
    /**
     * The app.map TextureEntry interface, told once the task has finished.
     */
    public TextureEntry listener;
    /**
     * Bound to the main looper whatever thread constructs the task.
     */
    final Handler main = new Handler(Looper.getMainLooper());

    public BaseTask(int id) {
        this.id = id;
    }

    /** The string id of the owner that ref holds, or "" once the owner is gone (e.g. destroyed on rotation). */
    static String text(Reference ref, int id) {
        // The referent must be a Context, or the cast fails.
        Context owner = (Context) ref.get();
        return owner == null ? "" : owner.getString(id);
    }

    public void setListener(TextureEntry listener) {
        this.listener = listener;
    }

    public abstract Object doInBackground(Object[] params);

    public void onPreExecute() {
    }

    public void onProgressUpdate(Object[] values) {
    }

    public void onPostExecute(Object result) {
    }

    public final void publishProgress(Object[] values) {
        // Each call posts separately, so values arrive on the main thread in the order published.
        main.post(() -> onProgressUpdate(values));
    }

    /** Runs onPreExecute at once, then the background work; the listener is told last. */
    public final BaseTask execute(Object... params) {
        // Runs synchronously, before the work is even queued.
        onPreExecute();
        WORKER.execute(() -> {
            Object result = null;
            try {
                // Catching Throwable keeps the worker alive after errors too; result then stays
                // null.
                result = doInBackground(params);
            } catch (Throwable failure) {
                error = failure;
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            Object done = result;
            main.post(() -> {
                // Runs even after a failure, receiving null; the listener then sees the error.
                onPostExecute(done);
                if (listener != null) {
                    listener.onTaskFinished(id, error, this);
                }
            });
        });
        // Returned for chaining; there is no way to cancel.
        return this;
    }
}
