package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.*;

import app.model.*;
import app.project.*;
import app.runtime.AppRuntime;
import archive.ZipArchive;
import com.dratalia.smartdirt.*;
import common.SiteModel;
import config.Globals;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class ProjectTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File zip(String... names) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            DataOutputStream out = new DataOutputStream(zip);
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (name.equals("Info.txt")) out.writeBytes("Name=Pit 4\n");
                if (name.equals("Benchmarks.bin")) {
                    out.writeInt(1); out.writeUTF("BM1"); out.writeDouble(500); out.writeDouble(900); out.writeDouble(12);
                }
                if (name.equals("Recover.bin")) {
                    out.writeInt(2);
                    for (double v : new double[] {100, 300, 10, 300, 500, 11}) out.writeDouble(v);
                }
                out.flush();
            }
        }
        return file;
    }

    TaskWait open(Project p, File zip) throws Exception {
        Globals.model = new SiteModel();
        SmartDirtAlignmentActivity a = Robolectric.buildActivity(SmartDirtAlignmentActivity.class).create().get();
        return TaskWait.run(new ProjectTask(a, p), new String[] {zip.getPath()});
    }

    @Test
    public void opensArchive() throws Exception {
        Project p = new Project();
        TaskWait w = open(p, zip("Info.txt", "Benchmarks.bin", "Recover.bin"));
        ProjectTask task = (ProjectTask) w.done;
        assertNull(w.error);
        assertEquals(1600, w.id);
        assertEquals("Pit 4", ((ZipArchive) task.first).info.getProperty("Name"));
        assertEquals("BM1", p.benchmarks.get(0).name);
        assertEquals(100, p.extent.min.x, 0);
        assertEquals(900, p.extent.max.y, 0);
        assertTrue(p.viewState.ready);
        assertArrayEquals(new float[] {-200, -300, 10, 0, -100, 11}, p.lines.get(0), 0);
        ProgressDialog dialog = (ProgressDialog) task.second;
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
        assertEquals("Project loaded", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void harmlessAndFatalMissingEntries() throws Exception {
        Project p = new Project();
        TaskWait w = open(p, zip("Info.txt", "Recover.bin"));
        assertNull(w.error);
        assertTrue(p.benchmarks.isEmpty());
        assertEquals(2, p.recovered.size());
        w = open(new Project(), zip("Benchmarks.bin"));
        assertNotNull(w.error);
        assertNull(((ProjectTask) w.done).target);
        assertFalse(((ProgressDialog) ((ProjectTask) w.done).second).isShowing());
    }

    void reconcile(Project p, Dataset... list) throws Exception {
        TaskWait w = TaskWait.run(new ProjectTask(TaskWait.activity(), new ArrayList<>(Arrays.asList(list))), new Project[] {p});
        assertNull(w.error);
        assertEquals(101, w.id);
        assertFalse(AppRuntime.getInstance().busy.containsKey("s1.c"));
    }

    @Test
    public void reconcilesDatasets() throws Exception {
        Project p = new Project();
        p.storageDir = tmp.getRoot();
        for (String name : new String[] {"old", "survey", "a", "b", "n"}) {
            Files.write(new File(p.storageDir, name + ".csv").toPath(), ("# " + name + "\n1,2,3\n4,5,6\n").getBytes());
        }
        Dataset old = new Dataset(0, "old"), survey = new Dataset(4, "survey"), a = new Dataset(0, "a"),
                b = new Dataset(0, "b"), n = new Dataset(10, "n");
        p.datasets.addAll(Arrays.asList(old, survey, a, b, n));
        ArrayList<Integer> told = new ArrayList<>();
        p.observers.add(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));
        reconcile(p, old, survey);
        assertTrue(old.loaded && survey.loaded && p.gridsChanged);
        assertSame(survey, p.gridLayer.secondDataset);

        IsopachGrid isopach = new IsopachGrid(p.gridLayer);
        reconcile(p, a, b, n);
        assertFalse(old.loaded || p.datasets.contains(old));
        assertTrue(p.datasets.contains(survey));
        assertTrue(a.loaded && b.loaded && n.loaded);
        assertSame(a, p.gridLayer.firstDataset);
        assertSame(b, p.gridLayer.secondDataset);
        assertSame(a, isopach.firstGrid);
        assertSame(b, isopach.secondGrid);
        assertTrue(p.gridsChanged);
        assertEquals(Arrays.asList(0, 7, 0, 7), told);
        assertEquals(4, p.lines.size());

        reconcile(p, a, b, n);
        assertFalse(p.gridsChanged);
    }
}
