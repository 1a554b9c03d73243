// Stand-in for the measurement library's network callback, told the outcome of a settings (consent) request.
package app.measurement;

import java.io.IOException;
import java.util.Map;

public interface ConsentSettings {
    void onRequestFailed(String appId, int code, IOException error, byte[] body, Map headers);
}
