package app.tracker;

/**
 * Contains an object and a weight value
 */
public final class WeightedValue {

    public final Object value;
    public final double weight;

    /**
     * Stores both arguments as given; the value is neither checked nor copied.
     */
    public WeightedValue(Object o, double w) {
        this.value = o;
        this.weight = w;
    }

}
