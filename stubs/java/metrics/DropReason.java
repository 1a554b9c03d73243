// Stand-in for the bundled event-transport library's reason an event was dropped.
package metrics;

public enum DropReason {
    /**
     * This is the only reason here; the transport library's reason enum also has cache-full,
     * message-too-old, payload-too-big and server-error values, among others.
     */
    INVALID_PAYLOD
}
