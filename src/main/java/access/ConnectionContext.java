/*
 * Base for request groups that work over one AccessConnection shared with its caller.
 */
package access;

/** Requests made over one Access connection. */
public class ConnectionContext {
    public final AccessConnection connection;

    public ConnectionContext(AccessConnection connection) {
        this.connection = connection;
    }
}
