/*
 * Array adapter for a list with at most one highlighted row, whose contents and selection survive
 * through a Bundle. save copies every item into a serializable list under "items" and stores the
 * selected index under "selected". restore reads both back, casting each item to the given type,
 * and redraws.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** List of remote items with one highlighted row; its items and selection go into a Bundle. */
public class ProjectsAdapter extends ArrayAdapter {
    /**
     * -1 means no row is highlighted, since it matches no position.
     */
    public int selectedPosition = -1;

    public ProjectsAdapter(Context context, int resource, int textViewResourceId, List items) {
        super(context, resource, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every call because rows are reused; a recycled row would otherwise keep another
        // row's highlight.
        view.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    public void save(Bundle state) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        state.putSerializable("items", items);
        state.putInt("selected", selectedPosition);
    }

    /** Puts back the items saved by save; each must be of the given type. */
    public void restore(Bundle state, Class type) {
        // With no saved state, the current items and selection stay untouched.
        if (state == null) {
            return;
        }
        Serializable items = state.getSerializable("items");
        clear();
        if (items != null) {
            for (Object item : (List) items) {
                // An item of another type throws ClassCastException, leaving the list partly
                // filled.
                add(type.cast(item));
            }
        }
        // A bundle without the key gives -1, so no row is highlighted.
        selectedPosition = state.getInt("selected", -1);
        notifyDataSetChanged();
    }
}
