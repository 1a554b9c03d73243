// Stand-in for Volley's delivery executor: runs each delivery on the handler's thread.
package app.delivery;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
    public final Handler handler;

    public TaskExecutor(Handler handler, int type) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
