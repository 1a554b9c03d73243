/*
 * A deferred job whose integer jobType picks one server operation for execute to run over an
 * AccessConnection: reuse or create a vehicle record, email a log file's text, update a tracker's
 * GPS statistics from a one-value-per-line file, set or clear a tracker-to-vehicle link, link a
 * tracker, vehicle and project, or upload track statistics read from a JSON file. The DeferredJob
 * fields id, name and extra carry different inputs for each type, and sourceFile holds any input
 * file. Most network steps clear the connection, build a request inside a typed envelope, send it,
 * then wait for an ACK or a tracking response that is verified before use. describe, cancel and
 * isRetryable switch on the same jobType and defer to DeferredJob for types they don't list. Any
 * throwable leaving execute is rethrown unchanged through sneakyThrow.
 */
package app.deferred;

import android.util.Log;

import access.AccessConnection;
import access.ConnectionContext;
import access.VehicleContext;

import app.geo.EpsgTable;

import proto.ConnectionRequest;
import proto.ConnectionRequestBuilder;
import proto.ConnectionRequestType;
import proto.GpsStatsRequest;
import proto.GpsStatsResponse;
import proto.RequestEnvelope;
import proto.RequestKind;
import proto.ResponseType;
import proto.SendEmail;
import proto.SendEmailBuilder;
import proto.TrackList;
import proto.TrackerAssociation;
import proto.TrackerAssociationBuilder;
import proto.TrackerRequest;
import proto.TrackerRequestBuilder;
import proto.TrackingRequest;
import proto.TrackingRequestBuilder;
import proto.TrackingRequestType;
import proto.TrackingResponse;
import proto.TracksQuery;
import proto.TracksQueryBuilder;

import com.dratalia.net.storage.errors.StorageException;
import com.google.android.gms.internal.measurement.w1_2;

import convert.ContextProvider;
import app.device.DeviceInfo;
import helper.TrackingHelper;
import model.GpsStat;
import model.GpsStatValue;
import model.Track;
import model.TrackStats;
import model.Vehicle;
import app.util.UrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public final class TrackingJob extends DeferredJob {
    /**
     * Chooses the branch that execute, describe, cancel and isRetryable take; set once in a
     * constructor and compared against the private constants below.
     */
    public final int jobType;

    /**
     * Fixes jobType to UPLOAD_STATISTICS, so execute reads id as the total/summary flag and the
     * file as JSON statistics.
     */
    public TrackingJob(String id, int agentId, long timestamp, File filePath) {
        super(id, agentId, timestamp, filePath);
        jobType = UPLOAD_STATISTICS;
    }

    /**
     * What id, name and extra mean depends on jobType; for CREATE_VEHICLE, for example, id is the
     * vehicle name, name the type label and extra the tracker id.
     */
    public TrackingJob(String id, int agentId, long timestamp, File filePath, String name, String extra, String map, int jobType) {
        super(id, agentId, timestamp, filePath, name, extra, map);
        this.jobType = jobType;
    }

    /**
     * Codes stored in jobType. UPLOAD_STATISTICS has no case in execute and runs through its
     * default branch, as does any code not listed here.
     */
    private final static int CREATE_VEHICLE = 0;
    private final static int SEND_LOG = 1;
    private final static int UPDATE_GPS_STATS = 2;
    private final static int REALLOCATE_JOBS = 3;
    private final static int SET_VEHICLE_ASSOCIATION = 4;
    private final static int ASSOCIATE_TRACKER_VEHICLE_PROJECT = 5;
    private final static int UPLOAD_STATISTICS = 6;
    private final static String TAG = "w0.b";


    /**
     * Returns false when a vehicle-creation step or the GPS-stat save fails, and always for
     * REALLOCATE_JOBS. Every other path that completes, including early exits with nothing to do,
     * returns true. Exceptions not caught inside a branch reach the outer catch and are rethrown
     * unchanged, so callers can see checked exceptions such as IOException even though none is
     * declared. errors is only handed to collectErrors in SEND_LOG, and epsgTable is not read.
     */
    @Override
    public final boolean execute(AccessConnection connection, Vector errors, EpsgTable epsgTable) {
        try {
            switch (jobType) {
                case CREATE_VEHICLE:
                    try {
                        // With no connection nothing can be looked up, and the job reports success
                        // instead of failure.
                        if (connection == null) {
                            return true;
                        }
                        VehicleContext context = null;
                        // A connection that is not connected leaves context null, and the next
                        // check treats that as done too.
                        if (connection.connected) {
                            context = new VehicleContext(connection);
                        }
                        if (context == null) {
                            return true;
                        }
                        Iterator<Vehicle> iterator = context.getVehicles().iterator();

                        while (iterator.hasNext()) {
                            Vehicle vehicle = iterator.next();


                            // The job's id is compared with vehicle names, ignoring case. A
                            // vehicle whose name matches but whose type label differs from the
                            // job's name does not stop the scan.
                            if (vehicle.name.equalsIgnoreCase(id)) {
                                // Re-use the first vehicle whose name and type both match
                                switch (vehicle.type) {
                                    // Case numbers are vehicle type codes, and each is paired with
                                    // a label that must equal the job's name, ignoring case.
                                    // Example: a vehicle named "EX-01" with type 5, and a job with
                                    // id "ex-01", name "excavator" and extra "T7". The vehicle
                                    // gets state 1 and tracker "T7" and is saved, and no new
                                    // vehicle is created.
                                    case 1: {
                                        String currentName = "Unknown";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        String currentName = "Blade";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        String currentName = "Compactor";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        String currentName = "Dozer";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        String currentName = "Excavator";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 6: {
                                        String currentName = "Paver";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 7: {
                                        String currentName = "Scraper";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    case 8: {
                                        String currentName = "Truck";
                                        if (currentName.equalsIgnoreCase(name)) {
                                            vehicle.state = 1;
                                            vehicle.trackerId = extra;
                                            context.saveVehicle(vehicle);
                                            Log.i(TAG, "Re-use Vehicle: " + id + " / " + name + " / " + extra);
                                            return true;
                                        }
                                        break;
                                    }
                                    // A type outside 1 to 8 throws. The catch below turns this
                                    // into a logged error and a false result, which ends the scan.
                                    default:
                                        // Unknown vehicle type
                                        throw new NullPointerException();
                                }
                            }
                        }

                        // Create Vehicle
                        Vehicle vehicle = context.createVehicle(id);

                        // Reached only when no vehicle was reused. The new vehicle takes its type
                        // code from the job's name and its tracker id from extra, and its state is
                        // not set.
                        int typeCode = UrlBuilder.parseVehicleType(name);
                        vehicle.type = typeCode;
                        vehicle.trackerId = extra;

                        context.saveVehicle(vehicle);
                        Log.i(TAG, "CV: " + id + " / " + name + " / " + extra);
                    } catch (Exception e) {
                        // Any exception from a lookup, a save or the unknown-type throw is logged
                        // here and reported as false instead of propagating.
                        Log.e(TAG, "Error trying to create vehicle", e);
                        return false;
                    }

                    return true;

                case SEND_LOG: {
                    // Sends the log file's text as an email request. name becomes the user, extra
                    // the description, id the id, and the file contents the body.
                    Log.d(TAG, "Processing : " + getFile().getName());

                    // Read Log contents
                    StringBuffer buffer = new StringBuffer();
                    RandomAccessFile randomFile = null;
                    try {
                        // RandomAccessFile.readLine turns each byte into one char, so multi-byte
                        // text is not decoded. Every line, including the last, gets a trailing
                        // newline, so CRLF endings come out as LF.
                        randomFile = new RandomAccessFile(sourceFile, "r");
                        String currentLine;
                        while ((currentLine = randomFile.readLine()) != null) {
                            buffer.append(currentLine).append("\n");
                        }
                    } finally {
                        // Close errors are ignored, so they neither hide a read error nor fail a
                        // read that finished.
                        try {
                            if (randomFile != null) {
                                randomFile.close();
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                    collectErrors(errors);
                    String body = buffer.toString();

                    // Log Email building
                    SendEmailBuilder emailBuilder = SendEmail.DEFAULT_INSTANCE.createBuilder();
                    String user = name;
                    String description = extra;
                    if (user != null) {
                        // Each field that is set also sets its presence bit (1 user, 2 id, 4
                        // description, 8 body), and null fields stay unset. body comes from
                        // toString and is never null, so bit 8 is always set.
                        emailBuilder.bitField0_ |= 1;
                        emailBuilder.user = user;
                        emailBuilder.onChanged();
                    }
                    if (id != null) {
                        emailBuilder.bitField0_ |= 2;
                        emailBuilder.id = id;
                        emailBuilder.onChanged();
                    }
                    if (description != null) {
                        emailBuilder.bitField0_ |= 4;
                        emailBuilder.description = description;
                        emailBuilder.onChanged();
                    }
                    if (body != null) {
                        emailBuilder.bitField0_ |= 8;
                        emailBuilder.body = body;
                        emailBuilder.onChanged();
                    }
                    ConnectionRequestBuilder requestBuilder = ConnectionRequest.DEFAULT_INSTANCE.createBuilder();

                    // The email goes into sendEmail with presence bit 0x20. The request is then
                    // sent in a CONNECTION envelope and the code waits for an ACK.
                    requestBuilder.setType(ConnectionRequestType.SEND_EMAIL);

                    requestBuilder.sendEmail = emailBuilder.build();
                    requestBuilder.onChanged();
                    requestBuilder.bitField0_ |= 0x20;

                    connection.request(RequestKind.CONNECTION).setConnection(requestBuilder);
                    connection.sendAndReceive(ResponseType.ACK);

                    // status is assigned only after the ACK arrives; an exception from
                    // sendAndReceive skips this line.
                    status = 4;
                    break;
                }
                case UPDATE_GPS_STATS: {

                    FileReader fileReader;
                    BufferedReader bufferReader;
                    VehicleContext context;

                    // With no connection or no context the branch does nothing, and the job still
                    // returns true.
                    if (connection != null) {
                        context = connection.getContext();
                        if (context != null) {
                            AccessConnection trackingConnection = connection.getContext().connection;
                            trackingConnection.clear();

                            // Asks the server for all GPS stats, with presence bit 0x80 marking
                            // the gpsStats field. The response and its GpsStats part are both
                            // verified before use.
                            TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
                            request.setType(TrackingRequestType.GET_GPS_STATS);
                            request.gpsStats = GpsStatsRequest.DEFAULT_INSTANCE.createBuilder().build();
                            request.onChanged();
                            request.bitField0_ |= 0x80;

                            trackingConnection.request(RequestKind.TRACKING).setTracking(request);
                            TrackingResponse response = trackingConnection.sendAndReceive(ResponseType.TRACKING).getTracking();
                            AccessConnection.verify(response);
                            GpsStatsResponse statsResponse = response.getGpsStats();
                            AccessConnection.verify(statsResponse);

                            // Every returned stat is converted to a model GpsStat before the
                            // search for this job's tracker.
                            int count = statsResponse.stats.size();
                            List statList = new ArrayList(count);
                            for (int m = 0; m < count; ++m) {
                                statList.add(ContextProvider.toGpsStat(statsResponse.stats.get(m)));
                            }

                            // Finds the first stat whose trackerId equals the job's id. gps_stat
                            // is reset to null on each pass, so it stays null when the list runs
                            // out without a match.
                            Iterator<GpsStat> iterator = statList.iterator();
                            GpsStat gps_stat;
                            do {
                                gps_stat = null;
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                gps_stat = iterator.next();
                            } while (!gps_stat.trackerId.equals(id));

                            if (gps_stat != null) {

                                // Input file layout, one value per line: latitude, longitude,
                                // elevation, service value, three more numbers, two optional
                                // booleans, then label, status text and detail. A missing or
                                // non-numeric line among the first seven throws out of execute.
                                fileReader = new FileReader(sourceFile);
                                bufferReader = new BufferedReader(fileReader);

                                gps_stat.latitude = Double.parseDouble(bufferReader.readLine());
                                gps_stat.longitude = Double.parseDouble(bufferReader.readLine());
                                gps_stat.elevation = Double.parseDouble(bufferReader.readLine());
                                gps_stat.vehicleName = name;

                                double serviceValue = Double.parseDouble(bufferReader.readLine());

                                // Non-finite values are stored and uploaded as -Double.MAX_VALUE
                                gps_stat.service = !Double.isInfinite(serviceValue) && !Double.isNaN(serviceValue)
                                        ? serviceValue : -Double.MAX_VALUE;
                                // These three numbers are uploaded as parsed, with no finite
                                // check.
                                double bl1 = Double.parseDouble(bufferReader.readLine());
                                double bl2 = Double.parseDouble(bufferReader.readLine());
                                double bl3 = Double.parseDouble(bufferReader.readLine());

                                // An empty or missing line leaves the value null, so nothing is
                                // sent for it. Any other text gives true only when it equals
                                // "true", ignoring case.
                                Boolean gpsSource = null;
                                String gpsSourceString = bufferReader.readLine();
                                if (gpsSourceString != null && gpsSourceString.length() > 0) {
                                    gpsSource = Boolean.parseBoolean(gpsSourceString);
                                }
                                Boolean usingGpsButNotDGPS = null;
                                String usingGpsButNotDGPSString = bufferReader.readLine();
                                if (usingGpsButNotDGPSString != null && usingGpsButNotDGPSString.length() > 0) {
                                    usingGpsButNotDGPS = Boolean.parseBoolean(usingGpsButNotDGPSString);
                                }
                                // Missing trailing lines give a null label, status or detail
                                // instead of an error.
                                String label = bufferReader.readLine();
                                String statusText = bufferReader.readLine();
                                String detail = bufferReader.readLine();
                                bufferReader.close();

                                // All values share one timestamp and the tracker id. The third
                                // argument is the value's index: 0 service, 1 to 3 the three
                                // numbers, 4 GPS source, 5 the GPS-without-DGPS flag.
                                long timestamp = System.currentTimeMillis();
                                List values = new ArrayList();
                                // A reading exactly equal to Double.MIN_VALUE is left out. The
                                // service test uses the raw parsed value, while the value stored
                                // is the clamped one, so an infinite or NaN service is uploaded as
                                // -Double.MAX_VALUE.
                                if (serviceValue != Double.MIN_VALUE) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 0, gps_stat.service));
                                }
                                if (bl1 != Double.MIN_VALUE) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 1, bl1));
                                }
                                if (bl2 != Double.MIN_VALUE) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 2, bl2));
                                }
                                if (bl3 != Double.MIN_VALUE) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 3, bl3));
                                }
                                if ((gpsSource != null)) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 4, gpsSource));
                                }
                                if ((usingGpsButNotDGPS != null)) {
                                    values.add(new GpsStatValue(gps_stat.trackerId, timestamp, 5, usingGpsButNotDGPS));
                                }
                                gps_stat.label = label;
                                gps_stat.status = statusText;
                                gps_stat.detail = detail;
                                try {
                                    // A failed save is logged and turned into a false result.
                                    // Parse errors above are not caught here.
                                    context.updateGpsStat(gps_stat, values);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error trying to update GpsStats", e);
                                    return false;
                                }
                            } else {
                                // A tracker with no matching server stat is only logged, and the
                                // job still succeeds.
                                Log.w(TAG, "Can't find GpsStat for " + id + " skipping GpsStat update");
                            }
                        }
                    }
                    break;
                }
                case REALLOCATE_JOBS:
                {
                    // This type does no work and always reports false.
                    return false;
                }
                // Links the tracker in id to the vehicle named in name, or clears its link when
                // name is empty. extra holds the type label for any vehicle created here.
                case SET_VEHICLE_ASSOCIATION: {
                    VehicleContext context = null;
                    if (connection.connected) {
                        context = new VehicleContext(connection);
                    }

                    if (context != null) {
                        String name1;
                        int type;

                        name1 = extra;
                        // An empty extra gives type 1; any other value is parsed as a type label.
                        type = name1.equals("") ? 1 : UrlBuilder.parseVehicleType(name1);
                        name1 = name;

                        // Associations older than the one stored on the server are skipped
                        long idTimeStamp = jobTime / 1000L;

                        // jobTime is divided by 1000 before it is compared with vehicle.updated;
                        // for example, 1,700,000,000,500 becomes 1,700,000,000. The first vehicle
                        // that already holds this tracker decides whether the job is stale.
                        List vehicles = context.getVehicles();
                        Iterator<Vehicle> iterator = vehicles.iterator();
                        Vehicle vehicle = null;
                        while (iterator.hasNext()) {
                            Vehicle candidate = iterator.next();
                            if (candidate.trackerId.equals(id)) {
                                vehicle = candidate;
                                break;
                            }
                        }

                        // Skips only when the server copy is strictly newer. With equal times
                        // neither later loop matches, since both need updated below the job time.
                        // So nothing is cleared, or a new vehicle is created under name.
                        if (vehicle != null && vehicle.updated > idTimeStamp) {
                            Log.i(TAG, "Server association to " + vehicle.name + "/" + vehicle.id + " overrides set assoc. SKIPPED");
                        } else if (name1.equals("")) {
                            // Clearing: the first vehicle that holds the tracker and is older than
                            // the job gets an empty trackerId. If none qualifies, vehicle is left
                            // as the last one scanned but is not saved.
                            boolean success = false;
                            vehicle = null;
                            iterator = vehicles.iterator();
                            while (iterator.hasNext()) {
                                vehicle = iterator.next();
                                if (vehicle.trackerId.equals(id) && vehicle.updated < idTimeStamp) {
                                    success = true;
                                    break;
                                }
                            }
                            if (success) {
                                Log.i(TAG, "Clearing association, as directed");
                                vehicle.trackerId = "";
                                context.saveVehicle(vehicle);
                            }
                        } else {
                            // Setting: reuses the first vehicle whose name matches, ignoring case,
                            // and that is older than the job, or else creates one with the parsed
                            // type. Either way it gets this tracker and is saved.
                            boolean success = false;
                            vehicle = null;
                            iterator = vehicles.iterator();
                            while (iterator.hasNext()) {
                                vehicle = iterator.next();
                                if (vehicle.name.equalsIgnoreCase(name1) && vehicle.updated < idTimeStamp) {
                                    success = true;
                                    break;
                                }
                            }
                            if (!success) {
                                // Vehicle not found, create
                                Log.i(TAG, "Create new vehicle: " + name1);

                                vehicle = context.createVehicle(name1);
                                vehicle.type = type;
                                success = true;
                            }
                            if (success) {
                                Log.i(TAG, "Set assoc: " + name1 + " -> " + id);
                                vehicle.trackerId = id;
                                context.saveVehicle(vehicle);
                            }
                        }
                    }

                    return true;
                }

                case ASSOCIATE_TRACKER_VEHICLE_PROJECT:
                    if (connection != null) {
                        // extra must parse as an integer project id; if it does not,
                        // NumberFormatException leaves execute through the outer catch.
                        int project = Integer.parseInt(extra);
                        VehicleContext vehicleCtx = null;
                        if (connection.connected) {
                            vehicleCtx = new VehicleContext(connection);
                        }
                        if (vehicleCtx != null) {
                            // One pass removes the tracker from every vehicle that holds it (state
                            // 2) and gives it to every vehicle named name (state 1). The order
                            // matters when one vehicle matches both: it is cleared, then given the
                            // tracker again, so it ends in state 1 with the tracker and is saved
                            // twice.
                            Iterator<Vehicle> iter = vehicleCtx.getVehicles().iterator();
                            while (iter.hasNext()) {
                                Vehicle v = iter.next();
                                if (v.trackerId.equalsIgnoreCase(id)) {
                                    v.trackerId = "";
                                    v.state = 2;
                                    vehicleCtx.saveVehicle(v);
                                }
                                if (v.name.equalsIgnoreCase(name)) {
                                    v.state = 1;
                                    v.trackerId = id;
                                    vehicleCtx.saveVehicle(v);
                                }
                            }

                            // The server is then told of the change. A tracker request of type 4
                            // carries the tracker id and project, with presence bits 1 and 2
                            // inside the association and 0x10 on the request.
                            connection.clear();
                            TrackerRequestBuilder trackerRequest = TrackerRequest.DEFAULT_INSTANCE.createBuilder();
                            trackerRequest.bitField0_ |= 1;
                            trackerRequest.type = 4;
                            trackerRequest.onChanged();

                            TrackerAssociationBuilder association = TrackerAssociation.DEFAULT_INSTANCE.createBuilder();
                            // a tracker id is required here
                            id.getClass();
                            association.bitField0_ |= 1;
                            association.trackerId = id;
                            association.onChanged();
                            association.bitField0_ |= 2;
                            association.projectId = project;
                            association.onChanged();

                            trackerRequest.association = association.build();
                            trackerRequest.onChanged();
                            trackerRequest.bitField0_ |= 0x10;

                            // The tracker request is placed straight into the envelope with
                            // presence bit 0x2000. Send and receive are separate calls, and the
                            // ACK must arrive before the log line.
                            RequestEnvelope builder = connection.request(RequestKind.TRACKER);
                            builder.tracker = trackerRequest.build();
                            builder.onChanged();
                            builder.bitField0_ |= 0x2000;

                            connection.send();
                            connection.receive(ResponseType.ACK);

                            Log.i(TAG, "Associate Tracker/Vehicle/Project: " + id + " / " + name + " / " + project);
                        }
                    }
                    // Also returns true when the connection is null or not connected, with no
                    // vehicle changed.
                    return true;

                default: {
                    // Statistics upload, taken for UPLOAD_STATISTICS and for every code without a
                    // case. id is read as a flag: only "true", ignoring case, selects a total
                    // upload, and anything else, null included, selects a summary.
                    ConnectionContext context = connection.getContext();

                    boolean isTotal = Boolean.parseBoolean(id);

                    Log.d(TAG, "Upload statistics job " + (isTotal ? "total" : "summary"));

                    TrackStats stats = new TrackStats();

                    // Reads the whole file into a buffer sized by its length and decodes it as
                    // US-ASCII JSON. Every key below must be present with a fitting type, or
                    // JSONObject throws.
                    FileInputStream fis = new FileInputStream(sourceFile);
                    byte[] buffer = new byte[(int) sourceFile.length()];
                    fis.read(buffer);
                    fis.close();

                    JSONObject json = new JSONObject(new String(buffer, StandardCharsets.US_ASCII));

                    stats.handle = json.getInt("handle");
                    stats.trackHandle = json.getInt("track.handle");
                    stats.movingSeconds = json.getLong("moving.seconds");
                    stats.startSeconds = json.getLong("start.seconds");
                    stats.endSeconds = json.getLong("end.seconds");
                    stats.lastCycleTime = json.getLong("last.cycle.time");
                    stats.averageCycleTime = json.getLong("average.cycle.time");
                    stats.cycleCount = json.getInt("cycle.count");
                    stats.isMetric = json.getBoolean("is.metric");
                    stats.amount = json.getDouble("amount");
                    stats.averageSpeed = json.getDouble("average.speed");

                    // A positive track.handle names the track directly. Zero or a negative value
                    // means the newest track found by the device's external id is used instead.
                    if (stats.trackHandle > 0) {
                        ConnectionContext trackContext = connection.getContext();
                        Track track = null;
                        int handle = stats.trackHandle;
                        AccessConnection trackingConnection = trackContext.connection;

                        trackingConnection.clear();
                        // GET_TRACK by handle, with presence bit 0x200 for the handle field.
                        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
                        request.setType(TrackingRequestType.GET_TRACK);
                        request.bitField0_ |= 0x200;
                        request.handle = handle;
                        request.onChanged();

                        trackingConnection.request(RequestKind.TRACKING).setTracking(request);
                        TrackingResponse response = trackingConnection.sendAndReceive(ResponseType.TRACKING).getTracking();
                        AccessConnection.verify(response);
                        TrackList trackList = response.getTrackList();
                        AccessConnection.verify(trackList);

                        // No track: warn and return true without uploading. Two or more tracks:
                        // throw StorageException with code 1010. With exactly one, the track is
                        // converted, but only its presence matters, and stats keeps the handle
                        // read from the file.
                        if (trackList.tracks.size() != 0) {
                            if (trackList.tracks.size() != 1) {
                                throw new StorageException(w1_2.g("Too many tracks for handle: ", handle), 1010);
                            }
                            track = ContextProvider.toTrack(trackList.tracks.get(0));
                        }

                        if (track == null) {
                            Log.w(TAG, "Can't find track for handle, no stats uploaded <" + stats.trackHandle + ">");
                            return true;
                        }
                    } else {
                        ConnectionContext trackContext = connection.getContext();

                        // When getExternalId returns null, the externalId field and its presence
                        // bit stay unset in the query.
                        String external_id = DeviceInfo.getExternalId();
                        List tracks = null;
                        int received = 0;
                        int total = 0;

                        AccessConnection trackingConnection = trackContext.connection;
                        trackingConnection.clear();

                        TracksQueryBuilder query = TracksQuery.DEFAULT_INSTANCE.createBuilder();

                        if (external_id != null) {
                            query.bitField0_ |= 1;
                            query.externalId = external_id;
                            query.onChanged();
                        }

                        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
                        request.setType(TrackingRequestType.GET_TRACKS);
                        request.tracksQuery = query.build();
                        request.onChanged();
                        request.bitField0_ |= 8;

                        trackingConnection.request(RequestKind.TRACKING).setTracking(request);

                        // Sent once. Responses are then read until the running count of received
                        // tracks reaches the total taken from the first page.
                        trackingConnection.send();

                        // Tracks may arrive over several responses
                        do {
                            TrackingResponse response = trackingConnection.receive(ResponseType.TRACKING).getTracking();
                            AccessConnection.verify(response);
                            TrackList page = response.getTrackList();
                            AccessConnection.verify(page);
                            // The first page sets total and the list's starting capacity. Example:
                            // total 25 in pages of 10, 10 and 5 ends after the third receive with
                            // received at 25. Total 0 ends after one receive with an empty list.
                            if (tracks == null) {
                                total = page.total;
                                tracks = new ArrayList(total);
                            }

                            int count = page.count;
                            for (int i = 0; i < count; ++i) {
                                tracks.add(ContextProvider.toTrack(page.tracks.get(i)));
                                // Each track that carries a status is passed to checkStatus after
                                // it has been added to the list.
                                if (page.tracks.get(i).hasStatus()) {
                                    TrackingHelper.checkStatus(page.tracks.get(i).getStatus());
                                }
                            }
                            received += count;
                        } while (received < total);

                        // Keeps the track with the greatest time. On a tie the earlier one in the
                        // list stays, because the test is strictly greater.
                        Track latest = null;
                        for (Object item : tracks) {
                            Track candidate = (Track) item;
                            long timestamp = candidate.time;
                            if ((latest == null) || (timestamp > latest.time)) {
                                latest = candidate;
                            }
                        }

                        if (latest != null) {
                            // The chosen handle is written into stats, so the upload below refers
                            // to it.
                            stats.trackHandle = latest.handle;
                        } else {
                            Log.w(TAG, "Can't find track for period, no stats uploaded <" + stats.startSeconds + "," + stats.endSeconds + ">");
                            return true;
                        }
                    }

                    // A total upload sends SET_TOTAL_TRACK_STATS with the handle (bit 0x200) and
                    // the encoded stats (bit 0x100). A summary upload sends UPDATE_TRACK_STATS
                    // with only the encoded stats, which carry the track handle. In both, only the
                    // first entry of a returned status list is checked.
                    if (isTotal) {
                        int handle = stats.trackHandle;
                        AccessConnection trackingConnection = context.connection;
                        trackingConnection.clear();
                        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
                        request.setType(TrackingRequestType.SET_TOTAL_TRACK_STATS);
                        request.bitField0_ |= 0x200;
                        request.handle = handle;
                        request.onChanged();
                        request.stats = TrackingHelper.encodeStats(stats);
                        request.onChanged();
                        request.bitField0_ |= 0x100;

                        trackingConnection.request(RequestKind.TRACKING).setTracking(request);
                        TrackingResponse response = trackingConnection.sendAndReceive(ResponseType.TRACKING).getTracking();
                        AccessConnection.verify(response);
                        if (response.hasStatusList()) {
                            TrackingHelper.checkStatus(response.getStatusList().values.get(0));
                        }
                    } else {
                        AccessConnection trackingConnection = context.connection;
                        trackingConnection.clear();
                        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
                        request.setType(TrackingRequestType.UPDATE_TRACK_STATS);
                        request.stats = TrackingHelper.encodeStats(stats);
                        request.onChanged();
                        request.bitField0_ |= 0x100;

                        trackingConnection.request(RequestKind.TRACKING).setTracking(request);
                        TrackingResponse response = trackingConnection.sendAndReceive(ResponseType.TRACKING).getTracking();
                        AccessConnection.verify(response);
                        if (response.hasStatusList()) {
                            TrackingHelper.checkStatus(response.getStatusList().values.get(0));
                        }
                    }

                    return true;
                }
            }


            // Reached by the branches that break: SEND_LOG, and UPDATE_GPS_STATS when its save
            // succeeds or is skipped.
            return true;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword is there only because the compiler
            // needs a thrown value here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives a readable label for the types it lists, formatting jobTime with
     * DateFormat.getInstance, the default locale's short date and time style. All other types use
     * DeferredJob's text.
     */
    @Override
    public String describe() {
        DateFormat format = DateFormat.getInstance();
        switch (jobType) {
            case UPDATE_GPS_STATS:
                return "GPS Statistics: " + format.format(new Date(jobTime));
            case ASSOCIATE_TRACKER_VEHICLE_PROJECT:
                return "Set Tracker/Vehicle/Project Association: " + id + " / " + name + " / " + extra;
            case CREATE_VEHICLE:
                return "Create Vehicle: " + id + " / " + name;
            case UPLOAD_STATISTICS:
                return "Track statistics " + (Boolean.parseBoolean(id) ? "(total) : " : "(summary) : ") + format.format(new Date(jobTime));
            default:
                return super.describe();
        }
    }

    /**
     * Does nothing for the four listed types. SEND_LOG, REALLOCATE_JOBS, SET_VEHICLE_ASSOCIATION
     * and any unknown code run DeferredJob's cancel.
     */
    @Override
    public void cancel() {
        switch (jobType) {
            case UPDATE_GPS_STATS:
            case ASSOCIATE_TRACKER_VEHICLE_PROJECT:
            case CREATE_VEHICLE:
            case UPLOAD_STATISTICS:
                break;
            default:
                super.cancel();
                break;
        }
    }

    /**
     * The six listed types are never retried. Only REALLOCATE_JOBS and codes without a constant
     * defer to DeferredJob.
     */
    @Override
    public boolean isRetryable() {
        switch (jobType) {
            case SEND_LOG:
            case UPDATE_GPS_STATS:
            case SET_VEHICLE_ASSOCIATION:
            case ASSOCIATE_TRACKER_VEHICLE_PROJECT:
            case CREATE_VEHICLE:
            case UPLOAD_STATISTICS:
                return false;
            default:
                return super.isRetryable();
        }
    }

    private void hold() {
    }

    private void release() {
    }

    private void prepare() {
    }

    private void cleanup() {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the original
        // throwable is thrown as it is.
        throw (T) thrown;
    }
}
