/*
 * Tracks GPS survey fixes for an alignment project and keeps them in four islands, one each for
 * RTK fixed, RTK float, autonomous and DGPS results, held by a survey dataset. The constructor
 * registers for location updates and starts a SurveyTask whose results arrive in onTaskFinished,
 * which finds or builds the "Survey1" dataset, binds the islands through loadSurvey and merges the
 * loaded tracks, points and sensor sets. onLocationChanged queues fixed fixes in pendingFixes
 * under lock and signals the handler. findPointIsland, resetTracking and undoLastPoint share
 * lastPoint, currentSegment, segmentCount and hitIsland to walk back through recorded points.
 * saveTracks writes the islands and the project's benchmarks to text files, and onExit stops
 * tracking and saves.
 */
package app.survey;

import geometry.AlignResult;
import app.model.Dataset;
import model.Feature;
import model.GeoPoint;
import app.model.GridLayer;
import model.Island;
import model.PointList;
import model.SensorSet;
import model.TexturePool;
import model.TimedPoint;
import model.Timestamp;
import model.Track;
import model.TrackContainer;
import model.TrackList;

import render.SampleRow;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import util.EpsgTable;

import com.dratalia.location.GPSDataStatus;
import com.dratalia.location.LocationManager;
import com.dratalia.smartdirt.SmartDirtActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.map.BaseTask;
import app.map.TextureEntry;
import app.transform.JobRequestBuilder;
import app.ui.handler.WeakViewHandler;
import app.common.AppSettings;
import common.SiteModel;
import config.Globals;
import geometry.GpsPoint;
import geometry.Layer;
import geometry.Polyline;
import geometry.ShotBuffer;
import android.graphics.Color;

import alignment.Alignment;
import alignment.AlignmentView;

import layer.LayerManager;
import layer.MapLayer;

import task.SurveyTask;

/**
 * A controller used to generate fixed/float tracks, benchmarks, and GPS islands.
 */
public final class SurveyTracker implements LocationListener, TextureEntry {
    public final Alignment project;
    public final AlignmentView options;
    public final JobRequestBuilder surveyManager;
    public final WeakViewHandler handler;
    public final SmartDirtActivity activity;
    /**
     * The dataset holding the four island features; set by loadSurvey, and its styles and points
     * replace this tracker's own.
     */
    public Dataset survey;
    /**
     * The project's survey grid layer as found when the load task finished; null until then, and
     * stopTasks marks it dirty only when set.
     */
    public GridLayer currentSurvey;

    /**
     * Location updates are ignored once this is false; onExit clears it.
     */
    public boolean active = true;

    /**
     * Starts as an empty list but loadSurvey and initIslands replace it with the survey's list, so
     * islands made by islandOf afterwards share the survey's points and styles.
     */
    public PointList points = new PointList();
    public TexturePool styles = new TexturePool();

    /**
     * The fix kind from the latest accepted location update; initIslands compares it with
     * lastFixType and resets the track in progress when they differ.
     */
    public GPSDataStatus fixType = GPSDataStatus.UNKNOWN;
    public GPSDataStatus lastFixType = GPSDataStatus.UNKNOWN;
    /**
     * Decides whether saveTracks writes the tracks file; onTaskFinished sets it from whether
     * loading changed anything.
     */
    public boolean hasTracks = false;

    /**
     * The point the current run ends on: a loose point when segmentCount is 1, or the end of
     * currentSegment when it is larger.
     */
    public AlignResult lastPoint;
    public Track currentSegment;
    public boolean logging;
    public boolean armed;
    /**
     * While above zero, location updates are dropped; onExit sets it back to zero.
     */
    public int cooldown;
    /**
     * How far the current run has got: 0 for nothing in progress, 1 for a single loose point,
     * otherwise the number of points in currentSegment (findPointIsland sets it to the track's
     * size).
     */
    public int segmentCount;
    public TimedPoint units;

    /**
     * Fixes waiting for the handler; add and take them only while holding lock, since
     * onLocationChanged fills it from the location callback.
     */
    public final ArrayList pendingFixes = new ArrayList();
    public final Object lock = new Object();

    public Feature currentIsland;

    /**
     * Each island is bound by loadSurvey to the feature of matching kind, or made by initIslands
     * when that kind is absent; saveTracks and findPointIsland read all four without null checks.
     */
    public Island fixedIsland;
    public Feature fixedPoint;
    public Island floatIsland;
    public Feature floatPoint;
    public Island autonomousIsland;
    public Feature autonomousPoint;
    public Island dgpsIsland;
    public Feature dgpsPoint;

    /**
     * Its island is pointed at the fixed island by loadSurvey.
     */
    public final EpsgTable trackLog;

    /**
     * The island the current run belongs to; findPointIsland only fills it when still null,
     * initIslands overwrites it.
     */
    public Island activeIsland;

    /**
     * Set by findPointIsland to the island holding the searched point, or null when none does;
     * undoLastPoint does nothing without it.
     */
    public Island hitIsland;

    // Read by WeakViewHandler (id 6): the fix taken from pendingFixes, which fixes are kept as
    // shots, where shots are drawn and how the fix kind is shown.
    public GpsPoint currentShot;
    public AlignResult lastShot;
    /**
     * Shown in brackets after the status message by updateStatus.
     */
    public int shotCount;
    public boolean modified;
    /** Keeps the next fix whatever its distance from lastShot. */
    public boolean recordNext;
    /** Keeps only fixes farther than the "Minimum Collection Distance" setting from lastShot. */
    public final boolean useMinimumDistance;
    public final AppSettings settings = Globals.settings;
    public final SiteModel model;
    public final Layer shotLayer = new Layer();
    public final Layer outlineLayer = new Layer();
    public final ShotBuffer track = new ShotBuffer();
    public Polyline polyline;
    public final int fixedIndicator = Color.GREEN, floatIndicator = Color.YELLOW;
    public final int autonomousIndicator = Color.RED, dgpsIndicator = Color.CYAN;
    public final String fixedMessage = "RTK Fixed", floatMessage = "RTK Float";
    public final String autonomousMessage = "Autonomous", dgpsMessage = "DGPS";
    public String statusMessage = "";

    /** Shows the fix kind in its indicator colour on the activity's status line. */
    public static void showStatus(SurveyTracker tracker, int indicator, String message) {
        // The message is stored first because updateStatus rebuilds the whole text from it, for
        // example "RTK Fixed" with 12 shots shows as "RTK Fixed (12)".
        tracker.statusMessage = message;
        tracker.activity.statusText.setTextColor(indicator);
        tracker.updateStatus();
    }

    public final void updateStatus() {
        activity.statusText.setText(statusMessage + " (" + shotCount + ")");
    }

    public final void updateControls() {
        activity.invalidateOptionsMenu();
    }

    /**
     * Registers for location updates and starts the initial load; the islands stay null until
     * onTaskFinished calls loadSurvey, so code that reads them must run after that.
     */
    public SurveyTracker(Alignment alignment, final LocationManager locationManager, AlignmentView alignmentView, final JobRequestBuilder surveyManager, final SmartDirtActivity context) {
        trackLog = new EpsgTable(11);
        handler = new WeakViewHandler(this);

        this.project = alignment;
        this.options = alignmentView;
        this.model = context.project;
        // Without settings the minimum-distance filter stays off.
        this.useMinimumDistance = settings != null
                && settings.getBoolean(AppSettings.key("Use Minimum Collection Distance"), false);

        // From here on this object can receive location callbacks, and onLocationChanged reads
        // project and handler, both already assigned above.
        locationManager.addLocationListener(this);
        this.surveyManager = surveyManager;
        this.activity = context;

        // The id 1000 given here is the one onTaskFinished checks. All result fields are cleared
        // before execute so the task fills them from what it reads; the listener is this tracker.
        final SurveyTask loadTask = new SurveyTask(1000);
        loadTask.fixedTracks = null;
        loadTask.floatTracks = null;
        loadTask.autonomousTracks = null;
        loadTask.dgpsTracks = null;
        loadTask.fixedPoints = null;
        loadTask.floatPoints = null;
        loadTask.autonomousPoints = null;
        loadTask.dgpsPoints = null;
        loadTask.sensorSets = null;
        loadTask.activity = context;
        loadTask.project = alignment;
        loadTask.setListener(this);
        loadTask.execute(new String[0]);
    }

    /**
     * With a null island, binds the survey's shared lists, makes sure every feature has an island,
     * creates any of the four kinds not yet present and resets tracking if the fix kind changed.
     * With an island and a run longer than one point, continues on that island's newest track.
     * Either way the island and feature become the active ones and the fix kind is recorded.
     */
    public static void initIslands(SurveyTracker s, Island island, Feature ref) {
        if(island == null) {
            s.styles = s.survey.styles;
            s.points = s.survey.points;

            // Make sure every existing feature has an island and note which kinds exist.
            Feature f;
            // Slots follow the order fixed, float, autonomous, DGPS, matching the switch cases
            // below.
            boolean[] found = new boolean[4];
            for(int i = 0; i < s.survey.features.size(); i++) {
                f = (Feature)s.survey.features.get(i);
                // Called before the null check because islandOf returns null for a null feature.
                s.islandOf(f);
                if(f != null) {
                    String kind = f.kind;
                    if (kind.contentEquals("IslandFixed")) {
                        found[0] = true;
                    } else if (kind.contentEquals("IslandFloat")) {
                        found[1] = true;
                    } else if (kind.contentEquals("IslandAutonomous")) {
                        found[2] = true;
                    } else if (kind.contentEquals("IslandDGPS")) {
                        found[3] = true;
                    }
                }
            }

            // Create identifiable islands if they are missing
            for(int k = 0; k < 4; k++) {
                if(!found[k]) {
                    Island created = new Island(s.styles, s.points);
                    created.initialize();
                    String kind = "";
                    boolean asPoint = false;

                    // Only the fixed feature is created as primary; the other three are not.
                    Feature point = new Feature("", s.project.templates, s.styles, s.points, true);
                    switch(k) {
                        case 0:
                            s.fixedIsland = created;
                            s.fixedPoint = point;
                            kind = "IslandFixed";
                            asPoint = true;
                            break;
                        case 1:
                            s.floatIsland = created;
                            s.floatPoint = point;
                            kind = "IslandFloat";
                            asPoint = false;
                            break;
                        case 2:
                            s.autonomousIsland = created;
                            s.autonomousPoint = point;
                            kind = "IslandAutonomous";
                            asPoint = false;
                            break;
                        case 3:
                            s.dgpsIsland = created;
                            s.dgpsPoint = point;
                            kind = "IslandDGPS";
                            asPoint = false;
                            break;
                    }

                    point.kind = kind;
                    point.primary = asPoint;
                    point.setIsland(created);
                    s.survey.addFeature(point);
                }
            }

            // Handle fix change
            if(s.fixType != s.lastFixType) {
                // Done after the islands exist, since resetTracking may refresh the active
                // island's layer.
                s.resetTracking();
            }
        } else if(s.segmentCount > 1 && s.lastPoint != null) {
            // Continue on the last track of the island
            int cidx = -1;
            // cidx is assigned inside the condition so one test covers both a null track list and
            // an empty one; for three tracks cidx is 2, the newest.
            if(island.tracks == null || (cidx = island.tracks.tracks.size()-1) < 0) {
                s.currentSegment = null;
            } else {
                s.currentSegment = island.tracks.trackAt(cidx);
            }
        }

        // Reached on both paths, so even when the run is not continued the passed island and
        // feature become current.
        s.activeIsland = island;
        s.currentIsland = ref;
        s.lastFixType = s.fixType;
    }

    /**
     * Creates and attaches an island on first use, built over this tracker's current styles and
     * points, so later calls for the same feature return the same island.
     */
    public final Island islandOf(Feature feature) {
        if(feature == null) {
            return null;
        }
        if(feature.island == null) {
            feature.setIsland(new Island(styles, points));
        }
        return feature.island;
    }

    /**
     * Marks the layer, dataset, active island and current feature dirty, each only when set, then
     * returns the project to layer mode 0.
     */
    public final void stopTasks() {
        if(currentSurvey != null) {
            currentSurvey.dirty = true;
        }
        if(survey != null) {
            survey.dirty = true;
        }
        if(activeIsland != null) {
            activeIsland.dirty = true;
        }
        if(currentIsland != null) {
            currentIsland.dirty = true;
        }

        project.setLayerMode(0);
    }

    /**
     * A single loose point is stored as the active island's last point and its layer refreshed
     * before the run state is cleared; longer runs are dropped without that step. The scheduler is
     * reset after.
     */
    public final void resetTracking() {
        if(segmentCount == 1 && activeIsland != null) {
            activeIsland.setLastPoint(lastPoint);
            project.layers.refresh(currentIsland);
        }
        segmentCount = 0;
        currentSegment = null;
        surveyManager.scheduler.reset();
    }

    /**
     * Writes the tracks file only when hasTracks is set and the benchmarks file only when the
     * project saves benchmarks and has any; each file is recreated from scratch in the project's
     * data folder on every call.
     */
    public final void saveTracks() throws IOException {
        Alignment alignment = project;
        if(hasTracks) {
            // Save tracks off
            SurveyExporter exportTask = new SurveyExporter(activity,
                    alignment.units, alignment.dataFolder());
            File file = new File(exportTask.directory, "SurveyTrack-Tracks.txt");
            PrintWriter writer = new PrintWriter(file);
            exportTask.writer = writer;

            // Each file begins with a line holding 1, before any section.
            writer.write(String.valueOf(1));
            exportTask.writer.write("\n");

            TrackList tracks;
            PointList points;
            
            tracks = fixedIsland.tracks;
            points = fixedIsland.points;
            // A section is written when the island has at least one track or one point; an island
            // with neither is left out of the file.
            if((tracks != null && tracks.tracks.size() > 0) || (points != null && points.items.size() > 0)) {
                exportTask.writeSection("Fixed", tracks, points);
            }

            tracks = floatIsland.tracks;
            points = floatIsland.points;
            if((tracks != null && tracks.tracks.size() > 0) || (points != null && points.items.size() > 0)) {
                exportTask.writeSection("Float", tracks, points);
            }

            tracks = autonomousIsland.tracks;
            points = autonomousIsland.points;
            if((tracks != null && tracks.tracks.size() > 0) || (points != null && points.items.size() > 0)) {
                exportTask.writeSection("Autonomous", tracks, points);
            }

            tracks = dgpsIsland.tracks;
            points = dgpsIsland.points;
            if((tracks != null && tracks.tracks.size() > 0) || (points != null && points.items.size() > 0)) {
                exportTask.writeSection("DGPS", tracks, points);
            }
            exportTask.writer.close();
        }

        if(alignment.saveBenchmarks) {
            // Iterates a copy of the benchmarks, so the project's own collection is not walked
            // while writing.
            ArrayList benchmarks = new ArrayList(alignment.benchmarks);
            if(benchmarks.size() > 0) {
                SurveyExporter exportTask = new SurveyExporter(activity,
                        alignment.units, alignment.dataFolder());
                File file = new File(exportTask.directory, "SurveyTrack-Benchmarks.txt");
                PrintWriter writer = new PrintWriter(file);
                exportTask.writer = writer;

                writer.write(String.valueOf(1));
                exportTask.writer.write("\n");

                String name;
                SensorSet sensorSet;
                Timestamp ts;
                Iterator j = benchmarks.iterator();
                while(j.hasNext()) {
                    sensorSet = (SensorSet)j.next();
                    exportTask.writer.write("<benchmark>");
                    exportTask.writer.write("\n");

                    name = sensorSet.name;
                    // A missing name is written as an empty escaped line, keeping each block's
                    // line layout the same.
                    if(name == null) {
                        name = "";
                    }
                    exportTask.writer.write(SurveyExporter.escape(name));
                    exportTask.writer.write("\n");

                    ts = sensorSet.time;
                    SurveyExporter.writeTime(exportTask.writer, ts);
                    exportTask.writer.write("\n");

                    // Geographic position goes on one line as "<x y z>" after an "<LLA>" line,
                    // only when the benchmark has one.
                    if(sensorSet.hasPosition) {
                        exportTask.writer.write("<LLA>");
                        exportTask.writer.write("\n");

                        GeoPoint location = sensorSet.position;
                        exportTask.writer.write("<");
                        exportTask.writer.write(String.valueOf(location.x));
                        exportTask.writer.write(" ");
                        exportTask.writer.write(String.valueOf(location.y));
                        exportTask.writer.write(" ");
                        exportTask.writer.write(String.valueOf(location.z));
                        exportTask.writer.write(">");
                        exportTask.writer.write("\n");
                    }
                    // Then its site coordinates, in metres, when it has them (task.SurveyTask reads both).
                    if(sensorSet.local != null) {
                        exportTask.writer.write("<XYZ>\n");
                        exportTask.writePoint(sensorSet.local);
                    }
                    exportTask.writer.write("</benchmark>");
                    exportTask.writer.write("\n");
                }
                exportTask.writer.close();
            }
        }
    }

    /**
     *  Determines which island a given point is on, either as a loose point or as the
     *  end of a track, and makes it the current position.
     *
     * @param point       The point to search for.
     * @param hintIsland  The index of the only island to search. Pass -1 to search all islands.
     */
    public final void findPointIsland(AlignResult point, int hintIsland) {
        // hitIsland is cleared first so callers can test it for a miss, including when point is
        // null. Islands are tried in the order fixed, float, autonomous, DGPS; a loose point is
        // found by list membership, a track end by matches against the track's last point.
        hitIsland = null;
        if(point == null) {
            return;
        }

        for(int i = 0; i < 4; i++) {
            Island island;
            switch(i) {
                default:
                case 0: island = fixedIsland; break;
                case 1: island = floatIsland; break;
                case 2: island = autonomousIsland; break;
                case 3: island = dgpsIsland; break;
            }
            // With a hint, every other island is skipped, so only the island at that index is
            // searched.
            if(hintIsland >= 0 && hintIsland != i) {
                continue;
            }            
			// A loose point starts a new run of length 1 with no track.
			if(island.points != null && island.points.items.contains(point)) {
                segmentCount = 1;
                lastPoint = point;
                currentSegment = null;
                hitIsland = island;
                if(activeIsland == null) {
                    activeIsland = island;
                }
                return;  // Start of a track or random point
            } else {
	            TrackList tracks = island.tracks;
	            Track track;
	            if(tracks != null) {
	            	// Tracks are searched from the newest back, so when two tracks end at matching
	            	// points the newer one wins.
	            	int j = tracks.tracks.size()-1;
	            	while(j > -1) {
	            		track = tracks.trackAt(j);
		            	// Only the last point of each track is compared, so a point inside a track
		            	// is not found.
		            	if(point.matches((AlignResult)track.pointAt(track.points.size()-1))) {
		                    segmentCount = track.points.size();
		                    lastPoint = point;
		                    currentSegment = track;
		                    hitIsland = island;
		                    if(activeIsland == null) {
		                        activeIsland = island;
		                    }
		                    return;
                        }
                        j--;
	            	}           	
	            }
            }
        }
    }

    /**
     * Binds each island field to the feature of matching kind, creating and initialising an island
     * for a feature that has none; features of other kinds are ignored, and if a kind appears
     * twice the later feature wins.
     */
    public final void loadSurvey(Dataset data) {
        Dataset d = data;
        Feature f;
        Island i;

        survey = d;
        d.modified = true;

        styles = d.styles;
        points = d.points;

        for(int idx = 0; idx < d.features.size(); idx++) {
            f = (Feature)d.features.get(idx);
            if(f.kind.contentEquals("IslandFixed")) {
                i = fixedIsland = f.island;
                if(i == null) {
                    i = fixedIsland = islandOf(f);
                    i.initialize();
                }
                fixedPoint = f;
                // Only the fixed island is handed to trackLog.
                trackLog.island = fixedIsland;
            } else if(f.kind.contentEquals("IslandFloat")) {
                i = floatIsland = f.island;
                if(i == null) {
                    i = floatIsland = islandOf(f);
                    i.initialize();
                }
                floatPoint = f;
            } else if(f.kind.contentEquals("IslandDGPS")) {
                i = dgpsIsland = f.island;
                if(i == null) {
                    i = dgpsIsland = islandOf(f);
                    i.initialize();
                }
                dgpsPoint = f;
            } else if(f.kind.contentEquals("IslandAutonomous")) {
                i = autonomousIsland = f.island;
                if(i == null) {
                    i = autonomousIsland = islandOf(f);
                    i.initialize();
                }
                autonomousPoint = f;
            }
        }
    }

    /**
     * Handles only the load task started by the constructor, id 1000; other task ids are ignored.
     */
    @Override
    public final void onTaskFinished(int taskId, Throwable error, BaseTask task) {
        if(taskId == 1000) {
            SurveyTask loadTask = (SurveyTask)task;
            currentSurvey = project.surveyLayer;

            boolean saveNeeded = true;

            // An existing survey layer with a dataset at 4 is searched for the dataset named
            // "Survey1"; if none has that name, the islands stay unbound.
            if(currentSurvey != null && currentSurvey.datasetAt(4) != null) {
                Iterator i = project.surveyLayer.datasets.iterator();
                while(i.hasNext()) {
                    Dataset d = (Dataset)i.next();
                    if (d.name.contentEquals("Survey1")) {
                        loadSurvey(d);
                        break;
                    }
                }
            } else {
                // Otherwise a fresh "Survey1" dataset is built with one feature per fix kind,
                // fixed as the only primary one, and bound before being added to the layer.
                Dataset d = new Dataset(4, "Survey1", points, styles);
                d.modified = true;
                d.addFeature(new Feature("IslandFixed", project.templates, styles, points, true));
                d.addFeature(new Feature("IslandFloat", project.templates, styles, points, false));
                d.addFeature(new Feature("IslandAutonomous", project.templates, styles, points, false));
                d.addFeature(new Feature("IslandDGPS", project.templates, styles, points, false));
                loadSurvey(d);

                GridLayer g = project.surveyLayer;
                if(g == null) {
                    GridLayer created = project.surveyLayer = new GridLayer(project.templates, new String[]{"New Survey"});
                    project.gridLayers.add(created);
                    GridLayer added = (GridLayer)project.gridLayers.get(project.gridLayers.size() - 1);
                    // The new layer's x and y bounds are set as given, while its z bounds start
                    // inverted, lower at Double.MAX_VALUE and upper at -Double.MAX_VALUE.
                    added.lowerBound = new AlignResult(4900.0, 4900.0, Double.MAX_VALUE);
                    added.upperBound = new AlignResult(5100.0, 5100.0, -Double.MAX_VALUE);
                    g = project.surveyLayer;
                }

                g.addDataset(d);
            }

            // Reads the dataset back from the layer at 4 for the layer manager, on both the found
            // and the created path.
            Dataset dataset = project.surveyLayer.datasetAt(4);
            LayerManager m = project.layers;
            m.addDataset(dataset);

            // Loaded tracks and points go to the island of the matching kind by group name;
            // changed keeps the return of the last add call made.
            if(loadTask.hasData) {
                TexturePool tg;
                tg = loadTask.trackGroup("Fixed");
                boolean changed = false;
                if(tg != null) {
                    for(int i = 0; i < tg.tracks.size(); i++) {
                        Track track = (Track)tg.tracks.get(i);
                        changed = fixedIsland.addTrack(track);
                    }                        
                }
                tg = loadTask.trackGroup("Float");
                if(tg != null) {
                    for(int i = 0; i < tg.tracks.size(); i++) {
                        Track track = (Track)tg.tracks.get(i);
                        changed = floatIsland.addTrack(track);
                    }                        
                }
                tg = loadTask.trackGroup("Autonomous");
                if(tg != null) {
                    for(int i = 0; i < tg.tracks.size(); i++) {
                        Track track = (Track)tg.tracks.get(i);
                        changed = autonomousIsland.addTrack(track);
                    }                        
                }
                tg = loadTask.trackGroup("DGPS");
                if(tg != null) {
                    for(int i = 0; i < tg.tracks.size(); i++) {
                        Track track = (Track)tg.tracks.get(i);
                        changed = dgpsIsland.addTrack(track);
                    }                        
                }

                Collection pc;
                pc = loadTask.pointsFor("Fixed");
                if(pc != null) {
                    Iterator i = pc.iterator();
                    AlignResult pt;
                    while(i.hasNext()) {
                        pt = (AlignResult)i.next();
                        changed = fixedIsland.addPoint(pt);
                    }
                }
                pc = loadTask.pointsFor("Float");
                if(pc != null) {
                    Iterator i = pc.iterator();
                    AlignResult pt;
                    while(i.hasNext()) {
                        pt = (AlignResult)i.next();
                        changed = floatIsland.addPoint(pt);
                    }
                }
                pc = loadTask.pointsFor("Autonomous");
                if(pc != null) {
                    Iterator i = pc.iterator();
                    AlignResult pt;
                    while(i.hasNext()) {
                        pt = (AlignResult)i.next();
                        changed = autonomousIsland.addPoint(pt);
                    }
                }
                pc = loadTask.pointsFor("DGPS");
                if(pc != null) {
                    Iterator i = pc.iterator();
                    AlignResult pt;
                    while(i.hasNext()) {
                        pt = (AlignResult)i.next();
                        changed = dgpsIsland.addPoint(pt);
                    }
                }

                // With sensor sets, the project is committed and reloaded when the last
                // addSensorSet returned true; otherwise no save is needed.
                if(loadTask.sensorSets != null) {
                    boolean added = false;
                    Iterator i = loadTask.sensorSets.iterator();
                    while(i.hasNext()) {
                        SensorSet sensorSet = (SensorSet)i.next();
                        added = project.addSensorSet(sensorSet);
                    }
                    if(added) {
                        project.commitChanges();
                        project.reload();
                    } else {
                        saveNeeded = false;
                    }
                } else {
                    // Without sensor sets, whether to save follows the track and point merge
                    // above.
                    saveNeeded = changed;
                }
                
                // When the task brought no data, hasTracks keeps its earlier value.
                hasTracks = saveNeeded;
            }

            // The layer is created and drawn at the project's scale even when nothing was loaded.
            m.createLayer(dataset, dataset).redraw(project.scale, 0.0);
            m.refresh(dataset);
        }
    }    
    
    @Override
    public final void onLocationChanged(Location location) {
        // Updates count only while tracking is active, no cooldown remains and logging or armed is
        // set.
        if(active && cooldown <= 0 && (logging || armed)) {
            Bundle b = location.getExtras();
            TimedPoint p;

            // The fix kind comes from the "FixType" extra of the location's bundle, not from the
            // location itself.
            fixType = GPSDataStatus.valueOfName(b.getString("FixType"));

            // Only RTK fixed updates are queued, and only when the project has a current point.
            if(fixType == GPSDataStatus.FIXED &&  project.currentPoint() != null) {
                // Create a track point for this one
                AlignResult current = project.currentPoint();
                long time = location.getTime();
                String name;
                if(!project.hasName) {
                    name = null;
                } else {
                    name = project.name;
                }
                // The queued point takes its position from the project's current point and only
                // its time from the location; the name is null unless the project has one.
                p = new TimedPoint(current.x, current.y, current.z, name, time, fixType);

                if(fixType != GPSDataStatus.FIXED) {
                    p.z = 0.0;
                }

                // Guarded by lock because the handler takes entries from the same list.
                synchronized(lock) {
                    pendingFixes.add(p);
                }
                // Message 0 asks the handler to process the queue.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Stops tracking before saving so no update arrives mid-write; a failed save is logged and not
     * rethrown, so the exit carries on.
     */
    public final void onExit() {
        active = false;
        armed = false;
        cooldown = 0;

        try {
            saveTracks();
        } catch(IOException e) {
            Log.e("k1.c", "Error saving survey tracker on exit, probably going to lose data", e);
        }
    }

    //Handle an undo event corresponding to the last GPS point.
    public final void undoLastPoint() {
        // Starts from the newest entry in the shared point list, or from lastPoint when that list
        // is empty, to find which island and run to undo.
        int lastIndex = points.items.size() - 1;
        if(lastIndex >= 0) {
            AlignResult pt = (AlignResult)points.get(lastIndex);
            findPointIsland(pt, -1);
        } else {
            AlignResult pt = this.lastPoint;
            if(pt != null) {
                findPointIsland(pt, -1);
            }
        }
        // Nothing is undone when the point lies on no island.
        if(hitIsland != null) {
            AlignResult pt = this.lastPoint;
            if(pt != null && hitIsland != null) {
                // Remove last point from pointlist and track
                TrackContainer t = currentSegment;
                if(t != null) {
                    int size = t.points.size();
                    int index = size-1;
                    AlignResult p = (AlignResult)currentSegment.pointAt(index);
                    Track track = currentSegment;
                    track.points.remove(index);
                    track.recalculate();
                    track.dirty = true;
                    // The removed track point is also taken out of the shared point list when it
                    // is there.
                    if(points.indexOf(p) > -1) {
                        points.remove(p);
                    }
                    // After removing the last of n points, the new last index is n minus 2; for a
                    // track of 3 points, index 2 is removed and point 1 becomes lastPoint.
                    size -= 2;
                    AlignResult previous = this.lastPoint = (AlignResult)currentSegment.pointAt(size);
                    // A track that had 2 points is left with one, so it is removed from the island
                    // and styles and the run has no segment.
                    if(size == 0) {
                        // Just delete the darn thing
                        hitIsland.setLastPoint(previous);
                        hitIsland.removeTrack(currentSegment);
                        styles.remove(currentSegment);
                        currentSegment = null;
                    }
                    segmentCount--;
                } else if(segmentCount == 1) {  // Remove the point
                    points.remove(pt);
                    PointList hitp = hitIsland.points;
                    if(hitp != null) {
                        hitp.remove(this.lastPoint);
                        if(hitp.items.size() == 0) {
                            PointList p = hitIsland.points;
                            if(p != null) {
                                p.clear();
                                hitIsland.points = null;
                            }
                        }
                    }
                    hitIsland.dirty = true;
                    this.lastPoint = null;
                    segmentCount = 0;
                }

                // The log's entries take no undo step of their own; the layers are refreshed
                // whether or not it holds any.
                stopTasks();
                refreshLayer();
            }
        }
    }

    /**
     * Copies the current feature's island points and tracks into its map layer and redraws it;
     * when no layer is found for the feature nothing changes.
     */
    public final void refreshLayer() {
        LayerManager m = project.layers;
        Feature fix = currentIsland;
        MapLayer fl = (MapLayer)m.findLayer(fix);
        if(fl != null) { // Repoint points/tracks
            Island i = fix.island;
            if(i != null) {
                // A null list empties the layer's points, a non-null one replaces them, both under
                // the points lock.
                if(i.points == null) {
                    synchronized (SampleRow.POINTS_LOCK) {
                        fl.points.clear();
                        fl.refresh();
                    }                          
                } else {
                    synchronized (SampleRow.POINTS_LOCK) {                            
                        fl.points.clear();
                        fl.points.addAll(i.points);
                        fl.refresh();
                    }                          
                }                    
                if(i.tracks == null) {                        
                    synchronized (SampleRow.TRACKS_LOCK) {
                        fl.tracks.clear();
                        fl.refresh();
                    }
                } else {                        
                    // Only the clearing is done under the tracks lock; the tracks are added after
                    // it is released.
                    synchronized (SampleRow.TRACKS_LOCK) {
                        fl.tracks.clear();
                    }
                    ArrayList list = i.tracks.tracks;
                    if(list != null) {
                    	fl.addTracks(list);
                    }
                }
            }
            // The feature's own track becomes the layer's selected one when set; otherwise the
            // earlier selection stays.
            Track track = fix.track;
            if(track != null) {
                fl.selectedTrack = track;
            }
            m.putLayer(fl);
        }
        if(fl != null) {
            fl.redraw(project.scale, 0.0);
        }
    }

    /**
     * Provider and status changes are ignored; only position updates are used.
     */
    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle b) {
    }

}
