/*
 * Holds a measurement's figures and turns its cell depths into cut and fill volumes.
 */
package geometry;

/** A measure's quantities: its length and area, and the depth of cut (+) or fill (-) of each sampled cell. */
public class SensorSet {
    public double length;
    public double area;
    public boolean highPrecision;
    public double cellArea;
    public double[] depths = new double[0];

    public double cutVolume() {
        return volume(1);
    }

    public double fillVolume() {
        return volume(-1);
    }

    /**
     * Adds up the part of each depth on the wanted side and multiplies by cellArea. Depths 0.5,
     * -0.2 and 0.1 with cellArea 4 give cut 2.4 and fill 0.8; no depths give 0.
     */
    private double volume(int sign) {
        double volume = 0;
        for (double depth : depths) {
            volume += Math.max(sign * depth, 0);
        }
        return volume * cellArea;
    }
}
