// Stand-in for the measurement service's handler of a settings request's response.
package app.measurement;

import java.io.IOException;
import java.util.Map;

public interface NetworkResponseHandler {
    void handleResponse(String appId, int code, IOException error, byte[] body, Map headers);
}
