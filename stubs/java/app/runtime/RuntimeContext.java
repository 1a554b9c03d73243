// Stand-in for the bundled event-transport library's work initializer: the executor and store it starts with.
package app.runtime;

import java.util.concurrent.Executor;

import store.EventStore;

public final class RuntimeContext {
    public final Executor executor;
    public final EventStore store;

    public RuntimeContext(Executor executor, EventStore store) {
        this.executor = executor;
        this.store = store;
    }
}
