/*
 * Holds the state of the site a survey works in: the named benchmarks, the target aligned from the
 * first two of them, the grid and map layers, units and data folder. Benchmarks are added one at a
 * time with unique names and numbered by their position. reload then copies the first two onto the
 * target and, if an aligner is set, has it align the target with orientation locked. commitChanges
 * only raises a flag and writes nothing itself.
 */
package alignment;

import android.util.Log;

import app.model.GridLayer;

import com.dratalia.location.LocationManager;

import geometry.AlignResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import layer.LayerManager;

import model.AlignmentTarget;
import model.SensorSet;

/**
 * The site a survey works in: its benchmarks and the alignment solved from them, its grid layers
 * (surveyLayer among them) and their map layers, units and data folder.
 */
public class Alignment {
    public final HashMap templates = new HashMap();
    public final LayerManager layers = new LayerManager();
    public final ArrayList gridLayers = new ArrayList();
    public GridLayer surveyLayer;
    public final ArrayList benchmarks = new ArrayList();
    /** Set once the benchmarks changed: the survey tracker then writes them on exit. */
    public boolean saveBenchmarks;
    public final AlignmentTarget target = new AlignmentTarget();
    /** Metres per site unit. */
    public double units = 1.0;
    public double scale = 1.0;
    public int layerMode;
    /** When set, new shots are named name. */
    public boolean hasName;
    public String name;
    /** The receiver's position in site coordinates, kept by the model's LocationBinder. */
    public AlignResult current;
    public final File folder;
    /** Set by the app: aligns the target from the first two benchmarks once reload hands them over. */
    public AutoAligner aligner;
    public LocationManager locationManager;

    public Alignment(File folder) {
        this.folder = folder;
    }

    public File dataFolder() {
        // Creates the folder and any missing parents before returning it, so callers can write
        // into it at once.
        folder.mkdirs();
        return folder;
    }

    public AlignResult currentPoint() {
        return current;
    }

    public void setLayerMode(int mode) {
        layerMode = mode;
    }

    /** Adds the reading as the next benchmark; false when one of that name is there already. */
    public boolean addSensorSet(SensorSet sensorSet) {
        // Linear scan with exact name matching; a null name never matches, so readings without a
        // name can be added more than once.
        for (Object benchmark : benchmarks) {
            String name = ((SensorSet) benchmark).name;
            if (name != null && name.equals(sensorSet.name)) {
                return false;
            }
        }
        // The index is the list position, e.g. the third accepted benchmark gets 2, which prepare
        // later passes on as first.index.
        sensorSet.index = benchmarks.size();
        benchmarks.add(sensorSet);
        return true;
    }

    public void commitChanges() {
        saveBenchmarks = true;
    }

    /**
     * Hands the first two benchmarks to the alignment target and has the aligner align it, orientation
     * locked (from their positions, or their base offsets once the receiver reports a base); with fewer
     * benchmarks nothing is aligned.
     */
    public void reload() {
        if (benchmarks.size() > 1) {
            target.startSensors = (SensorSet) benchmarks.get(0);
            target.endSensors = (SensorSet) benchmarks.get(1);
            target.pending = true;
        } else {
            Log.w("Alignment", "Fewer than two benchmarks, no alignment");
        }
        // With fewer than two benchmarks, a target still pending from an earlier reload or prepare
        // is aligned again with the readings it already holds.
        if (target.pending && aligner != null) {
            aligner.align(target, locationManager, target.startSensors, target.endSensors, false, true);
        }
    }
}
