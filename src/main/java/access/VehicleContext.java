/*
 * Wraps the tracking requests of one Access session: listing vehicles, saving one, and updating
 * GPS statistics. Each public method fills a tracking request builder and passes it to call. call
 * sets the request type, installs the builder as the connection's pending request, sends it and
 * insists on a TRACKING answer that carries a tracking part.
 */
package access;

import com.dratalia.net.storage.errors.StorageException;

import java.util.List;

import model.GpsStat;
import model.Vehicle;
import proto.ResponseType;
import proto.RequestKind;
import proto.TrackingRequest;
import proto.TrackingRequestBuilder;
import proto.TrackingRequestType;
import proto.TrackingResponse;
import convert.ContextProvider;

/** The server's vehicles and GPS statistics. */
public final class VehicleContext extends ConnectionContext {

    public VehicleContext(AccessConnection connection) {
        super(connection);
    }

    public List<Vehicle> getVehicles() throws StorageException {
        TrackingResponse response = call(TrackingRequestType.GET_VEHICLES, null);
        // An answer without a vehicle list fails with 1005 rather than returning null.
        AccessConnection.verify(response.vehicles);
        return response.vehicles;
    }

    /** A new vehicle of unknown type (1), stored on the server by saveVehicle. */
    public Vehicle createVehicle(String name) {
        Vehicle vehicle = new Vehicle();
        vehicle.name = name;
        vehicle.type = 1;
        // Nothing is sent here; the vehicle exists only locally until saveVehicle is called.
        vehicle.trackerId = "";
        return vehicle;
    }

    /** Stores the vehicle; a new one (id 0) gets its id, and both their update time, from the server. */
    public void saveVehicle(Vehicle vehicle) throws StorageException {
        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
        request.vehicle = vehicle;
        Vehicle saved = call(TrackingRequestType.SAVE_VEHICLE, request).vehicle;
        AccessConnection.verify(saved);
        // Only id and update time are copied into the caller's object; the rest of saved is
        // dropped.
        vehicle.id = saved.id;
        vehicle.updated = saved.updated;
    }

    public void updateGpsStat(GpsStat stat, List values) throws StorageException {
        TrackingRequestBuilder request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
        request.gpsStat = ContextProvider.toMessage(stat);
        request.values = values;
        call(TrackingRequestType.UPDATE_GPS_STAT, request);
    }

    private TrackingResponse call(TrackingRequestType type, TrackingRequestBuilder request) throws StorageException {
        // Requests without parameters still need a builder to carry the type.
        if (request == null) {
            request = TrackingRequest.DEFAULT_INSTANCE.createBuilder();
        }
        request.setType(type);
        // Drops any request left pending on the shared connection before this one is built.
        connection.clear();
        connection.request(RequestKind.TRACKING).setTracking(request);
        TrackingResponse response = connection.sendAndReceive(ResponseType.TRACKING).getTracking();
        // Guards against a TRACKING answer that has no tracking part.
        AccessConnection.verify(response);
        return response;
    }
}
