/*
 * The mail fields of a SEND_EMAIL request. createBuilder starts from an empty SendEmailBuilder,
 * not a copy of this one.
 */
package proto;

/** A mail for the server to send: presence bits 1 user, 2 id, 4 description, 8 body. */
public class SendEmail extends Message<SendEmail> {
    public static final SendEmail DEFAULT_INSTANCE = new SendEmail();
    public String user;
    public String id;
    public String description;
    public String body;

    public SendEmailBuilder createBuilder() {
        return new SendEmailBuilder();
    }
}
