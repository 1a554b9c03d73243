/*
 * Holds the statistics list. Wire reads it from the stats.n and stats.i keys and leaves it null
 * when stats.n is absent.
 */
package proto;

import java.util.List;

public final class GpsStatsResponse {
    public List<GpsStatMessage> stats;
}
