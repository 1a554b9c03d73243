// Stand-in for the measurement SDK's event listener: told of each event the service logs.
package app.events;

import android.os.Bundle;

public interface MeasurementEventListener {
    void onEvent(String origin, String name, Bundle params, long timestamp);
}
