/*
 * Wire reads tracks as a list, and total and count as ints that stay 0 when absent.
 */
package proto;

import java.util.List;

/** One page of tracks: count of them here, total over all pages. */
public final class TrackList {
    public List<TrackMessage> tracks;
    public int total;
    public int count;
}
