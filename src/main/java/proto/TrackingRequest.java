/*
 * The body of a tracking request, with one part for each operation. Only type, tracksQuery,
 * gpsStats, stats and handle have presence bits. createBuilder starts a new empty builder rather
 * than copying this one.
 */
package proto;

import java.util.List;

import model.GpsStatValue;
import model.Vehicle;

/**
 * A tracking request. Presence bits: 1 type, 8 tracksQuery, 0x80 gpsStats, 0x100 stats, 0x200
 * handle.
 */
public class TrackingRequest extends Message<TrackingRequest> {
    public static final TrackingRequest DEFAULT_INSTANCE = new TrackingRequest();
    public TrackingRequestType type;
    public TracksQuery tracksQuery;
    public GpsStatsRequest gpsStats;
    public TrackStatsMessage stats;
    /**
     * Because handle is an int, Wire always writes it, even when it is 0.
     */
    public int handle;
    public GpsStatMessage gpsStat;
    public List<GpsStatValue> values;
    public Vehicle vehicle;

    public TrackingRequestBuilder createBuilder() {
        return new TrackingRequestBuilder();
    }
}
