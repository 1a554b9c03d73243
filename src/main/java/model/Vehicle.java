/*
 * A mutable vehicle record. TrackingResponse holds Vehicle fields, so Wire fills these public
 * fields by name when it reads a response.
 */
package model;

/**
 * A vehicle on the Access server. Types 1 to 8: Unknown, Blade, Compactor, Dozer, Excavator,
 * Paver, Scraper, Truck; state 1 attached to its tracker, 2 detached; updated in seconds.
 */
public final class Vehicle {
    public int id;
    public String name;
    public int type;
    public int state;
    public String trackerId;
    public long updated;
}
