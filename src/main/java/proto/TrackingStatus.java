/*
 * A result code and message. A frame without code reads as 0, which is the success value.
 */
package proto;

/** The outcome of a tracking operation; code 0 is success. */
public final class TrackingStatus {
    public int code;
    public String message;
}
