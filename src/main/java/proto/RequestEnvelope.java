/*
 * Wraps one request in a frame, each setter storing the built request and its presence bit.
 */
package proto;

/** One request frame: its kind and the request of that kind (0x20 connection, 0x1000 tracking, 0x2000 tracker). */
public final class RequestEnvelope extends Message<RequestEnvelope> {
    public RequestKind kind;
    public ConnectionRequest connection;
    public TrackingRequest tracking;
    public TrackerRequest tracker;

    public void setConnection(ConnectionRequestBuilder request) {
        connection = request.build();
        // Neither setter sets kind, so callers set it on its own. Calling both setters leaves
        // bitField0_ at 0x1020.
        bitField0_ |= 0x20;
        onChanged();
    }

    public void setTracking(TrackingRequestBuilder request) {
        tracking = request.build();
        bitField0_ |= 0x1000;
        onChanged();
    }
}
