/*
 * Declared order, and so ordinal order, is DEFAULT, VERY_LOW, HIGHEST.
 */
package app.event;

/** Delivery priority of a transport event. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
