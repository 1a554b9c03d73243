/*
 * Base for screens that browse projects and their files; Android's attach, create, view, save and
 * menu calls are routed to hooks that the subclass fills in. The subclass supplies the list views,
 * the adapters, and the storage of its sort mode and state. This class owns the sort comparator,
 * which updateDisplay also uses, and the selected project, which it saves and restores.
 */
package ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

import alignment.SettingsEditor;

import app.account.R;
import app.cache.ExtensionFilter;
import app.common.AppSettings;

import host.Host;

import sorting.ItemComparator;

/**
 * Fragment with a project list and a file list. Android's calls lead to onAttachHost, createView,
 * saveState/restoreState and onMenuItemSelected; the sort menu item steps through the sort modes.
 */
public abstract class BaseFragment extends Fragment implements AdapterView.OnItemClickListener {
    public Context context;
    public Host fileCallback;
    public ItemComparator comparator;
    public ExtensionFilter extensionFilter = new ExtensionFilter(".zip");
    public ArrayAdapter projectAdapter;
    public ArrayAdapter fileAdapter;
    public Object selectedProject;
    public Object selectedFile;
    public TextView emptyView;
    public ListView projectList;
    public ListView fileList;
    public String header;

    public abstract int loadSortMode();

    public abstract void saveSortMode(int sort);

    public abstract void saveState(Bundle state);

    public abstract void restoreState(Bundle state);

    public void onAttachHost(Host host) {
        context = host.getContext();
        fileCallback = host;
        // The settings editor is a shared static, so it is built once from the default preferences
        // and kept on later attaches.
        if (AppSettings.editor == null) {
            AppSettings.editor = new SettingsEditor(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    /** Wires the lists the subclass found in its view; the base has no view of its own. */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass must set projectList, fileList and emptyView before this runs; the
        // comparator starts from the stored sort mode.
        comparator = new ItemComparator(loadSortMode());
        projectList.setOnItemClickListener(this);
        fileList.setOnItemClickListener(this);
        projectList.setEmptyView(emptyView);
        return null;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.btn_sort) {
            return false;
        }
        // Modes wrap around: with MODES of 3, mode 2 goes back to 0. The new mode is saved, so the
        // next createView starts from it.
        int mode = (comparator.mode + 1) % ItemComparator.MODES;
        comparator = new ItemComparator(mode);
        saveSortMode(mode);
        return true;
    }

    public void updateDisplay() {
        // Before a file adapter exists there is nothing to sort.
        if (fileAdapter != null) {
            updateViews(comparator, fileAdapter);
        }
    }

    public void updateViews(ItemComparator comparator, ArrayAdapter adapter) {
        adapter.sort(comparator);
    }

    /** Titles the screen and shows or hides the file list. */
    public void setHeader(String text, boolean filesShown) {
        header = text;
        fileList.setVisibility(filesShown ? View.VISIBLE : View.GONE);
        // The title is set only while attached to an activity, but the header field is kept either
        // way.
        if (getActivity() != null) {
            getActivity().setTitle(text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Host) {
            onAttachHost((Host) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // State is restored only when projectAdapter already exists, which is the same condition
        // under which onSaveInstanceState writes it.
        if (savedInstanceState != null && projectAdapter != null) {
            restoreState(savedInstanceState);
            selectedProject = savedInstanceState.getSerializable("selectedProject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (projectAdapter != null) {
            saveState(outState);
            outState.putSerializable("selectedProject", (Serializable) selectedProject);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.project_files, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemSelected(item);
        // Always reports the item as handled, even when onMenuItemSelected returned false for an
        // item other than the sort button.
        return true;
    }
}
