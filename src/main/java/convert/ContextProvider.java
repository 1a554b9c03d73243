/*
 * Static converters: GPS status goes in both directions through a generic copy by field name, and
 * a track is built by copying two fields directly.
 */
package convert;

import java.util.HashMap;
import java.util.Map;

import model.GpsStat;
import model.Track;
import proto.GpsStatMessage;
import proto.TrackMessage;
import proto.Wire;

/** Converts between Access messages and the app's model, field by field of the same names. */
public final class ContextProvider {

    public static GpsStat toGpsStat(GpsStatMessage message) {
        return convert(message, GpsStat.class);
    }

    public static GpsStatMessage toMessage(GpsStat stat) {
        return convert(stat, GpsStatMessage.class);
    }

    public static Track toTrack(TrackMessage message) {
        Track track = new Track();
        track.handle = message.handle;
        track.time = message.time;
        return track;
    }

    /**
     * Wire.put flattens the source into a map from names to strings with an empty key prefix, and
     * Wire.get builds the result of the given type from that map.
     */
    public static <T> T convert(Object from, Class<T> type) {
        Map<String, String> fields = new HashMap<>();
        Wire.put(from, "", fields);
        return Wire.get(type, fields, "");
    }
}
