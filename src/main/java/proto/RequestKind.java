/*
 * The kinds of request an envelope carries, which Wire sends by name.
 */
package proto;

public enum RequestKind {
    CONNECTION, TRACKING, TRACKER
}
