/*
 * Rebuilds the file list from a page of service results. It parses each entry of "results" into a
 * FileInfo, keeps the entries whose names pass the extension filter, sorts them and redraws.
 */
package app.account;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.cache.ExtensionFilter;

import model.FileInfo;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fills the file list with the "results" whose names the filter accepts, sorted by the fragment's comparator. */
public final class FileListListener implements net.ResponseListener {
    public final ArrayAdapter adapter;
    public final ExtensionFilter filter;
    public final ProgressDialog dialog;
    public final Comparator comparator;

    public FileListListener(ArrayAdapter adapter, ExtensionFilter filter, ProgressDialog dialog, Comparator comparator) {
        this.adapter = adapter;
        this.filter = filter;
        this.dialog = dialog;
        this.comparator = comparator;
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONArray results = ((JSONObject) response).getJSONArray("results");
            // Automatic notification is turned off so that clear, each add and sort do not each
            // redraw; the finally block notifies once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for (int i = 0; i < results.length(); i++) {
                FileInfo file = new FileInfo(results.getJSONObject(i));
                if (filter.accept(file.name)) {
                    adapter.add(file);
                }
            }
            adapter.sort(comparator);
        } catch (JSONException e) {
            // On bad JSON the list keeps whatever entries were added before the failure, unsorted.
            Log.e(FileListListener.class.getName(), "failed to parse file list JSON");
        } finally {
            // Runs on success and on failure alike, so the progress dialog always closes;
            // notifyDataSetChanged also turns automatic notification back on.
            dialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    }
}
