/*
 * A plain holder of one public position, with no behaviour of its own.
 */
package model;

import geometry.AlignResult;

/** An island's map marker, at its last point. */
public class Marker {
    public AlignResult position;
}
