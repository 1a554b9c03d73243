// Stand-in for Play services Tasks: forResult (i) and whenAll (u).
package b3;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import o2.n_2;

public final class u0 {
  public static n_2 i(Object result) {
    n_2 task = new n_2();
    task.trySetResult(result);
    return task;
  }

  /** Succeeds with null once every task has succeeded; fails when one fails. */
  public static n_2 u(List<? extends tasks.Task> tasks) {
    n_2 all = new n_2();
    CompletableFuture.allOf(tasks.stream().map(t -> t.future).toArray(CompletableFuture[]::new))
        .whenComplete((result, error) -> {
          // Play services fails with an ExecutionException counting failed tasks instead.
          if (error != null) all.trySetException(error); else all.trySetResult(null);
        });
    return all;
  }
}
