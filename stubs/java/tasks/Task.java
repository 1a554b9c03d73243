// Stand-in for Play services tasks (Task, TaskCompletionSource): a result that completes later.
package tasks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class Task {
  public final CompletableFuture<Object> future = new CompletableFuture<>();

  public boolean trySetResult(Object result) {
    return future.complete(result);
  }

  public boolean trySetException(Throwable error) {
    return future.completeExceptionally(error);
  }

  /** Completes this task the way source completes. */
  public Task follow(Task source) {
    source.future.whenComplete((result, error) -> {
      if (error != null) trySetException(error); else trySetResult(result);
    });
    return this;
  }

  /** Once this task ends, runs continuation on executor and completes as the task it returns. */
  public Task continueWithTask(Executor executor, Continuation continuation) {
    Task next = new Task();
    future.whenCompleteAsync((result, error) -> {
      try {
        next.follow(continuation.then(this));
      } catch (Throwable e) {
        next.trySetException(e);
      }
    }, executor);
    return next;
  }
}
