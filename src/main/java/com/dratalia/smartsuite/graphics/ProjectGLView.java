/*
 * A GLSurfaceView that remembers its renderer, so that redraw asks for a frame only once a
 * renderer is set, and that holds the map's project view and edit-session state.
 */
package com.dratalia.smartsuite.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.transform.MultiHolder;

/** The GL surface of the project map. */
public class ProjectGLView extends GLSurfaceView {
    public boolean scrollLocked;
    public ProjectView projectView;
    /** Its payload is the project of the map's edit session. */
    public MultiHolder holder;
    public Renderer renderer;

    public ProjectGLView(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Kept because GLSurfaceView offers no getter for its renderer; redraw tests it.
        this.renderer = renderer;
    }

    /** Asks the renderer for a new frame; with none set there is nothing to draw. */
    public void redraw() {
        // requestRender needs the render thread that setRenderer starts.
        if (renderer != null) {
            requestRender();
        }
    }
}
