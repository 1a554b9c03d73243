// Stand-in for androidx coordinatorlayout's CoordinatorLayout: a frame that keeps the last window insets it got.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.common.TypedHolder;
import app.coordinator.ChildLayoutParams;
import app.insets.ViewCompat;
import app.insets.WindowInsets;

public class CoordinatorLayout extends ViewGroup {
    /** The last window insets applied. */
    public WindowInsets v;
    /** Whether there is a top inset to draw the status bar background behind. */
    public boolean w;

    public CoordinatorLayout(Context context) {
        super(context);
        // The holder keeps the insets and lays the children out again when they change.
        ViewCompat.setOnApplyWindowInsetsListener(this, new TypedHolder(13, this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child is laid over the whole padded area, unlike androidx's CoordinatorLayout,
        // which places children by their behaviors, anchors and gravity.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(),
                    bottom - top - getPaddingBottom());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ChildLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        return new ChildLayoutParams(source);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof ChildLayoutParams;
    }
}
