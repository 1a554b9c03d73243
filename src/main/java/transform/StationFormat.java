/*
 * Formats a signed distance as a station string, with whole units before the plus sign and the
 * zero-padded remainder after it.
 */
package transform;

import java.util.Locale;

/** Writes a distance along an alignment as a station: digits 2 gives 1234.5 as "12+34.50". */
public final class StationFormat {
    public static String format(double station, int digits) {
        double unit = Math.pow(10, digits);
        double distance = Math.abs(station);
        // For -1234.5 with digits 2: unit is 100, whole is 12, and the remainder 34.5 prints in
        // width 5 as 34.50, giving -12+34.50.
        long whole = (long) Math.floor(distance / unit);
        return String.format(Locale.US, "%s%d+%0" + (digits + 3) + ".2f", station < 0 ? "-" : "", whole,
                distance - whole * unit);
    }
}
