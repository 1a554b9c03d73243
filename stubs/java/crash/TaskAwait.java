// Stand-in for the crash reporter's await: waits a bounded time for a task.
package crash;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import tasks.Task;

public final class TaskAwait {
  public static long timeoutMillis = 4000;

  /** Returns the task's result; throws TimeoutException when it runs too long, or the task's error. */
  public static Object await(Task task) throws Exception {
    try {
      return task.future.get(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (ExecutionException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }
}
