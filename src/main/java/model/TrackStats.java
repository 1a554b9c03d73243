/*
 * A plain record of one track's statistics. TrackStatsMessage extends it, so Wire writes and reads
 * these same public fields under their names.
 */
package model;

/** Statistics of a recorded track: times in seconds, amount in the unit isMetric says. */
public class TrackStats {
    public int handle;
    public int trackHandle;
    public long movingSeconds;
    public long startSeconds;
    public long endSeconds;
    public long lastCycleTime;
    public long averageCycleTime;
    public int cycleCount;
    public boolean isMetric;
    public double amount;
    public double averageSpeed;
}
