package geometry;

/** An axis-aligned box; a new one is empty (min above max) until a point is taken in. */
public class Extent {
    public MapPoint min = new AlignResult(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    public MapPoint max = new AlignResult(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
}
