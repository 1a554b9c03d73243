// Stand-in for the bundled event-transport library's work initializer: the executor and store it starts with.
package app.runtime;

import java.util.concurrent.Executor;

import app.eventstore.EventStoreConfig;
import store.EventStore;

public final class RuntimeContext extends EventStoreConfig {
    public RuntimeContext(Executor executor, EventStore store) {
        super(executor, store);
    }
}
