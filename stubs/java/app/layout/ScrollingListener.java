// Stand-in for androidx recyclerview's view-bounds callback: the parent's and children's edges along the layout.
package app.layout;

import android.view.View;

public interface ScrollingListener {
    View getChildAt(int index);

    int getStartOffset();

    int getRemainingSpace();

    int getLeftWithMargin(View view);

    int getRightWithMargin(View view);
}
