/*
 * Mutable row holder: description and timezone start empty, the numbers at zero and name null, so
 * toString returns null until a name is set.
 */
package app.record;

/** A row of the local cache's projects table (globalId is its key). */
public class ProjectRecord {
    public String name;
    public String description = "";
    public int handle;
    public int customerId;
    public int globalId;
    public String timezone = "";
    public int codeList;
    public int folderHandle;

    /** The name, as server paths such as /Projects/name/... use it. */
    @Override
    public String toString() {
        return name;
    }
}
