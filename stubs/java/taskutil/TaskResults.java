// Stand-in for Play services Tasks.forResult: an already completed task.
package taskutil;

import tasks.Task;

public final class TaskResults {
  public static Task forResult(Object result) {
    Task task = new Task();
    task.trySetResult(result);
    return task;
  }
}
