// Stand-in for the components library's published event: the value handed to each EventHandler.
package events;

public final class EventPayload {
    public final Object payload;

    public EventPayload(Object payload) {
        this.payload = payload;
    }
}
