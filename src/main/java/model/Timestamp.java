/*
 * An immutable wrapper of one long, so copies of a reading may share one instance.
 */
package model;

/** When a reading was taken, in milliseconds since 1970. */
public class Timestamp {
    public final long time;

    public Timestamp(long time) {
        this.time = time;
    }
}
