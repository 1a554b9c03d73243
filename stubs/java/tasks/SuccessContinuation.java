// Stand-in for Play services tasks' SuccessContinuation: the next step after a task succeeds.
package tasks;

public interface SuccessContinuation {
  Task then(Object result);
}
