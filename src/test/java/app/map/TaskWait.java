/*
 * Waits for one task run to finish: onTaskFinished stores the id, error and task it is given, and
 * run() polls until that task field is set. until() is also used on its own to wait for any
 * condition.
 */
package app.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratalia.smartdirt.SmartDirtActivity;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Runs a task and idles the main looper until its listener is told, or until a condition holds (10 s at most). */
final class TaskWait implements TextureEntry {
    int id;
    Throwable error;
    /**
     * Set last, so once it is non-null the id and error are already stored.
     */
    BaseTask done;

    @Override
    public void onTaskFinished(int id, Throwable error, BaseTask task) {
        this.id = id;
        this.error = error;
        done = task;
    }

    static SmartDirtActivity activity() {
        return Robolectric.buildActivity(SmartDirtActivity.class).create().get();
    }

    static TaskWait run(BaseTask task, Object... params) throws InterruptedException {
        TaskWait wait = new TaskWait();
        task.setListener(wait);
        task.execute(params);
        until(() -> wait.done != null);
        return wait;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Idling the main looper delivers posted messages such as the finish callback, and the 5
        // ms sleep lets the task's worker progress. The loop ends as soon as the condition holds
        // or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a timeout fails the test with
        // "done in time".
        assertTrue("done in time", done.getAsBoolean());
    }
}
