/*
 * A TrackerAssociation subclass serving as its builder, with no additions.
 */
package proto;

public final class TrackerAssociationBuilder extends TrackerAssociation {
}
