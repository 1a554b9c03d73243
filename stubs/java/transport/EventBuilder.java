// Stand-in for the bundled event-transport library's internal event builder.
package transport;

import app.jobs.JobPayload;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {
    public String transportName;
    public Integer code;
    public JobPayload payload;
    public long eventMillis;
    public long uptimeMillis;
    public Map<String, String> metadata = new HashMap<>();

    public EventBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public Event build() {
        return new Event(this);
    }
}
