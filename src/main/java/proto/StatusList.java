/*
 * A list of tracking statuses, which Wire reads from the values.n and values.i keys.
 */
package proto;

import java.util.List;

public final class StatusList {
    public List<TrackingStatus> values;
}
