/*
 * Tests IsopachTask in three roles, chosen by constructor and inputs. It builds a thickness grid
 * from the two datasets of a GridLayer. It loads a project's CSV files, adding sample rows when
 * asked. It sets up a project's projection from the zone that contains a centre point. Before each
 * test, zones() writes a small zone shapefile and its attribute table into the temporary folder
 * and points AppStorage.root at it; tearDown clears that root so later tests do not read it.
 */
package app.map;

import static java.nio.ByteOrder.BIG_ENDIAN;
import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.*;

import app.cache.AppStorage;
import app.model.*;
import app.project.*;
import app.sampling.Sampler;
import com.dratalia.smartdirt.*;
import geometry.AlignResult;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IsopachTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AppStorage.root = null;
    }

    /**
     * Builds a four-point square 100 units wide: points 0 and 1 at y 0 carry z low, and points 2
     * and 3 at y 100 carry z high. So surface(10, 12) minus surface(4, 4) gives 6 along the bottom
     * edge and 8 along the top.
     */
    static Dataset surface(double low, double high) {
        Dataset d = new Dataset(0, "s" + low);
        for (int i = 0; i < 4; i++) d.records.add(new AlignResult(i % 2 * 100, i / 2 * 100, i < 2 ? low : high));
        return d;
    }

    @Test
    public void buildsAndReusesIsopach() throws Exception {
        SmartDirtActivity activity = TaskWait.activity();
        Project p = new Project();
        p.gridLayer.firstDataset = surface(10, 12);
        p.gridLayer.secondDataset = surface(4, 4);
        IsopachTask task = new IsopachTask(activity);
        // With 7 as the last argument the cell [0][49] stays NaN, while a later run with 10 fills
        // it, so that argument decides how far the grid is filled.
        IsopachInput in = new IsopachInput(p.gridLayer, 0, 7);
        task.payload = in;
        assertNull(TaskWait.run(task, new Project[] {p}).error);
        assertSame(in.grid, p.gridLayer.isopach);
        // Cell [0][0] lies on the bottom edge: 10 minus 4 is 6.
        assertEquals(6, in.grid.thickness[0][0], 0);
        assertTrue(Double.isNaN(in.grid.thickness[0][49]));
        // The previous grid is handed over, so the second run fills that same object, as
        // assertSame checks; its [0][49] cell then reads 12 minus 4.
        IsopachInput again = new IsopachInput(p.gridLayer, 0, 10);
        again.grid = in.grid;
        task = new IsopachTask(activity);
        task.payload = again;
        TaskWait.run(task, new Project[] {p});
        assertSame(in.grid, again.grid);
        assertEquals(8, in.grid.thickness[0][49], 0);
        assertNull(p.task);
    }

    @Test
    public void addsSampleRowsWhenAsked() throws Exception {
        SmartDirtActivity activity = TaskWait.activity();
        Project p = new Project();
        p.storageDir = tmp.getRoot();
        Files.write(new File(p.storageDir, "a.csv").toPath(), "0,0,5\n1,1,9\n".getBytes());
        Files.write(new File(p.storageDir, "b.csv").toPath(), "0,0,1\n".getBytes());
        p.sampler = new Sampler();
        // Without state set, the task loads a.csv and b.csv as datasets but adds no sample rows.
        TaskWait.run(new IsopachTask(activity, p));
        assertEquals(2, p.datasets.size());
        assertTrue(p.rows.isEmpty());
        IsopachTask task = new IsopachTask(activity, p);
        // Boolean.TRUE in state asks for sample rows: one per dataset, with the sampler keeping 9
        // as the highest z of a.
        task.state = Boolean.TRUE;
        assertNull(TaskWait.run(task).error);
        assertEquals(2, p.rows.size());
        assertEquals(9, p.sampler.layers.get("a").maxZ, 0);
    }

    @Before
    public void zones() throws Exception {
        AppStorage.root = tmp.getRoot();
        int[] ids = {202, 4202, 5001, 9999};
        double[][] boxes = {{-113, 30, -110, 36}, {-100, 31, -96, 34}, {-141, 54, -130, 60}, {0, 40, 10, 50}};
        // The .shp buffer is a 100-byte header followed by one 136-byte record per zone; the .dbf
        // buffer is a 65-byte header followed by one 5-byte record per zone. Bytes that are not
        // written stay zero.
        ByteBuffer shp = ByteBuffer.allocate(100 + ids.length * 136), dbf = ByteBuffer.allocate(65 + ids.length * 5);
        for (int i = 0; i < ids.length; i++) {
            int at = 100 + i * 136;
            double[] b = boxes[i];
            // The record number and length are written big-endian and the fields after them
            // little-endian, so the buffer's order is switched before each group.
            shp.order(BIG_ENDIAN).putInt(at, i + 1).putInt(at + 4, 64);
            shp.order(LITTLE_ENDIAN).putInt(at + 8, 5).putInt(at + 44, 1).putInt(at + 48, 5);
            // A closed ring around the box {minLon, minLat, maxLon, maxLat}: it starts at the
            // lower left, goes up, across and down, then repeats the first corner.
            double[] ring = {b[0], b[1], b[0], b[3], b[2], b[3], b[2], b[1], b[0], b[1]};
            for (int k = 0; k < 10; k++) shp.putDouble(at + 56 + k * 8, ring[k]);
            dbf.position(65 + i * 5);
            // Each attribute record is a space followed by the id right-aligned in four
            // characters, which fits the 4-wide field declared below.
            dbf.put(String.format(" %4d", ids[i]).getBytes());
        }
        // The record count, the 65-byte header length and the 5-byte record length must agree with
        // the offsets used in the loop.
        dbf.order(LITTLE_ENDIAN).put(0, (byte) 3).putInt(4, ids.length).putShort(8, (short) 65).putShort(10, (short) 5);
        dbf.position(32);
        // The single field descriptor at offset 32 names FIPSZONE as a numeric field of width 4.
        dbf.put("FIPSZONE".getBytes()).put(43, (byte) 'N').put(48, (byte) 4).put(64, (byte) 13);
        Files.write(tmp.newFile("spcszn83.shp").toPath(), shp.array());
        Files.write(tmp.newFile("spcszn83.dbf").toPath(), dbf.array());
    }

    /**
     * Runs a projection-setup task on one centre point, using the application as its context. The
     * result, if any, is left in state, and the task must drop its project reference when done.
     */
    IsopachTask zone(Project p, double lat, double lon) throws Exception {
        IsopachTask task = new IsopachTask(7);
        task.contextRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        task.project = p;
        assertNull(TaskWait.run(task, new GeoPoint[] {GeoPoint.fromDegrees(lat, lon, 0)}).error);
        assertNull(task.project);
        return task;
    }

    @Test
    public void setsUpZoneProjection() throws Exception {
        Project p = new Project();
        // The point 31.666666667, -98.5 lies in the second box. Its zone origin comes out at
        // 1968500, 6561666.667, and the grid and extent reach 1000 units from it.
        AlignResult at = (AlignResult) zone(p, 31.666666667, -98.5).state;
        assertEquals(1968500, at.x, 0.5);
        assertEquals(6561666.667, at.y, 0.5);
        assertEquals(at.x, p.originX, 0);
        assertEquals(at.y - 1000, p.grid.lowerBound.y, 0);
        assertEquals(at.x + 1000, p.extent.max.x, 0);
        assertEquals(at.y, p.viewState.offsetY, 0);
        assertTrue(!p.grid.lines.isEmpty() && p.viewState.ready);

        Project metric = new Project();
        // With useFirst set, the point inside the first box projects to x 213360 and y 0.
        metric.useFirst = true;
        at = (AlignResult) zone(metric, 31, -111.916666667).state;
        assertEquals(213360, at.x, 0.1);
        assertEquals(0, at.y, 0.1);
        // A point inside the third box also yields a result.
        assertNotNull(zone(new Project(), 57, -133.666666667).state);
    }

    @Test
    public void zoneWithDecimalCommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Under a locale that writes decimals with a comma, the lookup must still give x 1968500.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1968500, ((AlignResult) zone(new Project(), 31.666666667, -98.5).state).x, 0.5);
        } finally {
            // The restore sits in finally so the locale does not leak into later tests when the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void centreOutsideEveryZone() throws Exception {
        // 0, 0 is inside no box, and 45, 5 is inside only the box with id 9999. Both leave state
        // null and the project's grid and view untouched.
        for (double[] centre : new double[][] {{0, 0}, {45, 5}}) {
            Project p = new Project();
            assertNull(zone(p, centre[0], centre[1]).state);
            assertNull(p.grid.lowerBound);
            assertFalse(p.viewState.ready);
        }
    }
}
