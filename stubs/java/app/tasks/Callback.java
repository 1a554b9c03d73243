// Stand-in for the tasks library's cancel listener: told when a task ends without a result.
package app.tasks;

public interface Callback {
    void onComplete();
}
