// Stand-in for the crash reporter's background worker: tasks chained one after another on an executor.
package crash;

import java.util.concurrent.Executor;

import tasks.Task;
import taskutil.TaskResults;

public class Worker {
  public final Executor executor;
  /** Guards tail. */
  public final Object lock = new Object();
  /** The last task queued; the next one starts after it. */
  public Task tail = TaskResults.forResult(null);

  public Worker(Executor executor) {
    this.executor = executor;
  }
}
