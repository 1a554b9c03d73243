/*
 * Links a tracker id to a project number. projectId is an int, so Wire always writes it, even when
 * it is 0.
 */
package proto;

/** Ties a tracker (bit 1) to a project number (bit 2). */
public class TrackerAssociation extends Message<TrackerAssociation> {
    public static final TrackerAssociation DEFAULT_INSTANCE = new TrackerAssociation();
    public String trackerId;
    public int projectId;

    public TrackerAssociationBuilder createBuilder() {
        return new TrackerAssociationBuilder();
    }
}
