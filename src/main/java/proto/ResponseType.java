/*
 * Response frame types, which Wire sends as their names, so both ends must spell them the same
 * way.
 */
package proto;

public enum ResponseType {
    ACK, TRACKING, ERROR
}
