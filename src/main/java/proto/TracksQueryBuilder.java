/*
 * A TracksQuery subclass serving as its builder, with no additions.
 */
package proto;

public final class TracksQueryBuilder extends TracksQuery {
}
