// Stand-in for androidx core's ContentInfoCompat builder: build (a), extras (f), flags (u), link Uri (k).
package L;

import android.net.Uri;
import android.os.Bundle;

public interface d_2 {
  g_2 a();

  void f(Bundle extras);

  void u(int flags);

  void k(Uri linkUri);
}
