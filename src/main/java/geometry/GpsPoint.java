/*
 * Adds no behaviour, only a separate type for receiver readings.
 */
package geometry;

/** A position measured by the GPS receiver. */
public class GpsPoint extends AlignResult {
    public GpsPoint(double x, double y, double z) {
        super(x, y, z);
    }
}
