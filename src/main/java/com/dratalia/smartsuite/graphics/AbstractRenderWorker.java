/*
 * Defines the map renderer's contract: it is both the GL renderer of a surface and a listener of
 * layer changes. Subclasses implement the view state (origin, center, zoom and its limits,
 * bearing) and the input steps (scroll, zoom). The only shared code is flattenLayers, which merges
 * layer lists into one list without duplicates, sorted for drawing.
 */
package com.dratalia.smartsuite.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.layers.Layer;
import app.layers.LayerListener;

import geometry.MapPoint;
import projects.Project2;
import sorting.LayerComparator;

import java.util.ArrayList;

/** A map renderer: GL drawing of a project, its view (pan, zoom, bearing) and its layers. */
public abstract class AbstractRenderWorker implements GLSurfaceView.Renderer, LayerListener {
    public final Context m_context;
    /** The bearing follows the map heading. */
    public boolean m_autopan;
    public boolean m_showUserLocation;

    public AbstractRenderWorker(Context context) {
        m_context = context;
    }

    /** Adds the layers not yet in into, in draw order. */
    public void flattenLayers(ArrayList<Layer> into, ArrayList<Layer> layers) {
        // contains tests with equals, so a layer already in into, or repeated in layers, is added
        // once; the check is linear in the size of into for each layer.
        for (Layer layer : layers) {
            if (!into.contains(layer)) {
                into.add(layer);
            }
        }
        // The whole list is sorted again, so layers added by earlier calls take their place among
        // the new ones.
        into.sort(new LayerComparator(2));
    }

    public abstract void setUserLocationTextureID(int resId);

    public abstract void centerOnVertex(MapPoint center);

    public abstract float getBearing();

    public abstract MapPoint getCenter();

    public abstract double getDefaultZoom();

    public abstract double getLocalUnitsPerPixel();

    public abstract float getMaxZoom();

    public abstract float getMinZoom();

    public abstract MapPoint getOrigin();

    public abstract double getZoom();

    public abstract boolean needToPan(MapPoint center);

    public abstract void onScroll(float dx, float dy);

    public abstract boolean onZoom(boolean in);

    public abstract void resetView();

    public abstract void setLimitedScroll(boolean mode);

    public abstract void setOrigin(MapPoint origin);

    public abstract void setProject(Project2 project);

    public abstract void setZoomFactor(float factor);

    /** Returns {up, down}: false for the side whose limit z passed. */
    public abstract boolean[] setZoom(double z);
}
