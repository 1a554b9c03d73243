// Stand-in for androidx core's NestedScrollView: a vertical scroll view with fling (j) and scroll factor (m).
package androidx.core.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class NestedScrollView extends FrameLayout {
  public final OverScroller l;

  public NestedScrollView(Context context) {
    super(context);
    l = new OverScroller(context);
  }

  /** Flings the content vertically at velocityY pixels per second, within the scroll range. */
  public void j(int velocityY) {
    if (getChildCount() == 0) return;
    int range = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    l.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, range);
    postInvalidateOnAnimation();
  }

  /** Pixels scrolled per unit of motion: the theme's list item height. */
  public float m() {
    // Resolves the theme attribute on every call, unlike androidx's NestedScrollView, which caches
    // the factor after its first lookup.
    TypedValue value = new TypedValue();
    if (!getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true)) {
      throw new IllegalStateException("Expected theme to define listPreferredItemHeight.");
    }
    return value.getDimension(getResources().getDisplayMetrics());
  }

  @Override
  public void computeScroll() {
    if (l.computeScrollOffset()) {
      scrollTo(l.getCurrX(), l.getCurrY());
      postInvalidateOnAnimation();
    }
  }
}
