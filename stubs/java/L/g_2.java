// Stand-in for androidx core's ContentInfoCompat: the content (clip, source, flags) being moved into a view.
package L;

import content.ContentInfoSource;

public final class g_2 {
  public final ContentInfoSource compat;

  public g_2(ContentInfoSource compat) {
    this.compat = compat;
  }

  @Override
  public String toString() {
    return compat.toString();
  }
}
