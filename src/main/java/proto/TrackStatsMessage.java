package proto;

import model.TrackStats;

/** Track statistics on the wire: the fields of model.TrackStats. */
public final class TrackStatsMessage extends TrackStats {
}
