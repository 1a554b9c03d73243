// Stand-in for Volley's delivery executor: runs each delivery on the handler's thread.
package app.delivery;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
    public final Handler handler;
    /** The role tag the callers pass. */
    public final int type;

    public TaskExecutor(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
