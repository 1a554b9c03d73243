// Stand-in for the crash reporter's worker with its submit call (a).
package Y2;

import java.util.concurrent.Executor;

import o2.n_2;
import taskutil.TaskResults;

public class s_2 extends crash.Worker {
  public s_2(Executor executor) {
    super(executor);
  }

  /** Runs job after the work already queued; the task completes when it has run. */
  public n_2 a(Runnable job) {
    n_2 done = new n_2();
    synchronized (lock) {
      tail = done.follow(tail.continueWithTask(executor, previous -> {
        job.run();
        return TaskResults.forResult(null);
      }));
    }
    return done;
  }
}
