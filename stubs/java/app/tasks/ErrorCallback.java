// Stand-in for the tasks library's failure listener.
package app.tasks;

public interface ErrorCallback {
    void onError(Exception exception);
}
