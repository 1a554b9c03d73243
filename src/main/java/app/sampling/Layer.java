/*
 * minZ starts above maxZ, so the first z included sets both bounds.
 */
package app.sampling;

/** The elevation band a dataset's records span. */
public class Layer {
    public final String name;
    public double minZ = Double.MAX_VALUE;
    public double maxZ = -Double.MAX_VALUE;

    public Layer(String name) {
        this.name = name;
    }
}
