/*
 * Immutable pair of a downloaded file's project and the modification time recorded for it, both
 * set once in the constructor.
 */
package app.cache;

import model.ProjectInfo;

/** Settings of a downloaded project file: its project and the modification time it had. */
public final class CacheFile {
    public final ProjectInfo project;
    public final long modifiedTime;

    public CacheFile(ProjectInfo project, long modifiedTime) {
        this.project = project;
        this.modifiedTime = modifiedTime;
    }
}
