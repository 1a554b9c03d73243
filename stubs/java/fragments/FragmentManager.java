// Stand-in for androidx fragment's FragmentManager: its fragments and the launches awaiting a result.
package fragments;

import java.util.ArrayDeque;

public class FragmentManager {
  public final ArrayDeque<LaunchedFragmentInfo> launchedFragments = new ArrayDeque<>();
  public final FragmentStore fragmentStore = new FragmentStore();
}
