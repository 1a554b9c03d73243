/*
 * Two shared lock objects. Being static and final, they give every user the same instance to
 * synchronize on.
 */
package render;

/** Locks held while a survey layer's point or track rows are rewritten or read. */
public final class SampleRow {
    public static final Object POINTS_LOCK = new Object();
    public static final Object TRACKS_LOCK = new Object();
}
