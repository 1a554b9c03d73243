// Stand-in for Play services tasks' Continuation: the next step after a task ends.
package tasks;

public interface Continuation {
  Task then(Task previous) throws Exception;
}
