// Stand-in for the bundled event-transport library's critical section, run inside a store transaction.
package sync;

public interface GuardedTask {
    Object execute();
}
