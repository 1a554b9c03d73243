/*
 * A mutable record of one benchmark reading. position and offset are always allocated, so
 * hasPosition and hasOffset, not null checks, tell whether they hold data. Only local may be null.
 */
package model;

import geometry.AlignResult;

/**
 * A benchmark reading: the benchmark's site coordinates (local) and where the receiver put it,
 * either as a geographic position or as an east/north/up offset in metres from the base station.
 */
public class SensorSet {
    public String name;
    public Timestamp time;
    /** The benchmark's number in its project's list. */
    public int index;
    public boolean hasPosition;
    public GeoPoint position = new GeoPoint();
    public boolean hasOffset;
    public AlignResult offset = new AlignResult();
    public AlignResult local;
    /** The reading passed its quality checks. */
    public boolean valid;
    /** The reading has finished. */
    public boolean complete;

    public SensorSet() {
    }

    /**
     * Copies field by field. position, offset and local each get a new object here, so the copy
     * never shares those three with other. name and time are shared references, and Timestamp
     * holds only a final field.
     */
    public SensorSet(SensorSet other) {
        name = other.name;
        time = other.time;
        index = other.index;
        hasPosition = other.hasPosition;
        position.set(other.position.x, other.position.y, other.position.z);
        hasOffset = other.hasOffset;
        offset = new AlignResult(other.offset);
        local = other.local == null ? null : new AlignResult(other.local);
        valid = other.valid;
        complete = other.complete;
    }
}
