// Stand-in for the bundled event-transport library's encoded payload: the bytes and their encoding.
package app.jobs;

import app.event.Encoding;

public final class JobPayload {
    public final Encoding encoding;
    public final byte[] bytes;

    public JobPayload(Encoding encoding, byte[] bytes) {
        if (encoding == null || bytes == null) {
            throw new NullPointerException("Null encoding or bytes");
        }
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
