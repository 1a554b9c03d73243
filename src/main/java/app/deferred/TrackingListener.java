/*
 * Callbacks for a deferred job's progress value and its errors.
 */
package app.deferred;

public interface TrackingListener {

    public void onProgress(DeferredJob job, double progress);

    public void onError(DeferredJob job, Exception e);
}
