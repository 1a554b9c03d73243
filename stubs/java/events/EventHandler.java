// Stand-in for the components library's event subscriber.
package events;

public interface EventHandler {
    void handle(EventPayload event);
}
