// Stand-in for the sessions library's session-start event, sent as JSON.
package adapters;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEvent {
    public final String sessionId;
    public final String firstSessionId;
    public final int sessionIndex;
    public final long timestampMicros;

    public SessionEvent(String sessionId, String firstSessionId, int sessionIndex, long timestampMicros) {
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.timestampMicros = timestampMicros;
    }

    public String toJson() {
        try {
            return new JSONObject().put("event_type", "SESSION_START").put("session_id", sessionId)
                    .put("first_session_id", firstSessionId).put("session_index", sessionIndex)
                    .put("event_timestamp_us", timestampMicros).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
