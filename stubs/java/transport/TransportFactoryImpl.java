// Stand-in for the bundled event-transport library's transport factory for one destination.
package transport;

import app.event.Encoding;
import app.event.Transformer;
import app.jobs.JobBuilder;
import app.jobs.JobStore;
import app.jobs.TransportRuntime;
import datatransport.TransportFactory;

import java.util.Set;

public class TransportFactoryImpl implements TransportFactory {
    public final Set<Encoding> supportedEncodings;
    public final JobBuilder destination;
    public final TransportRuntime runtime;

    public TransportFactoryImpl(Set<Encoding> supportedEncodings, JobBuilder destination, TransportRuntime runtime) {
        this.supportedEncodings = supportedEncodings;
        this.destination = destination;
        this.runtime = runtime;
    }

    /** The transport named name sends payloads that transformer turns into bytes of this encoding. */
    @Override
    public JobStore getTransport(String name, Encoding encoding, Transformer transformer) {
        if (!supportedEncodings.contains(encoding)) {
            throw new IllegalArgumentException(encoding + " is not supported by this factory. Supported encodings are: " + supportedEncodings + ".");
        }
        return new JobStore(destination, name, encoding, transformer, runtime);
    }
}
