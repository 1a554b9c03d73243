/*
 * A mutable holder of one measured area's settings, with defaults that make a new one usable as
 * soon as it is created.
 */
package model;

import geometry.SensorSet;

/** A named area measured on the site; fill volumes are scaled by factor. */
public class Measure {
    /**
     * Starts as an empty string rather than null, as description does, so both can be shown
     * without a null check.
     */
    public String name = "";
    public String description = "";
    public boolean useCustomGrade;
    /** The elevation of a flat grade compared in place of the design surface. */
    public double customGrade;
    /**
     * 1.0 leaves fill volumes unscaled until a factor is set.
     */
    public double factor = 1.0;
    public final SensorSet quantities = new SensorSet();
}
