// Stand-in for androidx fragment's FragmentManager logging switch.
package fragment;

import android.util.Log;

public final class Fragments {
  public static boolean isLoggingEnabled(int level) {
    // Only the log tag decides here; androidx also returns true for every level once debug logging
    // is enabled.
    return Log.isLoggable("FragmentManager", level);
  }
}
