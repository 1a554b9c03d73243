/*
 * A point run that keeps its summed length, plus server bookkeeping fields.
 */
package model;

import geometry.AlignResult;

/** A track: surveyed points (AlignResult) and their plane length; an Access server track's handle and time. */
public class Track extends TrackContainer {
    public int handle;
    public long time;
    public boolean dirty;
    public double length;

    public void recalculate() {
        // Resetting first means a repeat call after the points change does not add to the old
        // total. Fewer than two points leave 0.
        length = 0;
        for (int i = 1; i < points.size(); i++) {
            // Sums the consecutive legs: legs of 5 and 6 give a length of 11.
            length += AlignResult.distance((AlignResult) points.get(i - 1), (AlignResult) points.get(i));
        }
    }
}
