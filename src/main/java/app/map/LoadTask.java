/*
 * Rebuilds a project's drawable lines on the shared worker. onPreExecute starts a status entry
 * with message, doInBackground rebuilds under the project's lock, and onPostExecute ends the entry
 * and invalidates the view if one was set.
 */
package app.map;

import app.project.Project;
import app.runtime.AppRuntime;

import com.dratalia.smartsuite.graphics.ProjectGLView;
import com.dratalia.smartsuite.graphics.ProjectView;

import projects.Project2;

/**
 * Builds a project's drawable lines again in the background, as after a new GL surface, showing
 * message meanwhile; the GL view draws them on its next frame.
 */
public final class LoadTask extends BaseTask {
    public final String message;
    public ProjectView view;

    public LoadTask(Project2 document, TextureEntry listener, ProjectGLView glView, int id, String message) {
        super(id);
        this.message = message;
        setListener(listener);
    }

    public void setView(ProjectView view) {
        this.view = view;
    }

    @Override
    public void onPreExecute() {
        // Ended under the same key in onPostExecute, which runs even if the rebuild throws.
        AppRuntime.getInstance().start("LoadTask", message);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The first parameter must be a Project.
        Project project = (Project) params[0];
        // Code that locks the same project never sees a half-built set of lines.
        synchronized (project) {
            project.buildDrawableLines();
        }
        return project;
    }

    @Override
    public void onPostExecute(Object result) {
        AppRuntime.getInstance().finish("LoadTask");
        // setView must be called before the task finishes, or nothing is redrawn.
        if (view != null) {
            view.invalidate();
        }
    }
}
