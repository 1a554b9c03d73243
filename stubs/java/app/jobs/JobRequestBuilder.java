// Stand-in for the bundled event-transport library: the internal event builder JobStore.schedule uses.
package app.jobs;

import transport.EventBuilder;

public final class JobRequestBuilder extends EventBuilder {
    @Override
    public JobRequest build() {
        return new JobRequest(this);
    }
}
