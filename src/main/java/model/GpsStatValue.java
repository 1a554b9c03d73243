/*
 * Immutable record of one statistic reading; value is typed Object because what it holds depends
 * on index.
 */
package model;

/** One timed value of a tracker's GPS statistics; index says which (0 service, 1 to 3 numbers, 4 and 5 flags). */
public final class GpsStatValue {
    public final String trackerId;
    public final long timestamp;
    public final int index;
    public final Object value;

    public GpsStatValue(String trackerId, long timestamp, int index, Object value) {
        this.trackerId = trackerId;
        this.timestamp = timestamp;
        this.index = index;
        this.value = value;
    }
}
