/*
 * Base for aligners: it keeps the target being aligned and hands it its pair of benchmark
 * readings. Subclasses implement align. prepare stores the readings on the target and marks it
 * pending. When compute is asked for and both readings exist, prepare also solves the target at
 * once.
 */
package align;

import android.util.Log;

import com.dratalia.geometry.GeometryException;
import com.dratalia.location.LocationManager;

import geometry.AlignResult;

import model.AlignmentTarget;
import model.SensorSet;

/** Aligns a target from two benchmark readings; AutoAligner adds the base station and lock modes. */
public abstract class Aligner {
    public AlignmentTarget target;
    public LocationManager locationManager;
    /** 3 once AutoAligner.prepare has enabled its target. */
    public int mode;

    public Aligner(AlignmentTarget target) {
        this.target = target;
    }

    public abstract void align(AlignmentTarget target, LocationManager locationManager, SensorSet first, SensorSet second,
            boolean positionLock, boolean orientationLock);

    /** Hands the readings to the target, pending; with compute, aligns it from them at once. */
    public void prepare(AlignmentTarget target, SensorSet first, SensorSet second, boolean compute) {
        this.target = target;
        if (target != null) {
            target.startSensors = first;
            target.endSensors = second;
            target.pending = true;
            // If either reading is missing, the target stays pending with nothing computed.
            if (compute && first != null && second != null) {
                try {
                    target.align(false, first.index, first, second, new AlignResult());
                    // pending clears only on success; a geometry failure is logged and the target
                    // stays pending.
                    target.pending = false;
                } catch (GeometryException e) {
                    Log.e("i1.a", "Error in alignment", e);
                }
            }
        }
    }
}
