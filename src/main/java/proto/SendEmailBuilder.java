/*
 * A SendEmail subclass used as its builder, adding no methods.
 */
package proto;

public final class SendEmailBuilder extends SendEmail {
}
