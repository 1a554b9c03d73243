/*
 * A ConnectionRequest whose setType also records presence bit 1.
 */
package proto;

public final class ConnectionRequestBuilder extends ConnectionRequest {
    public void setType(ConnectionRequestType type) {
        this.type = type;
        bitField0_ |= 1;
        onChanged();
    }
}
