/*
 * Immutable record of a zone id and its two EPSG codes, fixed at construction and read through
 * public fields.
 */
package app.model;

/** A coordinate zone of the zone shapefile and the EPSG codes of its two systems. */
public class ProjZone {
    public final int zoneId;
    /** The metric system. */
    public final int firstCode;
    /** The system in feet. */
    public final int secondCode;

    public ProjZone(int zoneId, int firstCode, int secondCode) {
        this.zoneId = zoneId;
        this.firstCode = firstCode;
        this.secondCode = secondCode;
    }
}
