package proto;

/** Track statistics on the wire, as model.TrackStats holds them. */
public final class TrackStatsMessage {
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
