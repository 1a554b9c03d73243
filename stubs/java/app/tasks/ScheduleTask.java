// Stand-in for the bundled event-transport library's scheduling task: checks, decorates and stores one event.
package app.tasks;

import app.event.FailureCallback;
import app.eventstore.EventStoreFactory;
import app.jobs.JobBuilder;
import app.jobs.JobRequest;

public final class ScheduleTask implements Runnable {
    public final EventStoreFactory scheduler;
    public final JobBuilder destination;
    public final FailureCallback callback;
    public final JobRequest event;

    public ScheduleTask(EventStoreFactory scheduler, JobBuilder destination, FailureCallback callback, JobRequest event, int tag) {
        this.scheduler = scheduler;
        this.destination = destination;
        this.callback = callback;
        this.event = event;
    }

    /** A backend that does not take the payload's encoding, or a failed write, goes to the callback. */
    @Override
    public void run() {
        try {
            String backend = destination.backendName;
            if (!scheduler.codecs.accepts(backend, event.payload.encoding)) {
                throw new IllegalArgumentException("Transport backend '" + backend + "' is not registered for " + event.payload.encoding);
            }
            // Success is not reported here, while the transport library's scheduler tells its
            // schedule callback null.
            scheduler.store.persist(destination, scheduler.transformers.decorate(backend, event));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
