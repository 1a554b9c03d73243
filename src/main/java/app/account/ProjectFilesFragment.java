/*
 * Fragment that lists the signed-in account's projects and the files of the chosen project, and
 * opens a file when it is tapped. On attach it creates both adapters and takes the shared
 * AuthSession. Projects load at once if a user is known, otherwise after the session's "/me/"
 * request finishes. Picking a project stores it, marks its row and requests its files; picking a
 * file stores it and passes it to the session to open. Adapter contents are saved and restored
 * through two named bundles.
 */
package app.account;

import app.cache.ExtensionFilter;
import alignment.SettingsEditor;
import app.common.AppSettings;
import host.Host;
import adapters.FilesAdapter;
import adapters.ProjectsAdapter;
import model.FileInfo;
import model.ProjectInfo;
import model.RemoteItem;
import sorting.ItemComparator;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.w1_2;

import java.util.ArrayList;

import ui.BaseFragment;

public class ProjectFilesFragment extends BaseFragment {
    /**
     * Sort mode given to the comparator at construction; loadSortMode instead uses 3 when no
     * setting is stored.
     */
    public static final int DEFAULT_SORT = 0;

    public AuthSession session;

    public ProjectFilesFragment() {
        super();
        super.comparator = new ItemComparator(DEFAULT_SORT);
    }

    @Override public final boolean onMenuItemSelected(MenuItem item) {
        super.onMenuItemSelected(item);
        // Refresh reloads the projects and, only if a project is selected, its files. The display
        // is updated for every menu item, and false is always returned.
        if (item.getItemId() == R.id.btn_refresh) {
            this.refreshProjects(); 
            if (selectedProject != null) this.fetchFiles();
        }
        updateDisplay();
        return false;
    }

    /**
     * Precondition: selectedProject must be set, since its id is read with no null check. Mode 4
     * makes getHeaders return the session headers unchanged, and the URL asks for a page size of
     * 2000. FileListListener is given the file adapter, extension filter, the progress dialog
     * shown here and the comparator.
     */
    public final void fetchFiles() {
        AuthSession session = this.session;
        RemoteItem project = (ProjectInfo) this.selectedProject;
        ExtensionFilter extensionFilter = this.extensionFilter;
        ArrayAdapter fileAdapter = this.fileAdapter;
        Context context = this.context;
        ProgressDialog dialog = AuthSession.showProgress(context, context.getString(R.string.loading_files));
        String projectId = project.id;
        AccountRequest request = new AccountRequest(session,
                "https://conx.leica-geosystems.com/api/one/v1/projects/" + projectId + "/data/?page_size=2000",
                new FileListListener(fileAdapter, extensionFilter, dialog, comparator), new RequestErrorListener(context, dialog, 0), 4);
        session.requestQueue.add(request);
    }
    
    @Override public final void onItemClick(AdapterView parentView, View view, int position, long id) {
        if (parentView == this.projectList) { // proje seçildikten sonra dosyaları göster
            ProjectsAdapter projects = (ProjectsAdapter) this.projectAdapter;
            // selectedPosition is set before notifyDataSetChanged so the redraw uses the new
            // position.
            projects.selectedPosition = position;
            projects.notifyDataSetChanged();

            // The project is stored before setHeader and fetchFiles, because fetchFiles reads
            // selectedProject.
            selectedProject = this.projectAdapter.getItem(position);
            setHeader(((ProjectInfo) selectedProject).name, true);
            fetchFiles();
        } else if (parentView == this.fileList) {
            FilesAdapter files = (FilesAdapter) this.fileAdapter;
            files.selectedPosition = position;
            files.notifyDataSetChanged();

            // selectedFile is stored first; openFile gets the current project and file together
            // with the fragment's fileCallback.
            selectedFile = this.fileAdapter.getItem(position);
            this.session.openFile((ProjectInfo) this.selectedProject, (FileInfo) this.selectedFile, 
                    this.fileCallback, this.context);
        }
    }


    /**
     * Reads the same "projects" and "files" keys that saveState writes; a missing key gives a null
     * bundle, which is passed on to restore as is.
     */
    @Override public final void restoreState(Bundle saveState) {
        ((ProjectsAdapter) projectAdapter).restore(saveState.getBundle("projects"), ProjectInfo.class);
        ((FilesAdapter) fileAdapter).restore(saveState.getBundle("files"), FileInfo.class);
    }
    
    
    @Override public final void saveState(Bundle saveState) {
        Bundle projects = new Bundle();
        Bundle files = new Bundle();
        ((ProjectsAdapter) projectAdapter).save(projects);
        ((FilesAdapter) fileAdapter).save(files);
        saveState.putBundle("projects", projects);
        saveState.putBundle("files", files);
    }
    
    public final void refreshProjects() {
        this.session.fetchProjects(this.projectAdapter, this.context);
    }

    @Override public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_files, container, false);
        
        this.emptyView = (TextView) rootView.findViewById(R.id.textview_list_empty);
        this.projectList = (ListView) rootView.findViewById(R.id.listview_projects);
        this.fileList = (ListView) rootView.findViewById(R.id.listview_files);
        
        super.createView(inflater, container, savedInstanceState);
        
        this.projectList.setAdapter(this.projectAdapter);
        this.fileList.setAdapter(this.fileAdapter);

        // When the view is recreated with a project still selected, the header and file view are
        // updated from the existing adapter instead of fetching again.
        if (this.selectedProject != null) {
            this.setHeader(((ProjectInfo) this.selectedProject).name, true);
            updateViews(this.comparator, this.fileAdapter);
        }
        
        return rootView;
    }

    @Override public final int loadSortMode() {
        SettingsEditor appsettings = AppSettings.editor;
        String sortType = appsettings.getString("ConXFileSort");
        // An empty or missing setting falls back to sort mode 3; otherwise the stored text is
        // converted by w1_2.s, and saveSortMode stores w1_2.q of the mode under the same key.
        if (sortType != null && !sortType.equals("")) {
            return w1_2.s(sortType);
        } else {
            return 3;
        }
    }

    @Override public final void saveSortMode(int sort) {
        SettingsEditor appsettings = AppSettings.editor;
        appsettings.putString("ConXFileSort", w1_2.q(sort));
    }

    @Override public final void onAttachHost(Host host) {
        super.onAttachHost(host);
        // Both adapters start with empty lists on each attach.
        this.projectAdapter = new ProjectsAdapter(this.context, R.layout.projects_list_item, 0, new ArrayList());
        this.fileAdapter = new FilesAdapter(this.context, new ArrayList());
        
        this.session = AuthSession.getInstance(host);
        // With no user yet, RequestFinishedListener waits for the "/me/" request to finish and
        // then calls refreshProjects.
        if (this.session.user != null) {
            this.refreshProjects();
        } else {
            this.session.addRequestFinishedListener(new RequestFinishedListener(this));
        }
    }
}
