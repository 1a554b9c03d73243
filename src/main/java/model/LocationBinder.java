/*
 * Listens to receiver fixes and turns each into a model position. bind sets the WGS84-to-project
 * transform, the unit factor and the alignment, and registers the binder once per manager. Each
 * fix is then projected, scaled, optionally aligned, stored on the model and the survey, and
 * announced. bind must run before the first fix, because the transform is made only there.
 */
package model;

import android.location.Location;
import android.location.LocationListener;

import alignment.Alignment;

import com.dratalia.location.LocationManager;

import core.BaseModel;
import geometry.AlignResult;
import geometry.AlignmentTarget;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Turns the receiver's fixes into project coordinates for its model, through the alignment when it is on. */
public class LocationBinder implements LocationListener {
    public final BaseModel model;
    public AlignmentTarget target;
    public LocationManager manager;
    public CoordinateTransform transform;
    public double units = 1.0;
    public boolean aligned;
    /** The last fix in project coordinates before alignment. */
    public AlignResult projected;
    /** The survey's site: it keeps the model's position too, as its current point. */
    public Alignment survey;

    public LocationBinder(BaseModel model) {
        this.model = model;
    }

    public void bind(AlignmentTarget target, LocationManager manager, String projection, String datum, double units,
            boolean aligned) {
        CRSFactory factory = new CRSFactory();
        // The project CRS comes from the projection's proj4 parameters with the datum appended,
        // and a new transform is built on every bind.
        transform = new CoordinateTransformFactory().createTransform(factory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84"),
                factory.createFromParameters("project", projection + " +datum=" + datum));
        this.target = target;
        this.units = units;
        this.aligned = aligned;
        // Binding again to the same manager does not add the binder a second time.
        if (this.manager != manager) {
            // First, so listeners reading the position for a fix (the survey tracker) get that fix's.
            synchronized (manager) {
                manager.listeners.add(0, this);
            }
            this.manager = manager;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // proj4 takes longitude as x and latitude as y.
        ProjCoordinate out = transform.transform(
                new ProjCoordinate(location.getLongitude(), location.getLatitude()), new ProjCoordinate());
        // Dividing converts to project units: with metres out and units 0.3048, 100 m becomes
        // about 328.08. Altitude is divided too.
        projected = new AlignResult(out.x / units, out.y / units, location.getAltitude() / units);
        // Unaligned, the model's position is the same object as projected.
        model.position = aligned && target != null
                ? target.apply(projected.x, projected.y, projected.z) : projected;
        if (survey != null) {
            survey.current = model.position;
        }
        // Notification comes last, so listeners see both the model's and the survey's new
        // position.
        model.notifyChanged();
    }
}
