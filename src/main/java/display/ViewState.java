/*
 * Plain holder of view settings as public fields; zoom starts at 1 and every flag starts false
 * until callers set it.
 */
package display;

/** How a project is shown: the local offset drawn around, zoom and scale, and its readiness. */
public class ViewState {
    public double offsetX;
    public double offsetY;
    /** Set once the project has bounds to fit. */
    public boolean ready;
    /** Set once the renderer has fitted the view; zoom is then kept. */
    public boolean initialized;
    public boolean dirty;
    public float zoom = 1.0f;
    public float maxZoom;
    public double unitsPerPixel;
}
