// Stand-in for androidx core's ContentInfoCompat.Compat: the wrapped platform ContentInfo and its parts.
package content;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoSource {
  ClipData getClip();

  int getSource();

  int getFlags();

  ContentInfo getWrapped();
}
