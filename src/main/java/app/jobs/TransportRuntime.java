/*
 * Holds the clocks, event store config and config builder that transports share, and keeps one
 * lazily built runtime component. initialize must run before getInstance, which otherwise throws
 * IllegalStateException and afterwards resolves the runtime through the component's provider.
 * newTransport packs an event's endpoint and key into a context for the cct backend.
 */
package app.jobs;

import android.content.Context;

import app.common.ResultCallback;
import app.common.RunnableTask;
import app.data.EventData;
import app.event.Encoding;
import app.eventstore.EventStoreConfig;
import upload.ConfigBuilder;
import app.runtime.RuntimeContext;
import app.time.Clock;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TransportRuntime {
    public final Clock wallClock;
    public final Clock monotonicClock;
    public final EventStoreConfig eventStore;
    public final ConfigBuilder configStore;
    /**
     * Volatile, so the double-checked initialize publishes a fully built component to other
     * threads.
     */
    public static volatile RuntimeComponent instance = null;

    public TransportRuntime(Clock wallClock, Clock monotonicClock, EventStoreConfig eventStore, ConfigBuilder configStore, RuntimeContext runtimeContext) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.eventStore = eventStore;
        this.configStore = configStore;
        Executor executor = runtimeContext.executor;
        // Creating a runtime starts this task on the context's executor straight away.
        RunnableTask task = new RunnableTask(2,
                runtimeContext);
        executor.execute(task);
    }

    public static TransportRuntime getInstance() {
        RuntimeComponent runtime = instance;
        if (runtime == null) {
            throw new IllegalStateException("Not initialized!");
        } else {
            return (TransportRuntime) runtime.runtimeProvider.get();
        }
    }

    /**
     * Only the first call builds the component, and later calls return without using the given
     * context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    RuntimeBuilder builder = new RuntimeBuilder();
                    // Throws NullPointerException for a null context before anything is assigned.
                    context.getClass();
                    builder.context = context;
                    instance = builder.build();
                }
            }
        }
    }

    public final TextureEntry newTransport(EventData eventData) {
        Set encodings = eventData != null ? Collections.unmodifiableSet(EventData.encodings) : Collections.singleton(new Encoding("proto"));
        ResultCallback builder = JobBuilder.builder();
        eventData.getClass();
        builder.backendName = "cct";
        String endpoint = eventData.endpoint;
        String id = eventData.apiKey;
        // Extras stay null only when endpoint and key are both null. Otherwise they are "1$", the
        // endpoint, a backslash and the key, with a missing key written as empty; for example,
        // endpoint e and key k give 1$e\k encoded as UTF-8 bytes.
        if (id == null && endpoint == null) {
            id = null;
        }
        else {
            id = "1\u0024" + endpoint + '\\' + (id == null ? "" : id);
        }
        builder.extras = id == null ? null :
                id.getBytes(Charset.forName("UTF-8"));
        JobBuilder transportContext = builder.build();
        return new TextureEntry(encodings, transportContext, this);
    }
}
