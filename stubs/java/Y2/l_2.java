// Stand-in for the crash reporter's app-exception event logging at crash time.
package Y2;

import android.os.Bundle;

import o2.n_2;

public final class l_2 {
  /** On the common worker, logs an "_ae" event (timestamp, fatal 1) to the controller's analytics, if any. */
  public static n_2 a(k_2 controller) {
    long now = System.currentTimeMillis();
    return controller.e.a.a(() -> {
      if (controller.analytics != null) {
        Bundle params = new Bundle();
        params.putLong("timestamp", now);
        params.putInt("fatal", 1);
        controller.analytics.s(params, "_ae");
      }
    });
  }
}
