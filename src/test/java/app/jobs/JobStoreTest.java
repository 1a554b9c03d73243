/*
 * Checks the SQLite layout that JobStore creates or upgrades in its folder, and the project and
 * cost-code refresh that ProjectManager runs over an access connection. The rows and columns
 * helpers turn query results into compact strings, so a whole table layout or result set fits in
 * one assertEquals. The upgrade test writes older layouts straight to cpm_sqll.db before opening a
 * JobStore on the same folder. The update test runs a local access server and checks that nothing
 * is stored before login.
 */
package app.jobs;

import static org.junit.Assert.*;

import access.AccessConnection;
import app.cache.ProjectController;
import app.cache.ProjectManager;
import app.project.Project;
import app.storage.TableHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratalia.net.storage.errors.StorageException;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class JobStoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins columns with "," and ends every row with ";". For example, two rows (f1, 12) and (f2,
     * 0) become "f1,12;f2,0;". A query with no rows gives "".
     */
    static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : ";");
                }
            }
        }
        return out.toString();
    }

    static String columns(SQLiteDatabase db, String table) {
        return rows(db, "select name from pragma_table_info('" + table + "')");
    }

    static SQLiteDatabase db(JobStore store) {
        // The store's dbHelper field is the open database itself, so it is cast rather than opened
        // again.
        return (SQLiteDatabase) store.dbHelper;
    }

    @Test
    public void newDatabaseHasTheFourTables() throws Exception {
        File dir = tmp.newFolder();
        SQLiteDatabase db = db(new JobStore(dir));
        // Both a new and an upgraded database report version 1.
        assertEquals(1, db.getVersion());
        assertEquals("id;name;project;subfolder;lastmodified;path;extattr;projecthandle;", columns(db, "file"));
        assertEquals("name;description;handle;custid;globid;timezone;codelist;folderhandle;", columns(db, "projects"));
        assertEquals("name;id;type;", columns(db, "last_used"));
        assertEquals("handle;codelist;custid;code;description;", columns(db, "costcode"));
        db.execSQL("insert into projects (name, globid) values ('P', 1)");
        // A second JobStore on the same folder sees the inserted row, so opening an existing
        // database keeps its data instead of recreating it.
        assertEquals("P;", rows(db(new JobStore(dir)), "select name from projects"));
    }

    @Test
    public void oldLayoutsAreUpgraded() throws Exception {
        File dir = tmp.newFolder();
        // cpm_sqll.db is the file name JobStore uses in its folder, so this older layout is what
        // the next JobStore opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cpm_sqll.db"), null);
        old.execSQL("create table projects (name text, description text, handle int, custid int, timezone text, codelist int)");
        old.execSQL("insert into projects values ('P', '', 12, 3, '', 0)");
        old.execSQL("create table file (id text primary key, name text, project text, subfolder text, lastmodified long, path text, extattr text)");
        old.execSQL("insert into file values ('f1', 'a', 'P', '', 1, '/a', ''), ('f2', 'b', 'Q', '', 1, '/b', '')");
        old.setVersion(1);
        old.close();
        SQLiteDatabase db = db(new JobStore(dir));
        // Upgraded columns are appended after the old ones: folderhandle and globid come last,
        // unlike the order in a new database.
        assertEquals("name;description;handle;custid;timezone;codelist;folderhandle;globid;", columns(db, "projects"));
        // The new projecthandle column is filled from the handle of the project with the same
        // name. File f2 belongs to Q, which has no project row, so it gets 0.
        assertEquals("f1,12;f2,0;", rows(db, "select id, projecthandle from file order by id"));
        assertEquals("name;id;type;", columns(db, "last_used"));
        assertEquals("handle;codelist;custid;code;description;", columns(db, "costcode"));

        File oldest = tmp.newFolder();
        old = SQLiteDatabase.openOrCreateDatabase(new File(oldest, "cpm_sqll.db"), null);
        old.execSQL("create table projects (name text)");
        old.setVersion(1);
        old.close();
        // A projects table with only a name column still ends up with all 8 columns.
        assertEquals(8, columns(db(new JobStore(oldest)), "projects").split(";").length);
    }

    @Test
    public void updateStoresProjectsAndReplacesTheCustomersCostCodes() throws Exception {
        System.setProperty("smartdirt.standin", "localhost");
        AccessServer server = new AccessServer(tmp.newFolder());
        server.tokens.put("tok", "alice");
        server.customers.put("alice", 7);
        // Only P1 belongs to customer 7, the customer of alice. "Other", for customer 8, must not
        // be stored.
        server.projects.add(Map.of("name", "P1", "customerId", "7", "globalId", "101", "handle", "5", "folderHandle", "9"));
        server.projects.add(Map.of("name", "Other", "customerId", "8", "globalId", "102"));
        server.costCodes.add(Map.of("customerId", "7", "handle", "1", "codeList", "2", "code", "C1", "description", "Dig"));
        server.start(34015);
        AccessConnection connection = new AccessConnection(34015, "test", "primary.uploads.example");
        try {
            ProjectManager manager = new ProjectManager(tmp.newFolder());
            int[] told = {0};
            // The callback counts how many times the manager reports a finished update.
            manager.projectCallbacks.add((ProjectController) () -> told[0]++);
            SQLiteDatabase db = db(manager.store);
            // Existing cost codes: OLD for customer 7, to be replaced, and KEEP for customer 8, to
            // be left as it is.
            db.execSQL("insert into costcode (handle, custid, code) values (1, '7', 'OLD'), (1, '8', 'KEEP')");
            connection.open();
            // Before login the update does nothing and reports nothing, so told stays 0.
            manager.requestUpdate(connection);
            assertEquals(0, told[0]);
            connection.token = "tok";
            connection.login("alice", null);
            manager.requestUpdate(connection);
            assertEquals(1, told[0]);
            ArrayList projects = ((TableHelper) manager.store.jobColumns).getProjects();
            assertEquals(1, projects.size());
            Project p = (Project) projects.get(0);
            // The server fields handle, customerId, globalId and folderHandle reach the Project
            // fields of the same meaning.
            assertEquals("P1 5 7 101 9", p.name + " " + p.handle + " " + p.customerId + " " + p.globalId + " " + p.folderHandle);
            // Customer 7's codes are replaced wholesale (OLD is gone, C1 is added), while customer
            // 8's KEEP stays.
            assertEquals("C1,2,Dig,7;KEEP,0,,8;", rows(db, "select code, codelist, description, custid from costcode order by code"));
        } finally {
            connection.close();
            server.stop();
            System.clearProperty("smartdirt.standin");
        }
    }
}
