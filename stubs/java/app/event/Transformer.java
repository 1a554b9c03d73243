// Stand-in for the bundled event-transport library's transformer: turns one value into another
// (an event payload into its bytes, or an event into its decorated copy).
package app.event;

public interface Transformer {
    Object apply(Object value);
}
