// Stand-in for the tasks library's success listener.
package app.tasks;

public interface ResponseCallback {
    void onSuccess(Object result);
}
