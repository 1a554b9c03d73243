// Stand-in for the bundled event-transport library's backend destination: its endpoint and API key.
package app.data;

import app.event.Encoding;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class EventData {
    /** The payload encodings this backend takes. */
    public static final Set<Encoding> encodings = new HashSet<>(Arrays.asList(new Encoding("proto"), new Encoding("json")));

    public final String endpoint;
    public final String apiKey;

    public EventData(String endpoint, String apiKey) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }
}
