package align;

import android.util.Log;

import com.dratalia.geometry.GeometryException;
import com.dratalia.location.LocationManager;

import geometry.AlignResult;

import model.AlignmentTarget;
import model.SensorSet;

/** Aligns a target from two benchmark readings; AutoAligner adds the base station and lock modes. */
public class Aligner {
    public AlignmentTarget target;
    public LocationManager locationManager;
    /** 3 once AutoAligner.prepare has enabled its target. */
    public int mode;

    public Aligner(AlignmentTarget target) {
        this.target = target;
    }

    /** Aligns the target from the readings' positions, the first matched exactly under positionLock. */
    public void align(AlignmentTarget target, LocationManager locationManager, SensorSet first, SensorSet second,
            boolean positionLock, boolean orientationLock) {
        this.locationManager = locationManager;
        this.target = target;
        if (target != null && first != null && second != null) {
            alignFrom(target, positionLock, first, second);
        }
    }

    /** Hands the readings to the target, pending; with compute, aligns it from them at once. */
    public void prepare(AlignmentTarget target, SensorSet first, SensorSet second, boolean compute) {
        this.target = target;
        if (target != null) {
            target.startSensors = first;
            target.endSensors = second;
            target.pending = true;
            if (compute && first != null && second != null) {
                alignFrom(target, false, first, second);
            }
        }
    }

    private static void alignFrom(AlignmentTarget target, boolean positionLock, SensorSet first, SensorSet second) {
        try {
            target.align(positionLock, first.index, first, second, new AlignResult());
            target.pending = false;
        } catch (GeometryException e) {
            Log.e("i1.a", "Error in alignment", e);
        }
    }
}
