/*
 * A query for tracks. An empty one has no set fields, so Wire writes no key for it, and
 * createBuilder gives a new empty builder.
 */
package proto;

/** Selects tracks; externalId (bit 1) limits them to one device. */
public class TracksQuery extends Message<TracksQuery> {
    public static final TracksQuery DEFAULT_INSTANCE = new TracksQuery();
    public String externalId;

    public TracksQueryBuilder createBuilder() {
        return new TracksQueryBuilder();
    }
}
