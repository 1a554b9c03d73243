// Stand-in for androidx recyclerview's LayoutManager: the children, padding and width of the list it lays out.
package app.layout;

import android.view.View;
import android.view.ViewGroup;

public class LayoutManager {
    public final ViewGroup list;
    /** The list's width when this manager was made. */
    public int width;

    public LayoutManager(ViewGroup list) {
        this.list = list;
        // Read once here; RecyclerView's LayoutManager takes the list's width again on each
        // measure.
        this.width = list.getWidth();
    }

    public View getChildAt(int index) {
        return list.getChildAt(index);
    }

    public int getPaddingLeft() {
        return list.getPaddingLeft();
    }

    public int getPaddingRight() {
        return list.getPaddingRight();
    }
}
