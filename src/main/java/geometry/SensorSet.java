package geometry;

/** A measure's quantities: its length and area, and the depth of cut (+) or fill (-) of each sampled cell. */
public class SensorSet {
    public double length;
    public double area;
    public boolean highPrecision;
    public double cellArea;
    public double[] depths = new double[0];

    public double cutVolume() {
        double volume = 0;
        for (double depth : depths) {
            volume += Math.max(depth, 0);
        }
        return volume * cellArea;
    }

    public double fillVolume() {
        double volume = 0;
        for (double depth : depths) {
            volume += Math.max(-depth, 0);
        }
        return volume * cellArea;
    }
}
