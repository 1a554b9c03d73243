/*
 * Base activity that holds the app-wide parts. onCreate builds settings and the update checker;
 * onPostCreate starts the licence check; onActivityResult either checks again or closes;
 * onNewIntent passes on the installer's request for confirmation; recordUpdateCheck saves the
 * outcome of an update check.
 */
package app.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import app.common.AppSettings;
import app.common.TypedHolder;
import app.license.LicenseStore;
import app.map.UpdateTask;
import app.ui.handler.WeakViewHandler;
import app.update.UpdateChecker;

import com.dratalia.location.LocationManager;

import core.BaseModel;

/**
 * The app's main activity. Once created it asks the licence server; TypedHolder.onLicenseCheckResult
 * then opens the licence screen (request code 4) when no licence covers productCode, or runs the update
 * check and, once per process, initialize().
 */
public abstract class MainActivity extends Activity {
    /**
     * Sent with every licence check.
     */
    public static final String productCode = "smartdirt";
    /**
     * Handed to the UpdateChecker created in onCreate.
     */
    public static final String UPDATE_URL = "https://updates.dratalia.com/smartdirt/version.json";
    public static final int LICENSE_REQUEST = 4;
    /** Set when initialize() has run in this process. */
    public static boolean initialized;

    public AppSettings appSettings;
    public UpdateChecker updateChecker;
    public BaseModel model;
    public LocationManager locationManager;
    /** Set while the model's position waits to be bound to the receiver again (handler 15). */
    public boolean locationPending;
    /**
     * Bound to this activity with the value 15.
     */
    public final WeakViewHandler locationHandler = new WeakViewHandler(this, 15);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        appSettings = new AppSettings(this);
        // Both exist before onPostCreate, so the licence result handler can use them.
        updateChecker = new UpdateChecker(this, UPDATE_URL);
    }

    /** After the subclass's onCreate has set up its screen. */
    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);
        // Runs after the subclass's onCreate, so its screen exists when the result arrives.
        checkLicense();
    }

    public void checkLicense() {
        // The check runs on the calling thread, and TypedHolder hears of the result once it is
        // done.
        LicenseStore.getInstance().check(this, productCode, new TypedHolder(1, this));
    }

    /** Creates the app's parts and sets them going, after the licence check has passed. */
    public abstract void initialize();

    /** The licence screen answers OK once a licence covers the app. */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Other request codes are left to subclasses.
        if (request == LICENSE_REQUEST) {
            if (result == RESULT_OK) {
                // Checks again rather than trusting the screen's answer; a cancelled screen closes
                // the activity.
                checkLicense();
            } else {
                finish();
            }
        }
    }

    /** An update install (UpdateTask) waiting for the user opens the installer's screen. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // UpdateTask's status intent targets this class as single-top, so it arrives here; a
        // missing status reads as 0 and is ignored, and only the pending-action status is handled.
        if (UpdateTask.ACTION_INSTALL_STATUS.equals(intent.getAction()) && intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The installer puts its confirmation screen in EXTRA_INTENT.
            startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
    }

    public FragmentManager getDialogHost() {
        // UpdateTask shows its error dialog through this.
        return getFragmentManager();
    }

    /** Stores when the update check ran and whether its offer was taken. */
    public void recordUpdateCheck(boolean accepted, long time) {
        // apply saves asynchronously; both keys are written in one edit.
        appSettings.preferences.edit().putLong("settings*version*check*time", time)
                .putBoolean("settings*version*accepted", accepted).apply();
    }
}
