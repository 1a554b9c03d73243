/*
 * One track as the server describes it. hasStatus only tests status for null, and a missing handle
 * or time reads as 0.
 */
package proto;

public final class TrackMessage {
    public int handle;
    public long time;
    public String externalId;
    public TrackingStatus status;

    public boolean hasStatus() {
        return status != null;
    }

    public TrackingStatus getStatus() {
        return status;
    }
}
