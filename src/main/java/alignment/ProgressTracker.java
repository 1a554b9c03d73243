/*
 * Queues progress items and shows one at a time. register appends an item, and only when nothing
 * is showing does showNext take the head and post it to the handler. finished removes an item that
 * is still waiting, or posts an empty message for the one showing. All changes to the queue and to
 * current happen under one shared lock.
 */
package alignment;

import app.ui.handler.WeakViewHandler;

import com.dratalia.view.ProgressInfoView;

import java.util.Vector;

/** Shows the running items' messages, one at a time, on its progress views; hides them when none is left. */
public class ProgressTracker {
    public static final Object LOCK = new Object();
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final Vector<ProgressInfoView> views = new Vector<>();
    public final Vector<ProgressItem> queue = new Vector<>();
    public ProgressItem current;

    public void register(ProgressItem item) {
        synchronized (LOCK) {
            queue.add(item);
            if (current != null) {
                return;
            }
        }
        // Called outside the lock; showNext takes the lock again itself.
        showNext();
    }

    public void showNext() {
        synchronized (LOCK) {
            current = queue.isEmpty() ? null : queue.remove(0);
            handler.obtainMessage(0, current).sendToTarget();
        }
    }

    public void finished(ProgressItem item) {
        synchronized (LOCK) {
            if (current != item) {
                queue.remove(item);
                return;
            }
        }
        handler.sendEmptyMessage(0);
    }
}
