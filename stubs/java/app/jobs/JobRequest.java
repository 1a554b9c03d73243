// Stand-in for the bundled event-transport library: an internal event as JobStore.schedule builds it.
package app.jobs;

import transport.Event;

public final class JobRequest extends Event {
    public JobRequest(JobRequestBuilder builder) {
        super(builder);
    }
}
