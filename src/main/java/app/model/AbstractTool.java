/*
 * Shared state of a map tool: its extent, an active flag and a modified flag, all set directly or
 * through the setters, with no behaviour of their own.
 */
package app.model;

import geometry.Extent;

/** A map tool: the extent of what it shows, whether it is active, and whether it has unsaved changes. */
public abstract class AbstractTool {
    /**
     * Starts as a new Extent, so it is never null unless setExtent is given null.
     */
    public Extent extent = new Extent();
    public boolean active;
    public boolean modified;

    public Extent getExtent() {
        return extent;
    }

    public void setExtent(Extent extent) {
        this.extent = extent;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
