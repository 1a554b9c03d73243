package timeentry;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.deferred.DeferredOperationManager;
import app.jobs.JobStore;
import app.ui.handler.WeakViewHandler;

/** Lists the jobs queued for the Access server, by selection: 0 every job, 1 active, 2 sent. */
public class AccessServerFragment extends Fragment {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public int selection = 1;
    public DeferredJobAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        adapter = new DeferredJobAdapter(getActivity());
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeferredOperationManager manager = DeferredOperationManager.instance;
        if (manager != null) {
            manager.addListener(adapter);
        }
        refresh(selection, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DeferredOperationManager.instance != null) {
            DeferredOperationManager.instance.removeListener(adapter);
        }
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** Reloads the list for selection from the job store; retry also restarts the uploader. */
    public void refresh(int selection, boolean retry) {
        this.selection = selection;
        adapter.filter = selection;
        DeferredOperationManager manager = DeferredOperationManager.instance;
        if (manager == null) {
            return;
        }
        JobStore store = manager.jobStore;
        adapter.clear();
        adapter.addAll(selection == 1 ? store.getActiveJobs()
                : store.queryJobs(selection == 2 ? "status = ?" : null, selection == 2 ? (String[]) store.sentStatuses : null));
        if (retry) {
            manager.connect();
        }
    }
}
