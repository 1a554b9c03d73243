// Stand-in for the bundled event-transport library's default scheduler: builds the event store and
// holds the backends' decorators and encodings that a scheduled event is checked against.
package app.eventstore;

import java.util.concurrent.Executor;

import app.codec.CodecRegistry;
import app.creation.CreationContext;
import app.transform.TransformerSet;
import store.EventStore;
import store.StoreConfig;

public final class EventStoreFactory extends EventStoreConfig {
    public final TransformerSet transformers;
    public final CodecRegistry codecs;

    public EventStoreFactory(Executor executor, CreationContext creationContext, StoreConfig config, TransformerSet transformers, CodecRegistry codecs) {
        super(executor, new EventStore(creationContext.schema, config));
        this.transformers = transformers;
        this.codecs = codecs;
    }
}
