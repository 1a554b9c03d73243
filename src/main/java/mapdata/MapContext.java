/*
 * Adds a view state and a rotation to a project record.
 */
package mapdata;

import app.record.ProjectRecord;
import display.ViewState;

/** What a map is drawn from: its view state and its rotation from grid to screen north. */
public class MapContext extends ProjectRecord {
    /** A turn in radians, counter-clockwise. */
    public static class Rotation {
        public double angle;
    }

    public final ViewState viewState = new ViewState();
    public final Rotation rotation = new Rotation();

    /**
     * Returns the held instance, so changes made through it change this context.
     */
    public Rotation getRotation() {
        return rotation;
    }
}
