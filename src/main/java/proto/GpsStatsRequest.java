/*
 * A request with no fields. createBuilder returns a new GpsStatsRequest, since there is no
 * separate builder class, and Wire writes no key for it.
 */
package proto;

/** Asks for the GPS statistics of every tracker. */
public class GpsStatsRequest extends Message<GpsStatsRequest> {
    public static final GpsStatsRequest DEFAULT_INSTANCE = new GpsStatsRequest();

    public GpsStatsRequest createBuilder() {
        return new GpsStatsRequest();
    }
}
