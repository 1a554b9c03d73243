// Stand-in for androidx fragment's container: the view that hosts the fragments.
package fragments;

import android.view.View;

public final class FragmentContainer {
  public final View owner;

  public FragmentContainer(View owner) {
    this.owner = owner;
  }
}
