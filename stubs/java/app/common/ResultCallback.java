// Stand-in for the bundled event-transport library: the transport-context builder, merged with the
// provider of the event-store limits.
package app.common;

import app.jobs.JobBuilder;
import priority.EventPriority;
import store.StoreConfig;

public final class ResultCallback {
    public String backendName;
    public byte[] extras;

    /** The destination at the default priority; throws IllegalStateException without a backend name. */
    public JobBuilder build() {
        if (backendName == null) {
            throw new IllegalStateException("Missing required properties: backendName");
        }
        return new JobBuilder(backendName, extras, EventPriority.DEFAULT);
    }

    public Object get() {
        return StoreConfig.DEFAULT;
    }
}
