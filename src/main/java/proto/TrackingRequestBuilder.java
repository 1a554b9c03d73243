/*
 * A TrackingRequest whose setType also records presence bit 1.
 */
package proto;

public final class TrackingRequestBuilder extends TrackingRequest {
    public void setType(TrackingRequestType type) {
        this.type = type;
        bitField0_ |= 1;
        onChanged();
    }
}
