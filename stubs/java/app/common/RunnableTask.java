// Stand-in for the bundled event-transport library's start-up task: opens the event store (creating
// or upgrading its tables) off the caller's thread.
package app.common;

import app.runtime.RuntimeContext;

public final class RunnableTask implements Runnable {
    public final RuntimeContext context;

    public RunnableTask(int tag, RuntimeContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.store.getDatabase();
    }
}
