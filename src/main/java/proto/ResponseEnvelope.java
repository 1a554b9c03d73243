/*
 * A response frame that Wire reads back field by field. A primitive missing from the frame stays 0
 * and a missing nested part stays null, so check type before trusting a field.
 */
package proto;

import app.update.TextureEntry;

/**
 * One response frame. ERROR carries code and message; ACK may carry the session token, the bytes
 * the server holds of a file being written (offset) or the projects update; TRACKING carries tracking.
 */
public final class ResponseEnvelope {
    public ResponseType type;
    public int code;
    public String message;
    public String token;
    public long offset;
    public TextureEntry update;
    public TrackingResponse tracking;

    public TrackingResponse getTracking() {
        return tracking;
    }
}
