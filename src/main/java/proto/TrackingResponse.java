/*
 * The tracking part of a response, with one field per kind of reply. The accessors return the
 * fields as they are, so a part that is absent gives null.
 */
package proto;

import java.util.List;

import model.Vehicle;

public final class TrackingResponse {
    public GpsStatsResponse gpsStats;
    public TrackList trackList;
    public StatusList statusList;
    public List<Vehicle> vehicles;
    public Vehicle vehicle;

    public GpsStatsResponse getGpsStats() {
        return gpsStats;
    }

    public TrackList getTrackList() {
        return trackList;
    }

    /**
     * Tests for presence by null, because Wire leaves absent nested parts null.
     */
    public boolean hasStatusList() {
        return statusList != null;
    }

    public StatusList getStatusList() {
        return statusList;
    }
}
