// Stand-in for the crash reporter's analytics event logger.
package X2;

import android.os.Bundle;

public interface a_2 {
  void s(Bundle params, String name);
}
