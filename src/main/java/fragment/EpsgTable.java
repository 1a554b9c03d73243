/*
 * Reacts to the asset-check step of a flight upload. The session's callback gives the flight,
 * whose owner is the activity, and the check's answer decides whether the activity's GraphQL
 * client creates the asset or the upload stops.
 */
package fragment;

import android.util.Log;
import android.view.View;

import app.account.AuthSession;
import app.callback.ResultCallback;

import com.dratalia.smartdirt.SmartDirtActivity;

/**
 * Listener of a flight upload's steps; session holds the flight's ResultCallback (tag 17). As the
 * asset check's listener it creates the asset when the check answers "false".
 */
public class EpsgTable {
    public final AuthSession session;

    public EpsgTable(AuthSession session) {
        this.session = session;
    }

    /**
     * Only the exact text "false" leads to creation; any other answer, null included, logs and
     * hides the progress view. The flight is passed on so that creation's answer reaches the same
     * callback.
     */
    public void onAssetCheck(String found) {
        ResultCallback flight = (ResultCallback) session.callback;
        SmartDirtActivity activity = (SmartDirtActivity) flight.owner;
        if ("false".equals(found)) {
            activity.graphQL.createAsset(activity.graphQL.pendingQuery, activity.graphQL.lastQuery, flight);
        } else {
            Log.i(SmartDirtActivity.Companion.TAG, "handleFlightData - asset check: " + found + ", not uploaded");
            activity.progressView.setVisibility(View.INVISIBLE);
        }
    }
}
