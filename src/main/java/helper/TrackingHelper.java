/*
 * Static helpers for tracking messages: stats are converted to their message type, and a status
 * answer becomes an exception when it reports failure.
 */
package helper;

import com.dratalia.net.storage.errors.StorageException;

import convert.ContextProvider;
import model.TrackStats;
import proto.TrackStatsMessage;
import proto.TrackingStatus;

public final class TrackingHelper {

    public static TrackStatsMessage encodeStats(TrackStats stats) {
        return ContextProvider.convert(stats, TrackStatsMessage.class);
    }

    /** Throws the status as a StorageException unless its code is 0 (success). */
    public static void checkStatus(TrackingStatus status) throws StorageException {
        // The status's message and code go into the exception unchanged.
        if (status.code != 0) {
            throw new StorageException(status.message, status.code);
        }
    }
}
