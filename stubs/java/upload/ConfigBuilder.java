// Stand-in for the bundled event-transport library's uploader: the stores it clears sent events from
// and records dropped ones in (TaskCallback's execute roles 4 and 5 run on it).
package upload;

import store.EventStore;

public final class ConfigBuilder {
    public final EventStore eventStore;
    public final EventStore healthStore;

    public ConfigBuilder(EventStore eventStore, EventStore healthStore) {
        this.eventStore = eventStore;
        this.healthStore = healthStore;
    }
}
