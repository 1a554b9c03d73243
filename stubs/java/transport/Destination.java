// Stand-in for the bundled event-transport library's transport context: backend, extras and priority.
package transport;

import priority.EventPriority;

public class Destination {
    public final String backendName;
    public final byte[] extras;
    public final EventPriority priority;

    public Destination(String backendName, byte[] extras, EventPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public Destination withPriority(EventPriority priority) {
        return new Destination(backendName, extras, priority);
    }
}
