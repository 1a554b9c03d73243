// Stand-in for the bundled event-transport library's transport context as the sending side builds it.
package app.jobs;

import app.common.ResultCallback;
import app.event.Priority;
import priority.EventPriority;
import transport.Destination;

public final class JobBuilder extends Destination {
    public JobBuilder(String backendName, byte[] extras, EventPriority priority) {
        super(backendName, extras, priority);
    }

    public static ResultCallback builder() {
        return new ResultCallback();
    }

    /** The same destination at the priority of an event. */
    public JobBuilder withPriority(Priority priority) {
        return new JobBuilder(backendName, extras, EventPriority.valueOf(priority.name()));
    }
}
