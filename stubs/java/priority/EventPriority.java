// Stand-in for the bundled event-transport library's stored priority of a destination.
package priority;

public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
