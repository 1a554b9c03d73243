/*
 * Ties a survey feature's kind and shared collections to the island it shows, and marks itself
 * dirty when the island changes.
 */
package model;

import java.util.Map;

/** A survey dataset's feature: one island, named by its kind (e.g. "IslandFixed"). */
public class Feature {
    public String kind;
    public final Map templates;
    public final TexturePool styles;
    public final PointList points;
    /** Only the fixed island's feature is primary. */
    public boolean primary;
    public Island island;
    /** The track its layer shows selected. */
    public Track track;
    public boolean dirty;

    /**
     * Stores the given maps and lists as they are, so changes made through those references show
     * here.
     */
    public Feature(String kind, Map templates, TexturePool styles, PointList points, boolean primary) {
        this.kind = kind;
        this.templates = templates;
        this.styles = styles;
        this.points = points;
        this.primary = primary;
    }

    public void setIsland(Island island) {
        // dirty is set even when the island is the same one or null.
        this.island = island;
        dirty = true;
    }
}
