/*
 * Plain holder; solve uses it only once set is true and both points are present.
 */
package geometry;

/** One end of a two-point alignment: its project location and the GPS position measured there. */
public class Endpoint {
    public boolean set;
    public MapPoint location;
    public MapPoint measured;
}
