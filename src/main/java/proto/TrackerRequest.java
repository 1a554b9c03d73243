/*
 * A tracker request body. type is a plain int rather than the enum, and createBuilder gives a new
 * empty TrackerRequestBuilder.
 */
package proto;

/** A tracker request; type holds a TrackerRequestType number, association is bit 0x10. */
public class TrackerRequest extends Message<TrackerRequest> {
    public static final TrackerRequest DEFAULT_INSTANCE = new TrackerRequest();
    public int type;
    public TrackerAssociation association;

    public TrackerRequestBuilder createBuilder() {
        return new TrackerRequestBuilder();
    }
}
