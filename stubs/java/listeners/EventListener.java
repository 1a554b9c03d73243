// Stand-in for the measurement SDK's OnEventListener: receives logged events' parameters.
package listeners;

import android.os.Bundle;

public interface EventListener {
  void onEvent(Bundle params);
}
