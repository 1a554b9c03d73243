/*
 * Holds the DeferredJob rows that the access fragment fills for one filter, and acts as a
 * TrackingListener that the fragment registers with the upload manager while resumed. Both
 * callbacks only post the job to handler, which then updates the list.
 */
package timeentry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.deferred.DeferredJob;
import app.deferred.TrackingListener;
import app.ui.handler.WeakViewHandler;

/** The deferred jobs of one filter; progress and errors reported from the upload thread update the list on the UI thread. */
public class DeferredJobAdapter extends ArrayAdapter<DeferredJob> implements TrackingListener {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    /** 0 every job, 1 active, 2 sent. */
    public int filter;

    public DeferredJobAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        DeferredJob job = getItem(position);
        // A row is the description followed by the progress rounded to a whole percent, so 42.6
        // shows as 43%.
        view.setText(job.getDescription() + "  " + Math.round(job.progress) + "%");
        return view;
    }

    @Override
    public void onProgress(DeferredJob job, double progress) {
        // The progress argument is not used; the row reads job.progress when it is next drawn.
        handler.obtainMessage(0, job).sendToTarget();
    }

    @Override
    public void onError(DeferredJob job, Exception e) {
        handler.obtainMessage(0, job).sendToTarget();
    }
}
