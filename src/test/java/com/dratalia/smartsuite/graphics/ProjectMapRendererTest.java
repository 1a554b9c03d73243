/*
 * Drives one renderer through a session on a Robolectric activity: it fits an 800 by 400 surface
 * around two benchmarks, draws with a call-recording GL, zooms, pans with and without rotation,
 * recreates the surface and removes a layer. The view state, the shared texture pool and the
 * renderer's layer list carry over from step to step, so the steps must run in this order.
 */
package com.dratalia.smartsuite.graphics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import app.annotation.Note;
import app.layers.*;
import app.model.*;
import app.project.*;
import app.map.LayerManager;
import app.runtime.AppRuntime;
import com.dratalia.smartdirt.SmartDirtActivity;
import geometry.AlignResult;
import geometry.MapPoint;
import gl.NullGL;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ProjectMapRendererTest {
    @Test
    public void fitsPansZoomsAndDrawsLayers() throws Exception {
        SmartDirtActivity main = Robolectric.buildActivity(SmartDirtActivity.class).create().get();
        main.initialize();
        Project p = main.mapProject;
        // The benchmark box runs from 1000 to 1300 by 2000 to 2100 and is centred on (1150, 2050),
        // the same point later given as the position.
        p.benchmarks.addAll(Arrays.asList(new AlignResult(1000, 2000, 0), new AlignResult(1300, 2100, 0)));
        p.afterLoad();
        Track track = new Track();
        for (int x : new int[] {1100, 1200}) track.add(new TrackPoint(new Location("gps"), 0, new AlignResult(x, 2050, 5)));
        LayerManager layers = p.layerManager;
        PlacemarkLayer marks = layers.addPlacemarkLayer("n", new Style("n", "N"), new Note("n", new AlignResult(1200, 2000, 0), null), null);
        TrackLayer line = layers.addTrackLayer(track, new Style("t", "T"), track), hidden = layers.addTrackLayer("h", new Style("h", "H"), track);
        hidden.style.visible = false;
        line.refresh(p.viewState, 0);
        hidden.refresh(p.viewState, 0);
        ProjectGLView view = main.mapView;
        ProjectMapRenderer r = main.renderer;
        r.layerCreated(marks);
        assertEquals(Arrays.asList(line, hidden, marks), r.layers);

        TexturePool.shared.register("screennote", R.drawable.screennote);
        TexturePool.shared.get(R.drawable.screennote).textureId = 0;
        NullGL gl = new NullGL();
        r.onSurfaceChanged(gl.gl, 800, 400);
        r.m_showUserLocation = true;
        p.position = new AlignResult(1150, 2050, 0);
        // This entry is removed right after the frame, because the surface rebuild below expects
        // one texture per remaining pool entry.
        TexturePool.shared.register("unread", -1); // a texture that cannot be read
        r.onDrawFrame(gl.gl);
        TexturePool.shared.entries.remove(-1);
        assertEquals(0.48, r.getLocalUnitsPerPixel(), 1e-9);
        assertEquals(38.4, r.getMaxZoom(), 1e-5);
        assertEquals(1, Collections.frequency(gl.calls, "glDrawArrays"));
        assertTrue(gl.calls.contains("glLineWidth") && gl.calls.contains("glDrawElements"));
        assertTrue(TexturePool.shared.get(R.drawable.screennote).textureId > 0);

        // Each step zooms in until onZoom returns false, so the zoom ends at or below 38.4 and
        // within a factor of 1.1 of it.
        while (r.onZoom(true)) { }
        assertTrue(r.getZoom() <= 38.4 && r.getZoom() * 1.1 > 38.4);
        assertEquals(r.getZoom(), p.viewState.zoom, 1e-4);
        assertArrayEquals(new boolean[] {false, true}, r.setZoom(100));
        assertArrayEquals(new boolean[] {true, false}, r.setZoom(1e-6));
        assertTrue(r.getZoom() > 30);
        r.setZoom(2);
        assertEquals(0.24, p.viewState.unitsPerPixel, 1e-9);
        r.onDrawFrame(gl.gl);
        assertEquals(2, r.getZoom(), 0);
        MapPoint c = r.getCenter(); // at zoom 2 half the view is 96 by 48 units; panning starts past 90% of it
        assertFalse(r.needToPan(new MapPoint(c.x + 80, c.y + 40)));
        assertTrue(r.needToPan(new MapPoint(c.x + 90, c.y)));

        // At 0.24 units per pixel the 100 by 50 pixel drag is 24 by 12 units, so the centre moves
        // from (1150, 2050) to (1174, 2038).
        r.onScroll(100, 50);
        assertEquals(1174, r.getCenter().x, 1e-9);
        assertEquals(2038, r.getCenter().y, 1e-9);
        // A quarter turn rotates that (24, -12) step to (12, 24), which gives (1186, 2062).
        p.rotation.angle = Math.PI / 2;
        r.onScroll(100, 50);
        assertEquals(1186, r.getCenter().x, 1e-9);
        assertEquals(2062, r.getCenter().y, 1e-9);

        view.projectView = new ProjectView(main);
        Placemark mark = marks.placemarks.get(0);
        mark.cacheIndex = 4;
        view.projectView.placemarks.add(mark);
        NullGL fresh = new NullGL();
        // On the fresh GL the renderer's texture state takes name 1 and the last name is 1 plus
        // the pool size, so every pool entry is loaded again; placemark cache indexes reset to -1.
        r.onSurfaceCreated(fresh.gl, null);
        assertEquals(1, r.textureState.id);
        assertEquals(1 + TexturePool.shared.entries.size(), fresh.lastTexture);
        assertEquals(-1, mark.cacheIndex);
        // Idles the main looper every 5 ms, for up to 10 seconds, until no LoadTask is listed as
        // busy.
        for (long end = System.currentTimeMillis() + 10000; AppRuntime.getInstance().busy.containsKey("LoadTask")
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(AppRuntime.getInstance().busy.containsKey("LoadTask"));
        // Removing h through the layer manager also drops it from the renderer's list.
        layers.removeLayer("h");
        assertEquals(Arrays.asList(line, marks), r.layers);
    }
}
