// Stand-in for the bundled event-transport library's clock: one reading in milliseconds.
package app.time;

public interface Clock {
    long getTime();
}
