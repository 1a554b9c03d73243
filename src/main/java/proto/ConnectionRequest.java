/*
 * The body of a session request, in which the meaningful fields depend on type. A builder is a
 * ConnectionRequest subclass, so filling one and calling build gives back the request itself.
 */
package proto;

/**
 * A session request: LOGIN (user, password or token, client), PING, SEND_EMAIL (sendEmail, bit
 * 0x20), WRITE_FILE (data in Base64 at offset of path; last ends the file) or GET_PROJECTS.
 */
public class ConnectionRequest extends Message<ConnectionRequest> {
    public static final ConnectionRequest DEFAULT_INSTANCE = new ConnectionRequest();
    public ConnectionRequestType type;
    public SendEmail sendEmail;
    public String user;
    public String password;
    public String token;
    public String client;
    public String path;
    public long offset;
    public String data;
    public boolean last;

    /**
     * Returns a new empty builder; nothing from this instance is carried over.
     */
    public ConnectionRequestBuilder createBuilder() {
        return new ConnectionRequestBuilder();
    }
}
