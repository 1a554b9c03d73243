package session;

/** A connection session to a server. */
public interface Session {
    /** The app's Access connection opened (error null) or failed. */
    void onConnectionChanged(access.AccessConnection connection, Throwable error);
}
