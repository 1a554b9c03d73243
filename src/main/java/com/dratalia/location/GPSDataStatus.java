/*
 * Five fix qualities in declaration order, with a lenient lookup by name.
 */
package com.dratalia.location;

/** Quality of a GPS fix, as a provider names it in a fix's "FixType" extra. */
public enum GPSDataStatus {
    UNKNOWN, AUTONOMOUS, DGPS, FLOAT, FIXED;

    /** The status with this name, ignoring case; UNKNOWN for null or an unknown name. */
    public static GPSDataStatus valueOfName(String name) {
        for (GPSDataStatus status : values()) {
            // Matching ignores case, so "fixed" gives FIXED; equalsIgnoreCase is false for null,
            // which is how null falls through to UNKNOWN.
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
