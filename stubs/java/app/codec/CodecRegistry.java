// Stand-in for the bundled event-transport library's backend registry: the payload encodings each
// registered backend takes.
package app.codec;

import java.util.HashMap;
import java.util.Set;

import app.event.Encoding;

public final class CodecRegistry {
    public final HashMap<String, Set<Encoding>> encodings = new HashMap<>();

    /** False for a backend that is not registered. */
    public boolean accepts(String backendName, Encoding encoding) {
        Set<Encoding> accepted = encodings.get(backendName);
        return accepted != null && accepted.contains(encoding);
    }
}
