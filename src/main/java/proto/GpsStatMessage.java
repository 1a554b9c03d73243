package proto;

import model.GpsStat;

/** A tracker's latest GPS statistics on the wire: the fields of model.GpsStat. */
public final class GpsStatMessage extends GpsStat {
}
