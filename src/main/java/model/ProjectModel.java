/*
 * Holds the state of an open project that the alignment code works on: the selected points and
 * lines, the alignment target and how positions are shown. The constructor hands the same
 * AlignmentTarget to the inherited location binder, so the binder and computeAlignment share one
 * target object. computeAlignment reads the selection as it stands at the call and copies its
 * first two points into the target's ends.
 */
package model;

import core.BaseModel;
import geometry.AlignResult;
import geometry.Alignment;
import geometry.AlignmentTarget;
import geometry.Endpoint;
import geometry.MapPoint;
import geometry.Selection;

import java.util.ArrayList;

/** An open project: its selection, its alignment to GPS and its centreline. */
public class ProjectModel extends BaseModel {
    /** Selections of points (AlignResult) and of lines (Polyline), first selected first. */
    public final ArrayList selectedPoints = new ArrayList();
    public final ArrayList selectedLines = new ArrayList();
    public final AlignmentTarget alignmentTarget = new AlignmentTarget();
    /** Set when the ends changed and the transform is not solved again yet. */
    public boolean alignmentDirty;
    /** 0 shows positions as northing and easting; otherwise as station and offset on alignment. */
    public int alignmentMode;
    public Alignment alignment;
    /** Digits after the station's plus sign. */
    public int stationFormat = 2;

    public ProjectModel() {
        // Both the binder and computeAlignment now work on this one AlignmentTarget object.
        locationBinder.target = alignmentTarget;
    }

    public AlignmentTarget getTarget() {
        return alignmentTarget;
    }

    public AlignResult getCurrentLocation() {
        return position;
    }

    /** Makes the first two selected points the alignment's start and end; a changed end loses its measurement. */
    public void computeAlignment() {
        Endpoint[] ends = {alignmentTarget.start, alignmentTarget.end};
        for (int i = 0; i < 2; i++) {
            // With fewer than two selections the missing end gets null, so its set becomes false
            // and its location null.
            Object item = i < selectedPoints.size() ? ((Selection) selectedPoints.get(i)).item : null;
            ends[i].set = item != null;
            // The comparison is by identity, so reselecting the same point object keeps its
            // measurement and any other object clears it. The check has to run before location is
            // replaced below.
            if (ends[i].location != item) {
                ends[i].measured = null;
            }
            ends[i].location = (MapPoint) item;
        }
    }
}
