// Stand-in for the bundled event-transport library: the transport factory TransportRuntime.newTransport gives.
package app.jobs;

import java.util.Set;

import transport.TransportFactoryImpl;

public final class TextureEntry extends TransportFactoryImpl {
    public TextureEntry(Set supportedEncodings, JobBuilder destination, TransportRuntime runtime) {
        super(supportedEncodings, destination, runtime);
    }
}
