/*
 * Draws one layer's vertices with OpenGL ES 1.0 client-side arrays: as a line strip for line
 * layers and as points for every other type. The id field is only a texture name kept for callers,
 * and draw never reads it.
 */
package textures;

import app.layers.DataLayer;
import app.layers.Layer;

import display.DisplayUtil;

import javax.microedition.khronos.opengles.GL10;

/** The map's GL drawing state: the user-location texture and how a layer's vertices are drawn. */
public class TextureState {
    /** The layer type drawn as a line strip; other types are drawn as points. */
    public static final int LINES = 1;
    /** Size of a drawn point in pixels. */
    public static final float POINT_SIZE = 8.0f;

    /** The user-location texture. */
    public int id;

    /** Draws the layer's vertices (x y z each, relative to the view offset) as its type says. */
    public void draw(GL10 gl, Layer layer, double unitsPerPixel, double zoom) {
        float[] vertices = ((DataLayer) layer).vertices;
        // Fewer than three floats is not one whole x y z vertex, so nothing is drawn.
        if (vertices == null || vertices.length < 3) {
            return;
        }
        // The vertex array state is on only for this call and is turned off at the end, so later
        // draws do not read this buffer.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DisplayUtil.floatBuffer(vertices, vertices.length));
        if (layer.getType() == LINES) {
            gl.glLineWidth(2.0f);
            // The count is whole vertices: 9 floats give 3, and any one or two leftover floats are
            // ignored.
            gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, vertices.length / 3);
        } else {
            gl.glPointSize(POINT_SIZE);
            gl.glDrawArrays(GL10.GL_POINTS, 0, vertices.length / 3);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
