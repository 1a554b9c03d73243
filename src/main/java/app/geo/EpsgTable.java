package app.geo;

import app.deferred.DeferredJob;
import app.deferred.DeferredOperationManager;

/**
 * A callback holder whose kind picks its role. Kind 25: owner is a DeferredOperationManager and
 * target the job whose upload progress it reports; done is set once all bytes are sent.
 */
public final class EpsgTable {
    public final Object owner;
    public final Object target;
    public final int kind;
    public boolean done;

    public EpsgTable(Object owner, Object target, int kind, boolean done) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
        this.done = done;
    }

    public void onProgress(long sent, long total) {
        DeferredJob job = (DeferredJob) target;
        job.progress = total > 0 ? 100.0 * sent / total : 100.0;
        done = sent >= total;
        ((DeferredOperationManager) owner).notifyProgress(job, job.progress);
    }
}
