/*
 * Shows files with the project list's row layout, highlighted row and Bundle save and restore, all
 * inherited unchanged.
 */
package adapters;

import android.content.Context;

import app.account.R;

import java.util.List;

/** The file list: the same rows, highlight and saved state as the project list. */
public class FilesAdapter extends ProjectsAdapter {
    public FilesAdapter(Context context, List items) {
        super(context, R.layout.projects_list_item, 0, items);
    }
}
