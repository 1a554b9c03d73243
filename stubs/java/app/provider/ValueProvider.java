// Stand-in for the bundled event-transport library's provider of one dependency.
package app.provider;

public interface ValueProvider {
    Object get();
}
