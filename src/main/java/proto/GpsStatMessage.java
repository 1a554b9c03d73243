package proto;

/** A tracker's latest GPS statistics, as model.GpsStat holds them. */
public final class GpsStatMessage {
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
