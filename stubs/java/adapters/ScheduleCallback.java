// Stand-in for the sessions library's schedule callback: logs an event that could not be stored.
package adapters;

import android.util.Log;

import app.event.FailureCallback;

public final class ScheduleCallback implements FailureCallback {
    public ScheduleCallback(int tag) {
    }

    @Override
    public void onFailure(Exception error) {
        Log.e("SessionEvents", "Failed to send session event", error);
    }
}
