// Stand-in for the bundled event-transport library's internal event: encoded payload, times and metadata.
package transport;

import app.jobs.JobPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Event {
    public final String transportName;
    public final Integer code;
    public final JobPayload payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;

    /** Throws IllegalStateException when the builder lacks the transport name or the payload. */
    public Event(EventBuilder builder) {
        if (builder.transportName == null || builder.payload == null) {
            // Names both properties whatever is missing; the library's AutoValue builder lists
            // only the missing ones and also requires both times.
            throw new IllegalStateException("Missing required properties: transportName, payload");
        }
        transportName = builder.transportName;
        code = builder.code;
        payload = builder.payload;
        eventMillis = builder.eventMillis;
        uptimeMillis = builder.uptimeMillis;
        metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public EventBuilder toBuilder() {
        EventBuilder builder = new EventBuilder();
        builder.transportName = transportName;
        builder.code = code;
        builder.payload = payload;
        builder.eventMillis = eventMillis;
        builder.uptimeMillis = uptimeMillis;
        builder.metadata = new HashMap<>(metadata);
        return builder;
    }
}
