// Stand-in for androidx fragment's FragmentStore: the added fragments by their who.
package fragments;

import android.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public final class FragmentStore {
  public final Map<String, Fragment> active = new HashMap<>();

  public Fragment findFragment(String who) {
    return active.get(who);
  }
}
