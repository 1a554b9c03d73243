/*
 * Exercises DatasetTask against a project whose storage folder holds CSV files, with each run
 * going through TaskWait on the main looper. A LoadMode.NONE run returns the Dataset that is
 * already open without rereading its changed file. A default run rereads the file into that same
 * instance. A missing name reports FileNotFoundException, and a null owner still lets a long load
 * finish.
 */
package app.map;

import static org.junit.Assert.*;

import app.model.*;
import app.project.*;
import app.runtime.AppRuntime;
import com.dratalia.smartdirt.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.*;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatasetTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsRecordsByModeAndKeepsError() throws Exception {
        SmartDirtActivity activity = TaskWait.activity();
        Project p = new Project();
        p.storageDir = tmp.getRoot();
        File csv = new File(p.storageDir, "top.csv");
        Files.write(csv.toPath(), "1,2,3\n".getBytes());
        Dataset top = p.openDataset("top");
        // The file is rewritten after it was opened, so the record counts show whether a run
        // reread it; the "#" line is skipped, leaving two records.
        Files.write(csv.toPath(), "1,2,3\n# more\n4,5,6\n".getBytes());

        DatasetTask task = new DatasetTask(activity, "top");
        task.loadMode = LoadMode.NONE;
        TaskWait w = TaskWait.run(task, new Project[] {p});
        assertNull(w.error);
        // A finished dataset task reports id 16 to its listener.
        assertEquals(16, w.id);
        assertSame(top, task.result);
        assertEquals(1, top.records.size());
        // The project's task slot is cleared once the run ends, and the failing run below clears
        // it too.
        assertNull(p.task);

        task = new DatasetTask(activity, "top");
        TaskWait.run(task, new Project[] {p});
        assertSame(top, task.result);
        assertEquals(6, top.records.get(1).z, 0);

        task = new DatasetTask(activity, "gone");
        w = TaskWait.run(task, new Project[] {p});
        assertTrue(w.error instanceof FileNotFoundException);
        assertNull(task.result);
        assertNull(p.task);
        // The failed load leaves no "s1.e" entry in AppRuntime's busy map.
        assertFalse(AppRuntime.getInstance().busy.containsKey("s1.e"));

        // the owner gone (e.g. rotated) while the records report status: the load still ends
        Files.write(csv.toPath(), String.join("", Collections.nCopies(1000, "1,2,3\n")).getBytes());
        task = new DatasetTask(null, "top");
        assertNull(TaskWait.run(task, new Project[] {p}).error);
        assertEquals(1000, task.result.records.size());
    }
}
