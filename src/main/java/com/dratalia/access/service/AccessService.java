/*
 * Hosts the DeferredOperationManager in a started, unbound service. onCreate builds the manager
 * over files/deferred, links it back to this service and publishes it as the static instance.
 * Every start command calls connect. The manager reports progress and errors here through
 * TrackingListener, and both are only logged. onUploaderStopped hands the stop to stopHandler.
 */
package com.dratalia.access.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

import app.deferred.DeferredJob;
import app.deferred.DeferredOperationManager;
import app.deferred.TrackingListener;
import app.device.DeviceInfo;
import app.ui.handler.WeakViewHandler;

/**
 * Runs the deferred uploads: creates the DeferredOperationManager on its "deferred" work folder,
 * restarts the uploader on each start, and stops itself when the uploader has nothing left.
 */
public final class AccessService extends Service implements TrackingListener {
    /** Posts the stop from the uploader thread to the main thread; cleared when it runs. */
    public WeakViewHandler stopHandler;
    public DeferredOperationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The device id is read from the system settings each time the service is created, before
        // the manager is built.
        DeviceInfo.externalId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        stopHandler = new WeakViewHandler(this);
        manager = new DeferredOperationManager(this, "Service", new File(getFilesDir(), "deferred"), this);
        manager.accessService = this;
        // This replaces any earlier instance, so the static points at the manager of the most
        // recently created service.
        DeferredOperationManager.instance = manager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        manager.connect();
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is used only through start commands.
        return null;
    }

    /** Called on the uploader thread as it ends. */
    public void onUploaderStopped() {
        // The field is copied into a local so that clearing it between the check and the send
        // cannot lead to a call on null.
        WeakViewHandler handler = stopHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onProgress(DeferredJob job, double progress) {
        // Example: a progress of 42.6 logs as 43%.
        Log.i("AccessService", job.getDescription() + ": " + Math.round(progress) + "%");
    }

    @Override
    public void onError(DeferredJob job, Exception e) {
        Log.w("AccessService", job.getDescription() + " failed: " + e.getMessage());
    }
}
