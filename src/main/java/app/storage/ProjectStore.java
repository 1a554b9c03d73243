/*
 * Reads and deletes device-made projects, each a properties file plus a folder named by its id in
 * AppStorage's folder; delete calls find to compare revisions first.
 */
package app.storage;

import app.cache.AppStorage;
import app.catalog.ProjectInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The projects made on the device: for project id, id.properties (name, revision) and folder id
 * in the storage folder.
 */
public class ProjectStore {
    /** The project, or null when there is none or its file can't be read. */
    public ProjectInfo find(int id) {
        File file = new File(AppStorage.dir(), id + ".properties");
        Properties properties = new Properties();
        // Any read failure, a missing file included, yields null.
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        // Missing keys give an empty name and revision 0; a non-numeric revision throws
        // NumberFormatException.
        return new ProjectInfo(id, properties.getProperty("name", ""), Integer.parseInt(properties.getProperty("revision", "0")));
    }

    /** Removes the project and its folder if it is still at revision; false otherwise. */
    public boolean delete(int id, int revision) {
        ProjectInfo project = find(id);
        if (project == null || project.revision != revision) {
            return false;
        }
        // The folder goes first; only the deletion of the properties file decides the result.
        deleteTree(new File(AppStorage.dir(), String.valueOf(id)));
        return new File(AppStorage.dir(), id + ".properties").delete();
    }

    /**
     * Children go first, since a folder must be empty to delete; listFiles is null for a plain
     * file, which is deleted directly.
     */
    private static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
