// Stand-in for the bundled event-transport library's injection provider: makes or hands out one object.
package inject;

public interface Supplier {
    Object get();
}
