/*
 * Holds the current position, the project's coordinate settings and a list of Handlers. listen
 * registers a handler and messages it at once. notifyChanged sends every registered handler an
 * empty message with what 0, in the order the handlers were added.
 */
package core;

import android.os.Handler;

import geometry.AlignResult;
import model.LocationBinder;

import java.util.ArrayList;

/** What the screens show: the current position, how it is bound to the receiver, and who hears of changes. */
public class BaseModel {
    public final LocationBinder locationBinder = new LocationBinder(this);
    /** The project's proj4 coordinate system and datum, and metres per project unit. */
    public String projection = "+proj=longlat";
    public String datum = "WGS84";
    public double units = 1.0;
    public boolean alignmentEnabled;
    /** The last GPS position in project coordinates, set by the location binder. */
    public AlignResult position;
    public final Settings settings = new Settings();
    public final ArrayList<Handler> listeners = new ArrayList<>();

    public static final class Settings {
        public boolean metric;
    }

    /** Adds a listener and sends it a first message at once. */
    public void listen(Handler listener) {
        // Duplicates are kept, so a handler added twice gets two messages per change.
        listeners.add(listener);
        // This first message lets a new listener show the current state without waiting for a
        // change.
        listener.sendEmptyMessage(0);
    }

    public void notifyChanged() {
        for (Handler listener : listeners) {
            listener.sendEmptyMessage(0);
        }
    }
}
