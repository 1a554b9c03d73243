/*
 * A TrackerRequest subclass serving as its builder, with no additions.
 */
package proto;

public final class TrackerRequestBuilder extends TrackerRequest {
}
