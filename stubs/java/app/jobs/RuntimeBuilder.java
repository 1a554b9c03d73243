// Stand-in for the bundled event-transport library's component builder: wires the clocks, the SQLite
// event store, its executor and the "cct" backend into one TransportRuntime.
package app.jobs;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.codec.CodecRegistry;
import app.common.ResultCallback;
import app.creation.CreationContext;
import app.data.EventData;
import app.event.Transformer;
import app.eventstore.EventStoreFactory;
import app.provider.ValueProvider;
import app.runtime.RuntimeContext;
import app.time.Clock;
import app.transform.MultiHolder;
import app.transform.TransformerSet;
import inject.InstanceProvider;
import persistence.SchemaManager;
import transport.Event;
import upload.ConfigBuilder;

public final class RuntimeBuilder {
    public Context context;

    public RuntimeComponent build() {
        Clock wallClock = System::currentTimeMillis;
        Clock monotonicClock = SystemClock::elapsedRealtime;
        // One daemon thread writes the store in order and never keeps the process alive.
        Executor executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "transport-store");
            thread.setDaemon(true);
            return thread;
        });
        // MultiHolder's get is the schema provider: one SchemaManager (one database helper) for all stores.
        SchemaManager schema = (SchemaManager) new MultiHolder(5, new InstanceProvider(context)).get();
        CreationContext creationContext = new CreationContext(schema);
        TransformerSet transformers = new TransformerSet();
        transformers.decorators.put("cct", (Transformer) event -> ((Event) event).toBuilder()
                .addMetadata("sdk-version", String.valueOf(Build.VERSION.SDK_INT))
                .addMetadata("model", String.valueOf(Build.MODEL))
                .addMetadata("tz-offset", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000))
                .build());
        CodecRegistry codecs = new CodecRegistry();
        codecs.encodings.put("cct", EventData.encodings);
        EventStoreFactory scheduler = (EventStoreFactory) new JobStore((ValueProvider) () -> executor,
                (ValueProvider) () -> creationContext, new ResultCallback(), (ValueProvider) () -> transformers,
                (ValueProvider) () -> codecs).get();
        ConfigBuilder uploader = new ConfigBuilder(scheduler.store, scheduler.store);
        TransportRuntime runtime = new TransportRuntime(wallClock, monotonicClock, scheduler, uploader,
                new RuntimeContext(executor, scheduler.store));
        return new RuntimeComponent(() -> runtime);
    }
}
