/*
 * Plain mutable holder of one tracker's status fields; it does no parsing or checks.
 */
package model;

/** A tracker's latest GPS position and receiver state. */
public class GpsStat {
    public String trackerId;
    public String vehicleName;
    public double latitude;
    public double longitude;
    public double elevation;
    public double service;
    public String label;
    public String status;
    public String detail;
}
