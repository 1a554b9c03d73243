/*
 * Keeps an open project's state and reads its datasets from CSV. find gets or registers a Dataset
 * by name, file resolves its path, and read parses the file and swaps the records in under the
 * dataset's lock; the public open and read methods combine these three. afterLoad derives bounds
 * and origin from every point and calls refresh to reset the view, and buildDrawableLines turns
 * loaded data into line layers. Changes reach observers as Handler messages.
 */
package app.project;

import android.os.Handler;

import app.catalog.ProjectInfo;
import app.layers.DataLayer;
import app.layers.Layer;
import app.layers.LineLayer;
import app.layers.Placemark;
import app.model.Dataset;
import app.model.GridLayer;
import app.sampling.SampleRow;
import app.sampling.Sampler;
import app.map.LayerManager;
import app.model.Surface;
import app.tracker.WeightedValue;
import app.transform.ProgressCallback;

import com.dratalia.geometry.NativeProj4;

import geometry.AlignResult;
import geometry.AlignmentTarget;
import geometry.Extent;
import mapdata.MapContext;
import progress.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An open project: its datasets, benchmarks and recovered points, grids, projection and bounds.
 * A dataset named N is the file N.csv of the storage folder (of its parent's folder when nested),
 * one "x,y,z" record a line; blank lines and lines starting with # are skipped.
 */
public class Project extends MapContext {
    /**
     * Must be set before datasetsFor, which lists it; every dataset file resolves against it.
     */
    public File storageDir;
    /** Every dataset the project knows, loaded or not. */
    public final ArrayList<Dataset> datasets = new ArrayList<>();
    /**
     * Cleared by removeDataset when that dataset is removed.
     */
    public Dataset activeDataset;
    /** The dataset pair the isopach compares. */
    public final GridLayer gridLayer = new GridLayer();
    /** The reference grid around the origin. */
    public final GridLayer grid = new GridLayer();
    public boolean gridsChanged;
    public final ArrayList<AlignResult> benchmarks = new ArrayList<>();
    public final ArrayList<AlignResult> recovered = new ArrayList<>();
    public final ArrayList<SampleRow> rows = new ArrayList<>();
    /** Each is sent a message whose what is the change notified. */
    public final ArrayList<Handler> observers = new ArrayList<>();
    /**
     * Replaced wholesale by afterLoad and setExtent; refresh reads it to decide whether the view
     * is ready.
     */
    public Extent extent = new Extent();
    public Sampler sampler;
    /** The task working on the project, null when none is. */
    public ProgressCallback task;
    public ProgressListener progressListener;
    public NativeProj4 proj;
    /** Picks the zone's metric system rather than the one in feet. */
    public boolean useFirst;
    public double originX;
    public double originY;
    public AlignResult position;
    public double heading;
    public boolean usesAltScale;
    public Placemark placemark;
    // The photo tracker's: the project's layers, device descriptor, GPS alignment, working surface
    // and the shift (value, an AlignResult) from site coordinates to the surface's.
    public final LayerManager layerManager = new LayerManager();
    /** The layers of layerManager, in the order added. */
    public final ArrayList<Layer> flatLayers = layerManager.layers;
    public ProjectInfo descriptor;
    public final AlignmentTarget alignment = new AlignmentTarget();
    public Surface surface;
    public WeightedValue origin = new WeightedValue(new AlignResult(), 0);
    /** Recorded track points are kept 1.0 apart instead of 3.0. */
    public boolean highPrecision;

    public AlignmentTarget getAlignment() {
        return alignment;
    }

    public Surface getSurface() {
        return surface;
    }

    public File getStorageDir() {
        return storageDir;
    }

    public AlignResult getPosition() {
        return position;
    }

    public Extent getBounds() {
        return extent;
    }

    public void setExtent(Extent extent) {
        this.extent = extent;
    }

    public String describe() {
        return "'" + name + "' in " + storageDir;
    }

    /**
     * sendEmptyMessage only queues the message, so each observer handles it later on its handler's
     * own thread.
     */
    public void notifyChanged(int what) {
        for (Handler observer : observers) {
            observer.sendEmptyMessage(what);
        }
    }

    /**
     * Forward takes latitude first, and proj must already be set.
     */
    public AlignResult projectPoint(double latitude, double longitude) {
        return proj.Forward(latitude, longitude);
    }

    /** Centres the view on the origin and has the renderer fit the extent again. */
    public void refresh() {
        viewState.offsetX = originX;
        viewState.offsetY = originY;
        // An extent inverted on either axis, min above max, leaves the view not ready.
        viewState.ready = extent.min.x <= extent.max.x && extent.min.y <= extent.max.y;
        viewState.initialized = false;
    }

    /** Bounds and origin from everything read, once an archive is in. */
    public void afterLoad() {
        Extent bounds = new Extent();
        // Benchmarks, recovered points and every dataset's records, loaded or not, all count
        // toward the bounds.
        ArrayList<AlignResult> points = new ArrayList<>(benchmarks);
        points.addAll(recovered);
        for (Dataset dataset : datasets) {
            points.addAll(dataset.records);
        }
        for (AlignResult point : points) {
            bounds.include(point);
        }
        // The new bounds replace the old extent rather than widening it.
        extent = bounds;
        // The origin is the centre of the bounds: x from 100 to 300 gives originX 200.
        originX = (bounds.min.x + bounds.max.x) / 2;
        originY = (bounds.min.y + bounds.max.y) / 2;
        // Runs after the origin is set, so the view centres on the new value.
        refresh();
    }


    /**
     * Puts a line layer of each loaded dataset, of the recovered points and of the grid through the
     * layer manager (once each), then refreshes every layer of the project for the view.
     */
    public void buildDrawableLines() {
        // Only loaded datasets get a layer; a dataset read later gets its layer on the next call.
        for (Dataset dataset : datasets) {
            if (dataset.loaded) {
                report("Lines of " + dataset.name);
                addLines(dataset, dataset.name, dataset.records);
            }
        }
        if (!recovered.isEmpty()) {
            addLines("recovered", "recovered", recovered);
        }
        // The grid gets lines only once its lowerBound has been set.
        if (grid.lowerBound != null) {
            addLines(grid, "grid", grid.lines);
        }
        // Iterates a copy so the loop doesn't depend on refresh leaving flatLayers unchanged;
        // every layer must be a DataLayer or the cast fails.
        for (Layer layer : new ArrayList<>(flatLayers)) {
            ((DataLayer) layer).refresh(viewState, 0);
        }
    }

    /**
     * Keys differ by source: the Dataset object, the string recovered, or the grid layer; a key
     * already mapped keeps its existing layer, so repeated calls add only new ones.
     */
    private void addLines(Object key, String name, ArrayList<AlignResult> points) {
        if (!layerManager.layerMap.containsKey(key)) {
            layerManager.add(key, new LineLayer(name, points));
        }
    }

    public void removeDataset(Dataset dataset) {
        datasets.remove(dataset);
        layerManager.removeLayer(dataset);
        if (activeDataset == dataset) {
            activeDataset = null;
        }
    }

    /**
     * Always rereads from the storage folder, even when already loaded, reporting through
     * progressListener.
     */
    public Dataset openDataset(String name) throws IOException {
        return open(null, name, 0);
    }

    /** Opens a dataset kept in the folder of parent (the storage folder when null) as type 10. */
    public Dataset openNestedDataset(Dataset parent, String name) throws IOException {
        return open(parent, name, 10);
    }

    /** The dataset's records, read now unless already loaded. */
    public Dataset readRecords(ProgressCallback status, String key) throws IOException {
        Dataset dataset = find(key, 0);
        return dataset.loaded ? dataset : read(dataset, file(null, key), status);
    }

    /** The dataset's records, read again from its file. */
    public Dataset readAllRecords(ProgressCallback status, String key) throws IOException {
        return read(find(key, 0), file(null, key), status);
    }

    /** Knows every dataset file of the storage folder, reads those not loaded, and lists them all. */
    public ArrayList<Dataset> datasetsFor(ProgressCallback status) throws IOException {
        // A null listing, as when storageDir isn't a readable folder, is treated as empty.
        File[] files = storageDir.listFiles((folder, fileName) -> fileName.endsWith(".csv"));
        for (File file : files == null ? new File[0] : files) {
            // Strips the four characters of .csv, so survey.csv names dataset survey.
            Dataset dataset = find(file.getName().substring(0, file.getName().length() - 4), 0);
            if (!dataset.loaded) {
                read(dataset, file, status);
            }
        }
        // A copy, and it includes datasets known without a file in the folder.
        return new ArrayList<>(datasets);
    }

    private Dataset open(Dataset parent, String name, int type) throws IOException {
        report("Opening " + name);
        // Passes report as the ProgressCallback, so the per-1000 record counts also go to
        // progressListener.
        return read(find(name, type), file(parent, name), this::report);
    }

    /**
     * Linear search by name only; an unknown name is created and registered before any file is
     * read, so it stays listed if reading then fails.
     */
    private Dataset find(String name, int type) {
        for (Dataset dataset : datasets) {
            if (dataset.name.equals(name)) {
                return dataset;
            }
        }
        Dataset dataset = new Dataset(type, name);
        datasets.add(dataset);
        return dataset;
    }

    private File file(Dataset parent, String name) {
        // Nested datasets live in a subfolder of storageDir named after the parent.
        return new File(parent == null ? storageDir : new File(storageDir, parent.name), name + ".csv");
    }

    /**
     * Parses into a local list first, so an exception mid-file leaves the dataset's records and
     * loaded flag as they were.
     */
    private Dataset read(Dataset dataset, File file, ProgressCallback status) throws IOException {
        ArrayList<AlignResult> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Each line needs at least three comma-separated numbers; extra fields are
                // ignored, fewer raise ArrayIndexOutOfBoundsException and non-numbers
                // NumberFormatException, neither an IOException.
                String[] values = line.split(",");
                records.add(new AlignResult(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()),
                        Double.parseDouble(values[2].trim())));
                if (status != null && records.size() % 1000 == 0) {
                    status.reportStatus(dataset.name + ": " + records.size() + " records");
                }
            }
        }
        // The swap happens under the dataset's lock, so code synchronizing on it sees either the
        // old records or the full new ones, never a half-filled list.
        synchronized (dataset) {
            dataset.records.clear();
            dataset.records.addAll(records);
            dataset.loaded = true;
        }
        return dataset;
    }

    private void report(String message) {
        if (progressListener != null) {
            progressListener.reportProgress(message);
        }
    }

    public void addRow(SampleRow row) {
        rows.add(row);
    }
}
