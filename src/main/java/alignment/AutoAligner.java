/*
 * Drives alignment of an AlignmentTarget from two sensor sets and the current provider's base
 * location, logging GeometryException failures instead of rethrowing them. align takes one of
 * three paths. With orientation lock and no location, it aligns by the first set's index. With
 * orientation lock and a location, it aligns at that point using copies of both sets. Otherwise it
 * makes any location the target's origin, then aligns by index. prepare enables the stored target
 * and sets mode 3, after which align skips any enabled target passed to it.
 */
package alignment;

import geometry.AlignResult;
import model.GeoPoint;
import model.SensorSet;
import model.AlignmentTarget;

import android.location.Location;
import android.util.Log;

import com.dratalia.geometry.GeometryException;
import com.dratalia.location.LocationManager;

import align.Aligner;

public final class AutoAligner extends Aligner {

    public AutoAligner(AlignmentTarget alignmentTarget) {
        super(alignmentTarget);
    }

    @Override
    public final void align(AlignmentTarget alignmentTarget,
                         LocationManager locationManager, SensorSet sensorSet1,
                         SensorSet sensorSet2, boolean positionLock,
                         boolean orientationLock) {
        // Stored before any check, so the manager is kept even when align returns early because a
        // sensor set is null.
        this.locationManager = locationManager;

        if (sensorSet1 != null && sensorSet2 != null) {
            this.target = alignmentTarget;
            // Work proceeds only for a non-null target that is either disabled or not in mode 3,
            // and only when a current provider exists; otherwise nothing else happens.
            if ((alignmentTarget != null) && (!alignmentTarget.enabled || (this.mode != 3)) && (locationManager.getCurrentProvider() != null)) {

                AlignResult result;
                // The base location may be null, which selects the index-based paths below.
                Location location = locationManager.getCurrentProvider().getBaseLocation();
                result = new AlignResult();

                if (orientationLock) {
                    if (location == null) {
                        // Without a location, both sets must be valid and complete; hasOffset is
                        // required only on the located path.
                        if (!sensorSet1.valid || !sensorSet1.complete || !sensorSet2.valid || !sensorSet2.complete) {
                            Log.e("i1.a", "Error in autonomous recovery - insufficient BM data");
                        } else {
                            try {
                                this.target.align(positionLock, sensorSet1.index, sensorSet1, sensorSet2, result);
                                this.target.pending = false;
                            } catch (GeometryException geometryException) {
                                Log.e("i1.a", "Error in autonomous alignment", geometryException);
                            }
                        }
                    } else if ((!sensorSet1.hasOffset) || (!sensorSet1.valid) || (!sensorSet1.complete) || (!sensorSet2.hasOffset) || (!sensorSet2.valid) || (!sensorSet2.complete)) {
                        Log.e("i1.a", "Error in instrument recovery - insufficient BM data");
                    } else {
                        try {
                            GeoPoint workingPoint = new GeoPoint();
                            workingPoint.set(location.getLatitude(), location.getLongitude(), location.getAltitude());
                            // Copies of both sets are kept on the target as its start and end
                            // sensors and passed to align.
                            this.target.startSensors = new SensorSet(sensorSet1);
                            this.target.pending = true;
                            this.target.endSensors = new SensorSet(sensorSet2);
                            this.target.pending = true;
                            this.target.align(positionLock, workingPoint, this.target.startSensors, this.target.endSensors, result);
                            this.target.pending = false;
                            this.target.pending = false;
                        } catch (GeometryException geometryException) {
                            Log.e("i1.a", "Error in recovery", geometryException);
                        }
                    }
                } else {
                    if (location != null) {
                        GeoPoint workingPoint = new GeoPoint();
                        workingPoint.set(location.getLatitude(), location.getLongitude(), location.getAltitude());
                        // A known location replaces the target's origin before aligning; with no
                        // location the origin is left unchanged.
                        this.target.setOrigin(workingPoint);
                        this.target.pending = false;
                    }
                    try {
                        this.target.align(positionLock, sensorSet1.index, sensorSet1, sensorSet2, result);
                        return;
                    } catch (GeometryException geometryException) {
                        Log.e("i1.a", "Error in BM alignment - alignment exception", geometryException);
                    }
                }
            }
        }
    }

    @Override
    public final void prepare(AlignmentTarget alignmentTarget, SensorSet sensorSet1, SensorSet sensorSet2, boolean compute) {
        super.prepare(alignmentTarget, sensorSet1, sensorSet2, compute);
        // Enabling the target and setting mode 3 together make later align calls skip any passed
        // target that is enabled.
        if (alignmentTarget.isReady() && this.target != null) {
            this.target.setEnabled(true);
            this.mode = 3;
        }
    }
}
