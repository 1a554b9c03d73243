// Stand-in for androidx coordinatorlayout's LayoutParams: a child's margins and its behaviour.
package app.coordinator;

import android.view.ViewGroup;

public class ChildLayoutParams extends ViewGroup.MarginLayoutParams {
    /** The child's CoordinatorLayout behaviour, or null. */
    public Object behavior;

    public ChildLayoutParams(int width, int height) {
        super(width, height);
    }

    public ChildLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
