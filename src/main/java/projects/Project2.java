/*
 * Wraps one app Project in a final field.
 */
package projects;

import app.project.Project;

/** The project document a map view shows. */
public class Project2 {
    public final Project project;

    public Project2(Project project) {
        this.project = project;
    }
}
