// Stand-in for the bundled event-transport library's backend decorators: per backend name, a
// Transformer that adds the backend's metadata to an event before it is stored.
package app.transform;

import java.util.HashMap;

import app.event.Transformer;
import transport.Event;

public final class TransformerSet {
    public final HashMap<String, Transformer> decorators = new HashMap<>();

    /** A backend without a decorator stores its events unchanged. */
    public Event decorate(String backendName, Event event) {
        Transformer decorator = decorators.get(backendName);
        return decorator == null ? event : (Event) decorator.apply(event);
    }
}
