/*
 * Drives project loading end to end and ProjectTask's dataset reconcile. zip() builds archives
 * holding an info file, binary benchmarks, recovered points and CSV surfaces. open() hands such an
 * archive to SmartDirtActivity as a download, creates the alignment activity it starts, and waits
 * on the progress dialog. The reconcile tests run ProjectTask directly through TaskWait with a
 * list of datasets. They check which datasets end up loaded, which grids the GridLayer and an
 * IsopachGrid point at, and which messages reach the project's observer handlers.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.*;

import app.model.*;
import app.project.*;
import app.runtime.AppRuntime;
import com.dratalia.smartdirt.*;
import app.layers.DataLayer;
import gl.NullGL;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class ProjectTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    SmartDirtActivity main;

    /**
     * Writes each named entry into a temporary zip. Only the recognised names get content, so any
     * other name becomes an empty entry. The DataOutputStream writes into whichever entry is
     * current, and closing the zip finishes the last one.
     */
    File zip(String... names) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            DataOutputStream out = new DataOutputStream(zip);
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (name.equals("Info.txt")) out.writeBytes("Name=Pit 4\nLatitude=31.666666667\nLongitude=-98.5\n");
                if (name.equals("Benchmarks.bin")) {
                    // One benchmark: a count, the name, then three doubles, all in
                    // DataOutputStream's big-endian form.
                    out.writeInt(1); out.writeUTF("BM1"); out.writeDouble(500); out.writeDouble(900); out.writeDouble(12);
                }
                if (name.equals("Recover.bin")) {
                    // Two recovered points of three doubles each: (100, 300, 10) and (300, 500,
                    // 11).
                    out.writeInt(2);
                    for (double v : new double[] {100, 300, 10, 300, 500, 11}) out.writeDouble(v);
                }
                // crest over floor, around the origin of Texas North Central (US feet): 6 thick at the bottom, 8 at the top
                for (int i = 0; name.endsWith(".csv") && i < 4; i++) out.writeBytes((1968500 + i % 2 * 100) + ","
                        + (6561666.667 + i / 2 * 100) + "," + (name.equals("floor.csv") ? 4 : i < 2 ? 10 : 12) + "\n");
                out.flush();
            }
        }
        return file;
    }

    /** Opens the archive as the app does (downloaded, then on the alignment screen) and waits until done holds. */
    ProgressDialog open(File zip, BooleanSupplier done) throws Exception {
        // A fresh activity is made for each open and kept in main, so tests can read its
        // mapProject.
        main = Robolectric.buildActivity(SmartDirtActivity.class).create().get();
        main.initialize();
        main.onFileDownloaded(zip);
        // Creating the alignment activity from the intent the download started carries the open
        // forward; the latest dialog is then taken as its progress dialog.
        Robolectric.buildActivity(SmartDirtAlignmentActivity.class, shadowOf(main).getNextStartedActivity()).create();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both the dialog closing and the caller's condition are waited for, within TaskWait's
        // ten-second limit.
        TaskWait.until(() -> !dialog.isShowing() && done.getAsBoolean());
        return dialog;
    }

    @Test
    public void opensArchiveLoadsItsDatasetsAndDrawsThem() throws Exception {
        ProgressDialog dialog = open(zip("Info.txt", "Benchmarks.bin", "Recover.bin", "floor.csv", "crest.csv"),
                () -> main.mapProject.gridLayer.isopach != null && main.mapProject.gridLayer.isopach.thickness != null);
        Project p = main.mapProject;
        assertEquals("Project loaded", shadowOf(dialog).getMessage().toString());
        assertEquals("BM1", p.benchmarks.get(0).name);
        assertEquals(2, p.recovered.size());
        // The origin comes from the latitude and longitude in Info.txt, and the grid reaches 1000
        // below it.
        assertEquals(1968500, p.originX, 0.5);
        assertEquals(6561666.667 - 1000, p.grid.lowerBound.y, 0.5);
        Dataset a = p.gridLayer.firstDataset;
        // floor.csv comes first in the archive, yet crest becomes the first dataset and floor the
        // second.
        assertEquals("crest", a.name);
        assertEquals("floor", p.gridLayer.secondDataset.name);
        assertEquals(4, p.gridLayer.secondDataset.records.size());
        // Thickness is crest minus floor: 10 - 4 in the bottom-edge cell [0][0], and 12 - 4 at
        // [0][49].
        assertEquals(6, p.gridLayer.isopach.thickness[0][0], 1e-9);
        assertEquals(8, p.gridLayer.isopach.thickness[0][49], 1e-9);
        assertEquals(2, p.rows.size());
        assertEquals(12, p.sampler.layers.get("crest").maxZ, 0);

        // a strip each for crest, floor, the recovered points and the grid, crest's relative to the zone's origin
        assertArrayEquals(new float[] {0, 0, 10, 100, 0, 10}, Arrays.copyOf(((DataLayer) p.layerManager.layerMap.get(a)).vertices, 6), 0.5f);
        // NullGL records each GL call by name, so one frame should issue exactly one glDrawArrays
        // per layer.
        NullGL gl = new NullGL();
        main.renderer.onSurfaceChanged(gl.gl, 800, 400);
        main.renderer.onDrawFrame(gl.gl);
        assertEquals(4, main.renderer.layers.size());
        assertEquals(4, Collections.frequency(gl.calls, "glDrawArrays"));
    }

    @Test
    public void harmlessAndFatalMissingEntries() throws Exception {
        // Without Benchmarks.bin the project still opens with its recovered points.
        open(zip("Info.txt", "Recover.bin"), () -> true);
        assertTrue(main.mapProject.benchmarks.isEmpty());
        assertEquals(2, main.mapProject.recovered.size());
        // An archive without Info.txt, or one that does not exist, fails the open: nothing is
        // loaded, and the first "s1.c" log ends with the archive's path.
        for (File bad : new File[] {zip("Benchmarks.bin", "Recover.bin"), new File(tmp.getRoot(), "gone.zip")}) {
            open(bad, () -> true);
            assertTrue(main.mapProject.benchmarks.isEmpty() && main.mapProject.recovered.isEmpty());
            assertTrue(ShadowLog.getLogsForTag("s1.c").get(0).msg.endsWith(bad.getPath()));
            ShadowLog.clear();
        }
    }

    /**
     * Runs ProjectTask against p with a copy of the given datasets. A successful reconcile reports
     * id 101 and leaves no "s1.c" entry in AppRuntime's busy map.
     */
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
            // Every file has a "#" line and two records, so any of these datasets can be loaded.
            Files.write(new File(p.storageDir, name + ".csv").toPath(), ("# " + name + "\n1,2,3\n4,5,6\n").getBytes());
        }
        // As the asserts below show, old (built with 0) is dropped when a later reconcile leaves
        // it out, while survey (built with 4) stays in the project.
        Dataset old = new Dataset(0, "old"), survey = new Dataset(4, "survey"), a = new Dataset(0, "a"),
                b = new Dataset(0, "b"), n = new Dataset(10, "n");
        p.datasets.addAll(Arrays.asList(old, survey, a, b, n));
        ArrayList<Integer> told = new ArrayList<>();
        // The handler records each message's what, so the notifications posted by the reconciles
        // can be compared.
        p.observers.add(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));
        reconcile(p, old, survey);
        assertTrue(old.loaded && survey.loaded && p.gridsChanged);
        // survey becomes the second grid.
        assertSame(survey, p.gridLayer.secondDataset);

        // An IsopachGrid built over the grid layer follows later changes: its first and second
        // grids track the layer's.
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
        // Each of the two reconciles so far posted 0 and then 7.
        assertEquals(Arrays.asList(0, 7, 0, 7), told);
        assertEquals(4, p.flatLayers.size());

        // The same list again changes no grid, so gridsChanged goes false.
        reconcile(p, a, b, n);
        assertFalse(p.gridsChanged);

        reconcile(p, a); // one dataset, with an isopach grid
        assertNull(isopach.secondGrid);
        // Adding b back restores the isopach's second grid.
        reconcile(p, a, b);
        assertSame(b, isopach.secondGrid);
        // the owner gone (e.g. rotated): the reconcile still runs
        assertNull(TaskWait.run(new ProjectTask((SmartDirtActivity) null, new ArrayList<>(Arrays.asList(a, b))), new Project[] {p}).error);
        // a dataset whose file is gone fails the reconcile
        TaskWait w = TaskWait.run(new ProjectTask(TaskWait.activity(), new ArrayList<>(Arrays.asList(a, new Dataset(0, "gone")))), new Project[] {p});
        assertTrue(w.error instanceof FileNotFoundException);
    }
}
