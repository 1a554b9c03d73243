/*
 * Turns byte counts from an upload into a percentage stored on a deferred job, then passes that
 * figure to the manager that owns the job so it can report it.
 */
package app.geo;

import app.deferred.DeferredJob;
import app.deferred.DeferredOperationManager;

/** Reports a deferred job's upload progress: owner is the DeferredOperationManager, target the job (kind 25, the only one). */
public final class EpsgTable {
    public final Object owner;
    public final Object target;

    public EpsgTable(Object owner, Object target, int kind, boolean done) {
        this.owner = owner;
        this.target = target;
    }

    public void onProgress(long sent, long total) {
        DeferredJob job = (DeferredJob) target;
        // Multiplying by 100.0 first makes the division floating-point, so 50 of 200 gives 25.0; a
        // total of zero or less reports 100.
        job.progress = total > 0 ? 100.0 * sent / total : 100.0;
        ((DeferredOperationManager) owner).notifyProgress(job, job.progress);
    }
}
