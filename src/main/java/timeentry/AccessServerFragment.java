/*
 * Shows the deferred upload jobs in a list filtered by a radio group, and signs the user in to the
 * Access server on a background thread. onCreateView builds the adapter, which onResume registers
 * with the shared DeferredOperationManager and onPause unregisters, so job updates reach the list
 * only while it is on screen. refresh keeps the chosen selection in a field, so a later resume
 * reloads the same filter.
 */
package timeentry;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import access.AccessConnection;
import app.deferred.DeferredOperationManager;
import app.jobs.JobStore;
import app.ui.handler.WeakViewHandler;

import com.dratalia.smartdirt.R;

/**
 * Lists the jobs queued for the Access server, by selection: 0 every job, 1 active, 2 sent. Above
 * the list the user signs in to Access, and the signed-in connection hands its user and token to
 * the deferred-upload manager.
 */
public class AccessServerFragment extends Fragment {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public int selection = 1;
    public DeferredJobAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        adapter = new DeferredJobAdapter(getActivity());
        // The radio listener takes the checked button's position among the group's children as the
        // selection, so the buttons must be ordered every, active, sent.
        View view = inflater.inflate(R.layout.access_jobs, container, false);
        ((ListView) view.findViewById(R.id.access_jobs)).setAdapter(adapter);
        ((RadioGroup) view.findViewById(R.id.access_selection)).setOnCheckedChangeListener(
                (group, id) -> refresh(group.indexOfChild(group.findViewById(id)), false));
        // Both text fields are read inside the new thread when it runs, not at the moment of the
        // click.
        view.findViewById(R.id.access_sign_in).setOnClickListener(button -> new Thread(() -> signIn(
                text(view, R.id.access_user), text(view, R.id.access_password), view.findViewById(R.id.access_status))).start());
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs in to the manager's Access host with the password (off the main thread) and says how it went in status. */
    public void signIn(String user, String password, TextView status) {
        DeferredOperationManager manager = DeferredOperationManager.instance;
        Activity activity = getActivity();
        // With no manager, or once the fragment is detached from its activity, there is nowhere to
        // report to, so the attempt is dropped without a message.
        if (manager == null || activity == null) {
            return;
        }
        AccessConnection connection = new AccessConnection(34015, manager.clientId, manager.primaryHost);
        String said;
        try {
            connection.open();
            connection.login(user, password);
            // The manager learns of the connection only after a successful login; a failure in
            // open or login skips this and reports the exception message instead.
            manager.onConnectionChanged(connection, null);
            said = activity.getString(R.string.access_signed_in, user);
        } catch (Exception e) {
            said = activity.getString(R.string.access_sign_in_failed, e.getMessage());
        } finally {
            // The connection is closed in every case, including after the manager has been handed
            // it.
            connection.close();
        }
        // An effectively final copy is needed for the lambda, and the text is set on the UI thread
        // because this code runs on the sign-in thread.
        String shown = said;
        activity.runOnUiThread(() -> status.setText(shown));
    }

    @Override
    public void onResume() {
        super.onResume();
        DeferredOperationManager manager = DeferredOperationManager.instance;
        if (manager != null) {
            manager.addListener(adapter);
        }
        // adapter exists here because onCreateView runs before onResume.
        refresh(selection, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DeferredOperationManager.instance != null) {
            DeferredOperationManager.instance.removeListener(adapter);
        }
    }

    /** Reloads the list for selection from the job store; retry also restarts the uploader. */
    public void refresh(int selection, boolean retry) {
        this.selection = selection;
        // The selection is stored even when there is no manager, so the next resume reloads with
        // it.
        adapter.filter = selection;
        DeferredOperationManager manager = DeferredOperationManager.instance;
        if (manager == null) {
            return;
        }
        JobStore store = manager.jobStore;
        adapter.clear();
        // 1 asks the store for its active jobs, 2 queries with the condition status = ? and
        // sentStatuses as its arguments, and 0 queries with no condition, giving every job.
        adapter.addAll(selection == 1 ? store.getActiveJobs()
                : store.queryJobs(selection == 2 ? "status = ?" : null, selection == 2 ? (String[]) store.sentStatuses : null));
        if (retry) {
            // Only a retry reconnects, and it does so after the list is reloaded; with false, the
            // manager's connection is left alone.
            manager.connect();
        }
    }
}
