// Stand-in for the bundled event-transport library's transport factory interface.
package datatransport;

import app.event.Encoding;
import app.event.Transformer;
import app.jobs.JobStore;

public interface TransportFactory {
    JobStore getTransport(String name, Encoding encoding, Transformer transformer);
}
