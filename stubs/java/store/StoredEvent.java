// Stand-in for the bundled event-transport library's persisted event: its row id, destination and event.
package store;

import transport.Destination;
import transport.Event;

public final class StoredEvent {
    public final long id;
    public final Destination context;
    public final Event event;

    public StoredEvent(long id, Destination context, Event event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
