/*
 * Immutable record of a project's id, name and revision, all fixed at construction.
 */
package app.catalog;

/** A project as the device keeps it: id (negative for projects made on the device), name and revision. */
public class ProjectInfo {
    public final int id;
    public final String name;
    public final int revision;

    public ProjectInfo(int id, String name, int revision) {
        this.id = id;
        this.name = name;
        this.revision = revision;
    }
}
