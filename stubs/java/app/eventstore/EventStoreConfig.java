// Stand-in for the bundled event-transport library's scheduler: the event store and the executor that writes to it.
package app.eventstore;

import java.util.concurrent.Executor;

import store.EventStore;

public class EventStoreConfig {
    public final Executor executor;
    public final EventStore store;

    public EventStoreConfig(Executor executor, EventStore store) {
        this.executor = executor;
        this.store = store;
    }
}
