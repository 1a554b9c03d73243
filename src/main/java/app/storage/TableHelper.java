/*
 * Wraps a shared SQLite database and reads its projects table into Project objects ordered by
 * name.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.project.Project;

/** One table of the local project cache; the helpers of one cache share its database. */
public final class TableHelper {
    public static final String[] FILE_COLUMNS = {"id", "name", "project", "subfolder", "lastmodified", "path", "extattr", "projecthandle"};
    public final SQLiteDatabase db;

    public TableHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /** The cached projects, by name. */
    public ArrayList getProjects() {
        ArrayList projects = new ArrayList();
        // The column order here fixes the cursor indices below; changing one means changing the
        // other.
        Cursor cursor = db.query("projects", new String[]{"name", "description", "handle", "custid", "globid", "timezone", "codelist", "folderhandle"},
                null, null, null, null, "name");
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a fresh Project, so all other project state starts at its
                // defaults.
                Project project = new Project();
                project.name = cursor.getString(0);
                project.description = cursor.getString(1);
                project.handle = cursor.getInt(2);
                project.customerId = cursor.getInt(3);
                project.globalId = cursor.getInt(4);
                project.timezone = cursor.getString(5);
                project.codeList = cursor.getInt(6);
                project.folderHandle = cursor.getInt(7);
                projects.add(project);
            }
        } finally {
            // Closed in finally so a failing read still frees the cursor; an empty table gives an
            // empty list.
            cursor.close();
        }
        return projects;
    }
}
