/*
 * Routes Android messages to one of many screens, views, services and helper objects, holding each
 * target only through a weak reference so that a queued message never keeps it alive. Each
 * constructor stores its target and fixes dispatchId from the target's type; only the MainActivity
 * constructor takes the id from the caller. handleMessage switches on that id, not on the message,
 * fetches the target and does nothing if it has been collected. Most branches copy state that the
 * target already holds (GPS status, shot counts, selections, measured quantities) into widgets, so
 * the sender must update that state before posting. Ids 24 to 27 go to private helpers, and any id
 * without its own case, including 28, reaches the default branch.
 */
package app.ui.handler;

import geometry.Alignment;
import geometry.AlignResult;
import geometry.AlignmentTarget;
import geometry.Endpoint;
import geometry.GpsPoint;
import geometry.Layer;
import geometry.MapPoint;
import geometry.PointSet;
import geometry.Polyline;
import geometry.Selection;
import geometry.SensorSet;
import geometry.ShotBuffer;
import geometry.TrackContainer;

import account.DialogResultListener;
import alignment.ProgressItem;
import alignment.ProgressTracker;
import alignment.ZoomController;
import app.common.AppSettings;
import common.SiteModel;
import config.Globals;
import core.BaseModel;
import app.deferred.DeferredJob;
import device.DevicePickerFragment;
import dialog.FloatEntryDialog;
import app.download.DownloadState;
import jobs.DeferredJobService;
import app.main.MainActivity;
import map.AlignmentTask;
import model.LocationBinder;
import model.Measure;
import model.ProjectModel;
import panel.SidePanel;
import app.survey.SurveyTracker;
import timeentry.AccessServerFragment;
import timeentry.DeferredJobAdapter;
import transform.StationFormat;
import util.Outlines;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalia.access.service.AccessService;
import com.dratalia.location.GPSDataStatus;
import com.dratalia.location.LocationDevice;
import com.dratalia.location.LocationManager;
import com.dratalia.location.ProviderFactory;
import com.dratalia.smartdirt.CreateBenchmarkActivity;
import com.dratalia.smartdirt.ProcessFlightActivity;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SetElevationActivity;
import com.dratalia.smartdirt.SmartDirtActivity;
import com.dratalia.smartdirt.SmartDirtAlignmentActivity;
import com.dratalia.smartdirt.views.CurrentLocInfoView;
import com.dratalia.smartdirt.views.MeasureEditView;
import com.dratalia.smartdirt.views.MeasureInfoView;
import com.dratalia.smartdirt.views.RTKShotInfoView;
import com.dratalia.smartdirt.views.RodHeightView;
import com.dratalia.smartdirt.views.SelectBMInfoView;
import com.dratalia.smartdirt.views.rtkCutFillView;
import com.dratalia.smartsuite.view.PointInfoView;
import com.dratalia.smartsuite.view.PointLineLabelView;
import com.dratalia.smartsuite.view.SurfaceInfoView;
import com.dratalia.view.ProgressInfoView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * Each constructor calls the no-argument Handler constructor, so messages run on the looper of the
 * thread that built the handler, normally the UI thread that owns the target's widgets.
 */
public final class WeakViewHandler extends Handler {
    // Selects the kind of object held in viewRef and how its messages are handled.
    public final int dispatchId;

    /**
     * Raw WeakReference: every branch casts get() to the type its id implies and treats null as a
     * target already collected, returning without side effects. The no-argument constructor never
     * assigns it.
     */
    public WeakReference viewRef;

    /**
     * The typed constructors below all follow one pattern: wrap the argument weakly and record the
     * id whose case casts it back. Ids 16, 17 and 18 are declared last but dispatch like the
     * others.
     */
    public WeakViewHandler(CreateBenchmarkActivity activity) {
        super();
        this.dispatchId = 0;
        this.viewRef = new WeakReference(activity);
    }

    public WeakViewHandler(ProcessFlightActivity activity) {
        super();
        this.dispatchId = 1;
        this.viewRef = new WeakReference(activity);
    }

    public WeakViewHandler(SetElevationActivity activity) {
        super();
        this.dispatchId = 2;
        this.viewRef = new WeakReference(activity);
    }

    public WeakViewHandler(SmartDirtActivity activity) {
        super();
        this.dispatchId = 3;
        this.viewRef = new WeakReference(activity);
    }

    public WeakViewHandler(DownloadState screen) {
        super();
        this.dispatchId = 5;
        this.viewRef = new WeakReference(screen);
    }

    public WeakViewHandler(SurveyTracker tracker) {
        super();
        this.dispatchId = 6;
        this.viewRef = new WeakReference(tracker);
    }

    public WeakViewHandler(CurrentLocInfoView view) {
        super();
        this.dispatchId = 7;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(MeasureEditView view) {
        super();
        this.dispatchId = 8;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(MeasureInfoView view) {
        super();
        this.dispatchId = 9;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(RTKShotInfoView view) {
        super();
        this.dispatchId = 10;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(RodHeightView view) {
        super();
        this.dispatchId = 11;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(SelectBMInfoView view) {
        super();
        this.dispatchId = 12;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(rtkCutFillView view) {
        super();
        this.dispatchId = 13;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(SmartDirtAlignmentActivity activity) {
        super();
        this.dispatchId = 14;
        this.viewRef = new WeakReference(activity);
    }

    /**
     * The caller supplies the id; the switch has MainActivity branches at 15, which rebinds
     * location, and 23, which shows a toast.
     */
    public WeakViewHandler(MainActivity activity, int dispatchId) {
        super();
        this.dispatchId = dispatchId;
        this.viewRef = new WeakReference(activity);
    }

    public WeakViewHandler(DeferredJobService service) {
        super();
        this.dispatchId = 19;
        this.viewRef = new WeakReference(service);
    }

    public WeakViewHandler(ProgressInfoView view) {
        super();
        this.dispatchId = 20;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(SidePanel sidePanel) {
        super();
        this.dispatchId = 21;
        this.viewRef = new WeakReference(sidePanel);
    }

    public WeakViewHandler(AccessService service) {
        super();
        this.dispatchId = 22;
        this.viewRef = new WeakReference(service);
    }

    public WeakViewHandler(DevicePickerFragment picker) {
        super();
        this.dispatchId = 24;
        this.viewRef = new WeakReference(picker);
    }

    public WeakViewHandler(ProgressTracker tracker) {
        super();
        this.dispatchId = 25;
        this.viewRef = new WeakReference(tracker);
    }

    public WeakViewHandler(ZoomController zoom) {
        super();
        this.dispatchId = 26;
        this.viewRef = new WeakReference(zoom);
    }

    public WeakViewHandler(DeferredJobAdapter adapter) {
        super();
        this.dispatchId = 27;
        this.viewRef = new WeakReference(adapter);
    }

    /**
     * No case is labelled 28, so this fragment is handled by the default branch.
     */
    public WeakViewHandler(AccessServerFragment fragment) {
        super();
        this.dispatchId = 28;
        this.viewRef = new WeakReference(fragment);
    }

    public WeakViewHandler(SurfaceInfoView view) {
        super();
        this.dispatchId = 18;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(PointLineLabelView view) {
        super();
        this.dispatchId = 17;
        this.viewRef = new WeakReference(view);
    }

    public WeakViewHandler(PointInfoView view) {
        super();
        this.dispatchId = 16;
        this.viewRef = new WeakReference(view);
    }

    /**
     * Id 4 is the dialog branch, which takes its listener or dialog from message.obj; this
     * constructor sets no target.
     */
    public WeakViewHandler() {
        super();
        this.dispatchId = 4;
    }

    /**
     * Id 24 for the device picker: what 2 lists a discovered device, 1 and 3 report connection
     * progress, 4 shows an error and 5 blanks the status text. After every branch except the early
     * returns in what 2, the connect button is enabled only while the location manager has a
     * current provider.
     */
    private final void handleDeviceDiscovery(Message msg) {
        DevicePickerFragment picker = (DevicePickerFragment) this.viewRef.get();
        if (picker == null) {
            return;
        }
        int what = msg.what;
        // A found device that arrives after the picker has stopped discovering cancels discovery
        // instead of being listed, so late results are not added.
        if (what == 2) {
            if (!picker.discovering) {
                LocationManager.GetInstance().cancelDiscovery();
                return;
            }
            LocationDevice locationDevice = (LocationDevice) msg.obj;
            // The array is copied into a list to test membership and append, and contains uses
            // LocationDevice.equals, so a device reported twice appears only once.
            ArrayList<LocationDevice> listed = new ArrayList<LocationDevice>(Arrays.asList(picker.devices));
            if (!listed.contains(locationDevice)) {
                // The unique name stands in when the device has no display name, and it is used
                // only in the status text.
                String name = locationDevice.getName();
                if (name == null) {
                    name = locationDevice.getUniqueName();
                }
                // Filter 1 lists every device, 2 only devices from the built-in provider (without
                // touching the status text), 3 only devices that mightBeBase; any other filter
                // value lists nothing.
                int filter = picker.deviceFilter;
                if (filter != 1) {
                    if (filter != 2) {
                        if (filter == 3 && locationDevice.mightBeBase()) {
                            listed.add(locationDevice);
                            picker.statusText.setText(String.format(picker.foundFormat, name));
                            // The list is always one entry longer than picker.devices, so toArray
                            // cannot reuse that array and returns a new one that replaces the
                            // field.
                            picker.devices = listed.toArray(picker.devices);
                            picker.refreshDeviceList();
                        }
                    } else if (locationDevice.getProviderName().equals(ProviderFactory.PROVIDER_BUILTIN)) {
                        listed.add(locationDevice);
                        picker.devices = listed.toArray(picker.devices);
                        picker.refreshDeviceList();
                    }
                } else {
                    listed.add(locationDevice);
                    picker.statusText.setText(String.format(picker.foundFormat, name));
                    picker.devices = listed.toArray(picker.devices);
                    picker.refreshDeviceList();
                }
            }
        } else if (what == 1) {
            picker.progressText.setText((String) msg.obj);
            picker.progressBar.setProgress(msg.arg1);
            int remaining = picker.remainingSteps;
            if (remaining == 0 && picker.pendingDevice == null) {
                Intent intent = new Intent();
                intent.putExtra("Do Alignment", 1);
                picker.getActivity().setResult(Activity.RESULT_OK, intent);
                picker.getActivity().finish();
            } else {
                picker.remainingSteps = remaining - 1;
            }
        } else if (what == 3) {
            String text = (String) msg.obj;
            if (text == null) {
                text = "";
            }
            picker.progressText.setText(text);
            picker.progressBar.setProgress(msg.arg1);
        } else if (what == 4) {
            picker.showError((String) msg.obj);
        } else if (what == 5) {
            picker.statusText.setText(" ");
        } else {
            // Unrecognised what values go to Handler.handleMessage, which does nothing by default,
            // but the connect button is still refreshed below.
            super.handleMessage(msg);
        }
        picker.connectButton.setEnabled(picker.locationManager.getCurrentProvider() != null);
    }

    /**
     * Id 25 drives every ProgressInfoView registered with the tracker by posting arg1 codes to
     * each view's own handler, and case 20 applies them: 3 shows spinner and label, 1 sets text
     * with the spinner, 4 hides both.
     */
    private final void handleProgressUpdate(Message msg) {
        ProgressTracker tracker = (ProgressTracker) this.viewRef.get();
        if (tracker == null) {
            return;
        }
        // The tracker's shared lock keeps current, queue and views consistent with threads that
        // change them under the same lock while these messages are built.
        synchronized (ProgressTracker.LOCK) {
            ProgressItem item = (ProgressItem) msg.obj;
            // A null item signals that a task ended: if nothing is current and the queue is empty
            // every view is hidden, and if an item is still current showNext is called. No current
            // item with a non-empty queue changes nothing.
            if (item == null) {
                if (tracker.current == null) {
                    if (tracker.queue.size() == 0) {
                        for (ProgressInfoView progressInfoView : tracker.views) {
                            Message hide = new Message();
                            hide.arg1 = 4;
                            progressInfoView.handler.sendMessage(hide);
                        }
                    }
                } else {
                    tracker.showNext();
                }
            } else {
                // For a new item each view gets a show message and then a text message; both go to
                // the same handler, so they are applied in that order.
                for (ProgressInfoView progressInfoView : tracker.views) {
                    Message show = new Message();
                    show.arg1 = 3;
                    progressInfoView.handler.sendMessage(show);
                    String text = item.message;
                    Message label = new Message();
                    label.arg1 = 1;
                    label.obj = text;
                    progressInfoView.handler.sendMessage(label);
                }
            }
        }
    }

    /**
     * Id 26: what 2 refreshes the controls, 4 shows them, 5 starts a fade-out and 6 dismisses
     * them; other values are ignored.
     */
    private final void handleZoomControls(Message msg) {
        ZoomController zoom = (ZoomController) this.viewRef.get();
        if (zoom == null) {
            return;
        }
        int what = msg.what;
        if (what == 2) {
            zoom.updateControls();
            return;
        }
        if (what != 4) {
            if (what == 5) {
                (zoom.fadeAnimation = new AlphaAnimation(1.0f, 0.0f)).setDuration(500L);
                zoom.fadeAnimation.setAnimationListener(zoom);
                zoom.zoomInButton.setAnimation(zoom.fadeAnimation);
                zoom.zoomOutButton.setAnimation(zoom.fadeAnimation);
                zoom.zoomLabel.setAnimation(zoom.fadeAnimation);
                // Extra buttons fade only when buttonVisible maps them to true; a missing or false
                // entry gets no animation.
                Iterator iterator = zoom.extraButtons.iterator();
                while (iterator.hasNext()) {
                    View button = (ImageButton) iterator.next();
                    Boolean shown = zoom.buttonVisible.get(button);
                    if (shown != null && shown) {
                        button.setAnimation(zoom.fadeAnimation);
                    }
                }
                // Invalidating the container redraws it, which starts the animations just
                // attached.
                zoom.container.invalidate();
                return;
            }
            if (what == 6) {
                zoom.dismiss();
            }
            return;
        }
        // A show request is ignored while the controller is disabled, and refused with an error
        // log while the owner view has no window token, because the controls can only appear in an
        // attached window.
        if (!zoom.enabled) {
            return;
        }
        if (zoom.ownerView.getWindowToken() == null) {
            Log.e("y1.j", "Cannot make the zoom controller visible if the owner view is not attached to a window.");
            return;
        }
        zoom.setVisible(true);
    }

    /**
     * Id 27 merges the DeferredJob in msg.obj into the adapter and then applies the adapter's
     * filter to the job's status before notifying the list.
     */
    private final void updateListAdapter(Message msg) {
        DeferredJobAdapter adapter = (DeferredJobAdapter) this.viewRef.get();
        if (adapter == null) {
            return;
        }
        DeferredJob deferredJob = (DeferredJob) msg.obj;
        int state = deferredJob.status;
        int position = adapter.getPosition(deferredJob);
        // A job not yet listed goes to the top. If getPosition finds an entry that is a different
        // object, that entry is swapped for this instance at the same index, so later identity
        // checks see the new job.
        if (position < 0) {
            adapter.insert(deferredJob, 0);
        } else {
            DeferredJob existing = adapter.getItem(position);
            if (existing != deferredJob) {
                adapter.remove(existing);
                adapter.insert(deferredJob, position);
            }
        }
        int filter = adapter.filter;
        // Status 4 is removed under filter 1 and kept under filter 2, inserted at the top if no
        // entry is this same object. Status 3 is removed only under filter 2, and status 6 is
        // removed under every filter.
        if (state == 4) {
            if (filter == 1) {
                adapter.remove(deferredJob);
            } else if (filter == 2) {
                // The scan compares by identity, not equals, so only this exact instance counts as
                // present.
                int count = adapter.getCount();
                int index = 0;
                while (true) {
                    if (index >= count) {
                        adapter.insert(deferredJob, 0);
                        break;
                    }
                    if (deferredJob == adapter.getItem(index)) {
                        break;
                    }
                    index++;
                }
            }
        } else if (state == 3 && filter == 2) {
            adapter.remove(deferredJob);
        } else if (state == 6) {
            adapter.remove(deferredJob);
        }
        // Called on every path, including removals, so the list view always redraws from the
        // adapter's current contents.
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatch is by the id fixed at construction; within a case, what, arg1, obj or the data
     * bundle are read as that case defines. Each case fetches its target and returns silently if
     * it is gone.
     */
    @Override
    public final void handleMessage(Message message) {
        switch (this.dispatchId) {
            // Benchmark screen: a change in GPS status is handled first and alone, enabling the
            // shoot button only for a FIXED status; the bundle's "msg code" is read only when the
            // status matches the one already shown.
            case 0: {
                CreateBenchmarkActivity activity = (CreateBenchmarkActivity) this.viewRef.get();
                if (activity != null) {
                    GPSDataStatus status = activity.gpsStatus;
                    if (status != activity.shownGpsStatus) {
                        activity.shownGpsStatus = status;
                        boolean fixed = status == GPSDataStatus.FIXED;
                        // While buttonLocked is set the shoot button keeps its current state,
                        // whatever the fix.
                        if (!activity.buttonLocked) {
                            activity.shootButton.setEnabled(fixed);
                        }
                    } else {
                        int code = message.getData().getInt("msg code");
                        // Code 1 reports progress: a missing "shotCount" reads as -1, and any
                        // value of 0 or less leaves the dialog as it is.
                        if (code == 1) {
                            int shotCount = message.getData().getInt("shotCount", -1);
                            if (shotCount > 0) {
                                activity.progressDialog.setProgress(shotCount);
                            }
                        } else if (code == 2) {
                            activity.progressDialog.hide();
                            activity.progressDialog.dismiss();
                            activity.onShotsComplete();
                            activity.shotInProgress = false;
                        }
                    }
                }
                return;
            }
            case 1: {
                if (this.viewRef.get() != null
                        && message.getData().getInt("msg code") == 2) {
                    throw null;
                }
                return;
            }
            // Elevation screen: unlike case 0, the status check runs only for msg code 0, and a
            // message with no "msg code" also reads 0; codes 1 and 2 are handled whatever the GPS
            // status.
            case 2: {
                SetElevationActivity activity = (SetElevationActivity) this.viewRef.get();
                if (activity != null) {
                    int code = message.getData().getInt("msg code");
                    if (code == 0) {
                        GPSDataStatus status = activity.gpsStatus;
                        if (status != activity.shownGpsStatus) {
                            activity.shownGpsStatus = status;
                            boolean fixed = status == GPSDataStatus.FIXED;
                            if (!activity.buttonLocked) {
                                activity.shootButton.setEnabled(fixed);
                            }
                        }
                    } else if (code == 1) {
                        int shotCount = message.getData().getInt("shotCount", -1);
                        if (shotCount > 0) {
                            activity.progressDialog.setProgress(shotCount);
                        }
                    } else if (code == 2) {
                        activity.progressDialog.hide();
                        activity.progressDialog.dismiss();
                        // The averaged point's elevation is written into elevationText before
                        // onShotsComplete runs, using the screen's elevationFormat.
                        activity.elevationText.setText(String.format(activity.elevationFormat,
                                Double.valueOf(activity.averagedPoint.z)));
                        activity.onShotsComplete();
                        activity.shotInProgress = false;
                    }
                }
                return;
            }
            // Only what 30 acts: it opens a FloatEntryDialog whose prompt names the entry mode,
            // with index 0 rod height, 1 custom grade and 2 elevation offset, as returned by
            // Outlines.ordinalOf; any other index shows no dialog.
            case 3: {
                SmartDirtActivity activity = (SmartDirtActivity) this.viewRef.get();
                if (activity != null && message.what == 30) {
                    String title = activity.getResources().getString(R.string.float_entry_title);
                    String topFormat = activity.getResources().getString(R.string.float_entry_prompt);
                    int mode = Outlines.ordinalOf(activity.entryMode);
                    String modeName;
                    if (mode == 0) {
                        modeName = activity.getResources().getString(R.string.entry_rod_height);
                    } else if (mode == 1) {
                        modeName = activity.getResources().getString(R.string.entry_custom_grade);
                    } else if (mode == 2) {
                        modeName = activity.getResources().getString(R.string.entry_elevation_offset);
                    } else {
                        return;
                    }
                    String topText = String.format(topFormat, modeName);
                    // The unit label defaults to feet and switches to metres when the project
                    // settings are metric.
                    String rightText = activity.getResources().getString(R.string.unit_feet);
                    if (activity.project.settings.metric) {
                        rightText = activity.getResources().getString(R.string.unit_metres);
                    }
                    String okText = activity.getResources().getString(R.string.float_entry_ok);
                    FloatEntryDialog dialog = new FloatEntryDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dratalia.dialog.title", title);
                    bundle.putString("com.dratalia.dialog.toptext", topText);
                    if (rightText != null) {
                        bundle.putString("com.dratalia.dialog.righttext", rightText);
                    }
                    if (okText != null) {
                        bundle.putString("com.dratalia.dialog.okbtn", okText);
                    }
                    // The entry field always starts at 0.0, not at the current value of the chosen
                    // quantity.
                    bundle.putDouble("com.dratalia.dialog.floattext", 0.0);
                    dialog.setArguments(bundle);
                    // The result listener is built from the dialog, the activity and 1 before
                    // show, so it is in place before any input can be submitted.
                    dialog.resultListener = new DialogResultListener(dialog, activity, 1);
                    dialog.show(activity.getFragmentManager(), "FloatEntry Dialog");
                }
                return;
            }
            // Dialog messages: a what equal to DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE or
            // BUTTON_POSITIVE (-3, -2, -1) calls the OnClickListener in obj with the target as the
            // dialog; what 1 dismisses the DialogInterface in obj.
            case 4: {
                int what = message.what;
                if (what == DialogInterface.BUTTON_NEUTRAL || what == DialogInterface.BUTTON_NEGATIVE
                        || what == DialogInterface.BUTTON_POSITIVE) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) this.viewRef.get(),
                            message.what);
                } else if (what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                return;
            }
            // When closing is set, every measurement field is reset to mode 1, step 1, with an
            // empty ShotBuffer, zero elevations and cleared flags before the activity finishes, so
            // the object keeps no values from this session.
            case 5: {
                DownloadState screen = (DownloadState) this.viewRef.get();
                if (screen != null) {
                    if (screen.closing) {
                        screen.mode = 1;
                        screen.step = 1;
                        screen.shots = new ShotBuffer();
                        screen.firstElevation = 0.0;
                        screen.offset = 0.0;
                        screen.measured = false;
                        screen.canApply = false;
                        screen.saved = false;
                        screen.closing = false;
                        screen.getActivity().finish();
                    } else {
                        // Any progress dialog still open is dismissed on every message that is not
                        // a close.
                        Dialog dialog = screen.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        GPSDataStatus status = screen.gpsStatus;
                        // A changed GPS status only toggles the three shot buttons by the FIXED
                        // fix; an unchanged status means a shot finished, so all inputs are
                        // enabled again and the shot is applied.
                        if (status != screen.shownGpsStatus) {
                            screen.shownGpsStatus = status;
                            boolean fixed = status == GPSDataStatus.FIXED;
                            screen.firstShotButton.setEnabled(fixed);
                            screen.secondShotButton.setEnabled(fixed);
                            screen.singleShotButton.setEnabled(fixed);
                        } else {
                            screen.applyButton.setEnabled(screen.canApply);
                            screen.firstShotButton.setEnabled(true);
                            screen.secondShotButton.setEnabled(true);
                            screen.singleShotButton.setEnabled(true);
                            screen.firstElevationText.setEnabled(true);
                            screen.secondElevationText.setEnabled(true);
                            screen.resetButton.setEnabled(true);
                            int mode = screen.mode;
                            AlignResult shot = screen.lastShot;
                            // Mode 2 takes two shots: at step 3 the first elevation is stored and
                            // shown, and at step 5 the offset is first minus second, which enables
                            // saving and applying. Example: 102.40 then 101.90 gives an offset of
                            // 0.50.
                            if (mode == 2) {
                                if (screen.step == 3) {
                                    double first = screen.firstElevation = shot.z;
                                    screen.firstElevationText.setText(String.format(screen.elevationFormat, first));
                                }
                                if (screen.step == 5) {
                                    screen.secondElevationText.setText(
                                            String.format(screen.elevationFormat, Double.valueOf(shot.z)));
                                    double difference = screen.offset =
                                            screen.firstElevation - shot.z;
                                    screen.differenceText.setText(String.format(screen.elevationFormat, difference));
                                    screen.canApply = true;
                                    screen.measured = true;
                                    screen.saveDifferenceButton.setEnabled(true);
                                    screen.applyButton.setEnabled(screen.canApply);
                                }
                            } else if (mode == 3 && screen.step == 3) {
                                double elevation = screen.firstElevation = shot.z;
                                screen.singleElevationText.setText(String.format(screen.elevationFormat, elevation));
                                screen.saveSingleButton.setEnabled(true);
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                SurveyTracker tracker = (SurveyTracker) this.viewRef.get();
                if (tracker != null) {
                    synchronized (tracker.lock) {
                        // Each message consumes exactly one pending shot, oldest first, taken
                        // under lock. A message must not be posted without a shot queued for
                        // it.
                        tracker.currentShot = (GpsPoint) tracker.pendingFixes.remove(0);
                    }
                    // The indicator and message follow the tracker's fix type, and any other type
                    // leaves the previous status shown.
                    switch (tracker.fixType) {
                        case FIXED:
                            SurveyTracker.showStatus(tracker, tracker.fixedIndicator, tracker.fixedMessage);
                            break;
                        case FLOAT:
                            SurveyTracker.showStatus(tracker, tracker.floatIndicator, tracker.floatMessage);
                            break;
                        case AUTONOMOUS:
                            SurveyTracker.showStatus(tracker, tracker.autonomousIndicator, tracker.autonomousMessage);
                            break;
                        case DGPS:
                            SurveyTracker.showStatus(tracker, tracker.dgpsIndicator, tracker.dgpsMessage);
                            break;
                        default:
                            break;
                    }
                    // Unless a shot is forced, keep it only when it is far enough from the last one.
                    if (!tracker.recordNext) {
                        // Without a forced shot: with minimum distance on, a shot is kept if there
                        // is no last shot yet or if it lies strictly farther than the setting from
                        // it. With the option off, nothing is kept. Example: with a minimum of
                        // 2.0, a shot at 2.0 is dropped and one at 2.1 is kept.
                        double minDistance = tracker.settings.getDouble("Minimum Collection Distance");
                        boolean useMinimumDistance = tracker.useMinimumDistance;
                        AlignResult last;
                        GpsPoint current;
                        if (useMinimumDistance && (last = tracker.lastShot) != null
                                && (current = tracker.currentShot) != null) {
                            if (!(AlignResult.distance(last, current) > minDistance)) {
                                return;
                            }
                        } else if (tracker.lastShot != null || !useMinimumDistance) {
                            return;
                        }
                    }
                    // Reached only by accepted shots, so rejected fixes still update the status
                    // indicator above but cause no redraw and no recording.
                    tracker.activity.mapView.redraw();
                    // recordNext and armed (Take one shot) apply to one accepted shot only.
                    tracker.recordNext = tracker.armed = false;
                    int shotCount = tracker.shotCount;
                    SiteModel model = tracker.model;
                    // The first accepted shot becomes lastShot and is added as a lone point to
                    // both the shot and outline layers; no polyline exists yet.
                    if (shotCount == 0) {
                        tracker.lastShot = tracker.currentShot;
                        tracker.shotLayer.addPoint(tracker.currentShot);
                        tracker.shotCount++;
                        tracker.outlineLayer.addPoint(tracker.currentShot);
                        tracker.modified = true;
                    } else {
                        // On the second shot, the last outline point and the last track point are
                        // removed before the polyline is started, since the polyline below begins
                        // at lastShot. With exactly one outline point left, that point set is
                        // cleared and detached from the layer.
                        if (shotCount == 1) {
                            PointSet outlinePoints = tracker.outlineLayer.points;
                            if (outlinePoints != null) {
                                int lastIndex = outlinePoints.items.size() - 1;
                                if (lastIndex > 0) {
                                    PointSet points = tracker.outlineLayer.points;
                                    points.dirty = true;
                                    points.items.remove(lastIndex);
                                    points.rebuild();
                                } else if (lastIndex == 0) {
                                    Layer layer = tracker.outlineLayer;
                                    PointSet points = layer.points;
                                    if (points != null) {
                                        points.clear();
                                        layer.points = null;
                                    }
                                }
                                PointSet trackPoints = tracker.track.points;
                                int lastTrackIndex = trackPoints.items.size() - 1;
                                if (lastTrackIndex > -1) {
                                    trackPoints.dirty = true;
                                    trackPoints.items.remove(lastTrackIndex);
                                    trackPoints.rebuild();
                                }
                            }
                        }
                        // The polyline is created once, seeded with the previous accepted shot,
                        // and added to the outline layer; every later shot extends the same
                        // polyline.
                        if (tracker.polyline == null) {
                            Polyline polyline = new Polyline();
                            tracker.polyline = polyline;
                            polyline.name = null;
                            polyline.addPoint(tracker.lastShot);
                            tracker.outlineLayer.addPolyline(tracker.polyline);
                            tracker.modified = true;
                        }
                        tracker.polyline.addPoint(tracker.currentShot);
                        tracker.shotLayer.addPoint(tracker.currentShot);
                        tracker.shotCount++;
                        tracker.lastShot = tracker.currentShot;
                    }
                    // Every accepted shot refreshes the layer and appends to the track before the
                    // site model's geometry and cache are invalidated and listeners notified, so
                    // observers see the new point.
                    tracker.refreshLayer();
                    tracker.track.append(tracker.currentShot);
                    // The shot joins the fixed island (only FIXED fixes are queued), which saveTracks writes.
                    tracker.hasTracks |= tracker.fixedIsland.addPoint(tracker.currentShot);
                    model.invalidateGeometry();
                    model.cache.valid = false;
                    model.notifyChanged();
                    // Status text and controls are refreshed last, after shotCount and lastShot
                    // already reflect the new shot.
                    tracker.updateStatus();
                    tracker.updateControls();
                }
                return;
            }
            // Shows the current location as northing and easting, or as station and offset when
            // the model's alignment mode is non-zero and the "Highway Choices" setting is on.
            case 7: {
                CurrentLocInfoView view = (CurrentLocInfoView) this.viewRef.get();
                if (view != null) {
                    BaseModel model = view.model;
                    if (model != null && ((ProjectModel) model).getCurrentLocation() != null) {
                        AppSettings settings = Globals.settings;
                        boolean highway = settings.getBoolean(AppSettings.key("Highway Choices"), false);
                        String firstValue = " ";
                        String firstLabel = view.getContext().getString(R.string.loc_northing) + " ";
                        String secondLabel = view.getContext().getString(R.string.loc_easting) + " ";
                        if (((ProjectModel) view.model).alignmentMode != 0 && highway) {
                            firstLabel = view.getContext().getString(R.string.loc_station) + " ";
                            secondLabel = view.getContext().getString(R.string.loc_offset) + " ";
                        }
                        view.firstLabel.setText(firstLabel);
                        view.secondLabel.setText(secondLabel);
                        MapPoint location = ((ProjectModel) view.model).getCurrentLocation();
                        ProjectModel project = (ProjectModel) view.model;
                        String secondValue;
                        // In station mode a missing alignment or a null stationOffset leaves both
                        // values blank; otherwise x is formatted as a station using the project's
                        // format and y is shown as the offset.
                        if (project.alignmentMode != 0 && highway) {
                            MapPoint stationOffset = null;
                            Alignment alignment = project.alignment;
                            if (alignment != null) {
                                stationOffset = alignment.stationOffset(location);
                            }
                            if (stationOffset != null) {
                                firstValue = StationFormat.format(stationOffset.x,
                                        project.stationFormat);
                                secondValue = String.format(Locale.getDefault(), "%,.1f",
                                        Double.valueOf(stationOffset.y));
                            } else {
                                secondValue = " ";
                            }
                        } else {
                            // Northing comes from y and easting from x, each with one decimal and
                            // grouping in the default locale. Example: y 4512345.67 shows as
                            // "4,512,345.7" in an English locale.
                            firstValue = String.format(Locale.getDefault(), "%,.1f", Double.valueOf(location.y));
                            secondValue = String.format(Locale.getDefault(), "%,.1f", Double.valueOf(location.x));
                        }
                        view.firstValue.setText(firstValue);
                        view.secondValue.setText(secondValue);
                    }
                }
                return;
            }
            case 8: {
                MeasureEditView view = (MeasureEditView) this.viewRef.get();
                if (view != null) {
                    // updating brackets the whole refresh and is cleared at the end of this
                    // branch.
                    view.updating = true;
                    Measure measure = view.measure;
                    TextView areaText = view.areaText;
                    TextView lengthText = view.lengthText;
                    // With no measure only the placeholders are set, and the field refill and
                    // keyboard handling below are skipped.
                    if (measure == null) {
                        lengthText.setText(view.lengthPlaceholder);
                        areaText.setText(view.areaPlaceholder);
                    } else {
                        BaseModel model = view.model;
                        Context context = view.context;
                        if (model != null) {
                            SiteModel site = (SiteModel) model;
                            boolean compareMode = site.compareMode;
                            TextView surfaceText = view.surfaceText;
                            String text = "";
                            // In compare mode the caption is "<compare surface or custom grade>
                            // versus <base label>", otherwise "<design surface or custom grade>
                            // versus <existing surface>". When the first surface is missing, text
                            // stays empty and only the second name is shown. Example: custom grade
                            // 1.5 against existing surface Ground reads "1.50 versus Ground".
                            if (compareMode) {
                                if (site.compareSurface != null) {
                                    if (measure.useCustomGrade) {
                                        text = Outlines.concat(String.format("%.2f",
                                                Double.valueOf(view.measure.customGrade)), " ")
                                                .append(context.getString(R.string.surface_versus)).append(" ").toString();
                                    } else {
                                        text = site.compareSurface.name + " "
                                                + context.getString(R.string.surface_versus) + " ";
                                    }
                                }
                                surfaceText.setText(site.compareBase() != null
                                        ? Outlines.builderOf(text)
                                                .append(site.compareBase().label).toString()
                                        : text);
                            } else {
                                if (site.designSurface() != null) {
                                    if (view.measure.useCustomGrade) {
                                        text = Outlines.concat(String.format("%.2f",
                                                Double.valueOf(view.measure.customGrade)), " ")
                                                .append(context.getString(R.string.surface_versus)).append(" ").toString();
                                    } else {
                                        text = site.designSurface().name + " "
                                                + context.getString(R.string.surface_versus) + " ";
                                    }
                                }
                                surfaceText.setText(site.existingSurface() != null
                                        ? Outlines.builderOf(text)
                                                .append(site.existingSurface().name).toString()
                                        : text);
                            }
                        }
                        int what = message.what;
                        EditText nameField = view.nameField;
                        // Codes 0 and 1 refill every field from the measure; code 2 only hides the
                        // keyboard.
                        if (what == 0 || what == 1) {
                            // The view is unhooked as text watcher during setText, so these
                            // programmatic changes do not reach it as edits, and then hooked back.
                            nameField.removeTextChangedListener(view);
                            nameField.setText(view.measure.name);
                            nameField.addTextChangedListener(view);
                            TextView descriptionField = view.descriptionField;
                            descriptionField.removeTextChangedListener(view);
                            descriptionField.setText(view.measure.description);
                            descriptionField.addTextChangedListener(view);
                            SensorSet quantities = view.measure.quantities;
                            boolean highPrecision = quantities.highPrecision;
                            // The same digit count is set as minimum and maximum, two when the
                            // quantities are high-precision and one otherwise. Example: 12 shows
                            // as "12.00" or "12.0".
                            NumberFormat format = NumberFormat.getInstance();
                            format.setMinimumFractionDigits(highPrecision ? 2 : 1);
                            format.setMaximumFractionDigits(highPrecision ? 2 : 1);
                            lengthText.setText(String.format(view.lengthFormat,
                                    format.format(quantities.length), view.lengthUnit));
                            areaText.setText(String.format(view.areaFormat,
                                    format.format(quantities.area), view.areaUnit));
                            view.cutText.setText(String.format(view.cutFormat,
                                    format.format(quantities.cutVolume()), view.volumeUnit));
                            // Fill volume is multiplied by the measure's factor before display;
                            // cut volume is shown unscaled.
                            view.fillText.setText(String.format(view.fillFormat,
                                    format.format(quantities.fillVolume() * view.measure.factor), view.volumeUnit));
                            // factorEdited skips rewriting the factor field and hint for one
                            // refresh and is cleared afterwards, so the next refresh rewrites
                            // them.
                            if (!view.factorEdited) {
                                view.factorField.setText(String.format(Locale.getDefault(), "%.2f",
                                        Double.valueOf(view.measure.factor)));
                                view.factorHint.setText(String.format(Locale.getDefault(), "%.2f",
                                        Double.valueOf(view.measure.factor)));
                            }
                            // Net volume: cut minus fill scaled by the measure's factor.
                            double net = quantities.cutVolume() - quantities.fillVolume() * view.measure.factor;
                            String amount = String.format(context.getString(R.string.volume_amount),
                                    format.format(Math.abs(net)), view.volumeUnit);
                            // A positive net is labelled export and zero or a negative net import,
                            // both showing the absolute amount. Example: cut 120, fill 100 and
                            // factor 1.1 give net 10, shown as an export of 10.0.
                            String netLabel = net > 0.0
                                    ? String.format(Locale.getDefault(), context.getString(R.string.net_export), amount)
                                    : String.format(Locale.getDefault(), context.getString(R.string.net_import), amount);
                            view.netText.setText(netLabel);
                            view.factorEdited = false;
                        }
                        // Code 1 focuses the name field and forces the soft keyboard open;
                        // "input_method" is the input method service name.
                        if (what == 1) {
                            nameField.requestFocus();
                            ((InputMethodManager) view.getContext().getSystemService("input_method"))
                                    .showSoftInput(nameField, InputMethodManager.SHOW_FORCED);
                        } else if (what == 2) {
                            ((InputMethodManager) view.getContext().getSystemService("input_method"))
                                    .hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                        }
                        view.updating = false;
                    }
                }
                return;
            }
            // Read-only summary: a null measure hides both buttons and blanks all four values,
            // while what 0 fills them and any other what leaves the view unchanged.
            case 9: {
                MeasureInfoView view = (MeasureInfoView) this.viewRef.get();
                if (view != null) {
                    Measure measure = view.measure;
                    TextView fillText = view.fillText;
                    TextView cutText = view.cutText;
                    TextView areaText = view.areaText;
                    TextView lengthText = view.lengthText;
                    View surfaceButton = view.surfaceButton;
                    ImageView editButton = view.editButton;
                    if (measure == null) {
                        editButton.setVisibility(View.INVISIBLE);
                        surfaceButton.setVisibility(View.INVISIBLE);
                        lengthText.setText("");
                        areaText.setText("");
                        cutText.setText("");
                        fillText.setText("");
                    } else if (message.what == 0) {
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setEnabled(true);
                        // The surface button appears only in compare mode, and only when more than
                        // one compare or base surface exists to choose from.
                        int surfaceVisibility = View.INVISIBLE;
                        ProjectModel model = view.model;
                        if (model != null) {
                            SiteModel site = (SiteModel) model;
                            if (site.compareMode) {
                                ArrayList compareSurfaces = site.compareSurfaces;
                                if (compareSurfaces != null && compareSurfaces.size() > 1) {
                                    surfaceVisibility = View.VISIBLE;
                                }
                                ArrayList baseSurfaces = site.baseSurfaces;
                                if (baseSurfaces != null && baseSurfaces.size() > 1) {
                                    surfaceVisibility = View.VISIBLE;
                                }
                            }
                        }
                        surfaceButton.setVisibility(surfaceVisibility);
                        SensorSet quantities = view.measure.quantities;
                        boolean highPrecision = quantities.highPrecision;
                        // Same digit rule as case 8, and fill is again scaled by the measure's
                        // factor; area, cut and fill share valueFormat.
                        NumberFormat format = NumberFormat.getInstance();
                        format.setMinimumFractionDigits(highPrecision ? 2 : 1);
                        format.setMaximumFractionDigits(!highPrecision ? 1 : 2);
                        lengthText.setText(String.format(view.lengthFormat,
                                format.format(quantities.length), view.lengthUnit));
                        String valueFormat = view.valueFormat;
                        areaText.setText(String.format(valueFormat, format.format(quantities.area), view.areaUnit));
                        cutText.setText(String.format(valueFormat,
                                format.format(quantities.cutVolume()), view.volumeUnit));
                        fillText.setText(String.format(valueFormat,
                                format.format(quantities.fillVolume() * view.measure.factor), view.volumeUnit));
                    }
                }
                return;
            }
            // The view recomputes its own contents; the message carries nothing it uses.
            case 10: {
                RTKShotInfoView view = (RTKShotInfoView) this.viewRef.get();
                if (view != null) {
                    view.update();
                }
                return;
            }
            // Rod height shows as "R+" or "R-" followed by its absolute value to two decimals.
            // With no model it reads as 0.0 and shows "R+ 0.00". Example: -0.35 shows "R- 0.35".
            case 11: {
                RodHeightView view = (RodHeightView) this.viewRef.get();
                if (view != null) {
                    TextView rodHeightText = view.rodHeightText;
                    if (!view.showRodHeight) {
                        rodHeightText.setVisibility(View.GONE);
                    } else {
                        rodHeightText.setVisibility(View.VISIBLE);
                        BaseModel model = view.model;
                        double rodHeight;
                        if (model != null) {
                            rodHeight = ((SiteModel) model).rodHeight;
                        } else {
                            rodHeight = 0.0;
                        }
                        if (rodHeight < 0.0) {
                            rodHeightText.setText(String.format(Locale.getDefault(), "R- %.2f",
                                    Double.valueOf(Math.abs(rodHeight))));
                        } else {
                            rodHeightText.setText(String.format(Locale.getDefault(), "R+ %.2f",
                                    Double.valueOf(Math.abs(rodHeight))));
                        }
                    }
                }
                return;
            }
            // Shows the distance from the current position to the first selected item, cast as the
            // benchmark, to two decimals. When the position or the selection is missing the text
            // is not touched, so it keeps its last value.
            case 12: {
                SelectBMInfoView view = (SelectBMInfoView) this.viewRef.get();
                if (view != null) {
                    BaseModel model = view.model;
                    if (model != null) {
                        SiteModel site = (SiteModel) model;
                        MapPoint position = site.position;
                        ArrayList selection = site.selectedPoints;
                        if (selection != null) {
                            AlignResult benchmark = null;
                            Iterator iterator = selection.iterator();
                            if (iterator.hasNext()) {
                                benchmark = (AlignResult) ((Selection) iterator.next()).item;
                            }
                            if (position != null && benchmark != null) {
                                double distance = position.distanceTo(benchmark);
                                view.distanceText.setText(String.format(Locale.getDefault(), "%.2f",
                                        Double.valueOf(distance)));
                            }
                        }
                    }
                }
                return;
            }
            // Like ids 10, 16 and 18, the view refreshes itself through update.
            case 13: {
                rtkCutFillView view = (rtkCutFillView) this.viewRef.get();
                if (view != null) {
                    view.update();
                }
                return;
            }
            // arg1 1601 recomputes the alignment, marks it dirty and runs an AlignmentTask
            // registered with the task tracker; every other message is a GPS fix report carrying
            // "Quality" and "Fix".
            case 14: {
                SmartDirtAlignmentActivity activity = (SmartDirtAlignmentActivity) this.viewRef.get();
                if (activity != null) {
                    if (message.arg1 == 1601) {
                        ProjectModel model = activity.model;
                        boolean enable = model != null && model.alignmentEnabled;
                        if (model != null) {
                            model.computeAlignment();
                            AlignmentTarget target = activity.model.alignmentTarget;
                            Endpoint start = target != null ? target.start : null;
                            Endpoint end = target != null ? target.end : null;
                            // Both ends must be set and lie at different locations.
                            enable = start != null && end != null && start.set && end.set
                                    && !start.location.coincides(end.location) ? enable : false;
                            activity.model.alignmentDirty = true;
                        }
                        // Next is enabled only when the model exists, its alignment is enabled,
                        // and both endpoints pass the check above.
                        activity.nextButton.setEnabled(enable);
                        AlignmentTask task = new AlignmentTask(activity.taskTracker, activity.getString(R.string.aligning));
                        activity.taskTracker.register(task);
                        task.execute(new ProjectModel[]{activity.model});
                    } else {
                        int quality = message.getData().getInt("Quality");
                        String fix = message.getData().getString("Fix");
                        long now = System.currentTimeMillis();
                        // Toggle the fix text colour at most every 800 ms so it blinks.
                        if (now - activity.lastBlink > 800L) {
                            activity.blinkOn ^= true;
                            activity.lastBlink = now;
                        }
                        // The colour is set on every fix message from blinkOn, so it flips at most
                        // once per 800 ms interval whatever the message rate.
                        activity.fixText.setTextColor(activity.getResources()
                                .getColor(activity.blinkOn ? R.color.fix_blink_on : R.color.fix_blink_off));
                        activity.fixText.setText(fix);
                        // Quality 0, including a missing "Quality" key, disables Start, 1 enables
                        // it, and any other value leaves it unchanged.
                        if (quality == 0) {
                            activity.startButton.setEnabled(false);
                        } else if (quality == 1) {
                            activity.startButton.setEnabled(true);
                        }
                    }
                }
                return;
            }
            // Rebinds the model's location binder to the activity's location manager with the
            // model's projection, datum, units and alignment flag. locationPending is cleared on
            // both paths, even when there is no model to bind.
            case 15: {
                MainActivity activity = (MainActivity) this.viewRef.get();
                if (activity != null) {
                    BaseModel model = activity.model;
                    if (model == null) {
                        activity.locationPending = false;
                    } else {
                        LocationManager manager = activity.locationManager;
                        LocationBinder binder = model.locationBinder;
                        binder.bind(binder.target, manager, model.projection, model.datum,
                                model.units, model.alignmentEnabled);
                        activity.locationPending = false;
                    }
                }
                return;
            }
            case 16: {
                PointInfoView view = (PointInfoView) this.viewRef.get();
                if (view != null) {
                    view.update();
                }
                return;
            }
            case 17: {
                PointLineLabelView view = (PointLineLabelView) this.viewRef.get();
                if (view != null) {
                    BaseModel model = view.model;
                    String pointText = "";
                    String lineText = "";
                    if (model != null) {
                        ArrayList points = ((ProjectModel) model).selectedPoints;
                        Iterator iterator;
                        MapPoint point;
                        // Only the first entry of each selection list is used; an unnamed point or
                        // line leaves its text empty.
                        if (points != null && (iterator = points.iterator()).hasNext()
                                && (point = (AlignResult) ((Selection) iterator.next()).item).getName() != null) {
                            pointText = "" + point.getName();
                        }
                        ArrayList lines = ((ProjectModel) view.model).selectedLines;
                        if (lines != null) {
                            Iterator lineIterator = lines.iterator();
                            if (lineIterator.hasNext()) {
                                TrackContainer line = (Polyline) ((Selection) lineIterator.next()).item;
                                if (line.name != null) {
                                    lineText = "" + line.name;
                                }
                            }
                        }
                    }
                    TextView pointValue = view.pointValue;
                    pointValue.setText(pointText);
                    TextView lineValue = view.lineValue;
                    lineValue.setText(lineText);
                    // The line row, caption and value, is hidden whenever no line name was found.
                    int lineVisibility = lineText.length() < 1 ? View.GONE : View.VISIBLE;
                    view.lineCaption.setVisibility(lineVisibility);
                    lineValue.setVisibility(lineVisibility);
                    // The point row stays visible when nothing at all is selected.
                    int pointVisibility = View.GONE;
                    if (pointText.length() >= 1 || lineText.length() < 1) {
                        pointVisibility = View.VISIBLE;
                    }
                    view.pointCaption.setVisibility(pointVisibility);
                    pointValue.setVisibility(pointVisibility);
                }
                return;
            }
            case 18: {
                SurfaceInfoView view = (SurfaceInfoView) this.viewRef.get();
                if (view != null) {
                    view.update();
                }
                return;
            }
            // Connects the service's job queue; the message content is not read.
            case 19: {
                DeferredJobService service = (DeferredJobService) this.viewRef.get();
                if (service != null) {
                    service.jobQueue.connect();
                }
                return;
            }
            // arg1 1 sets text and shows the spinner, 2 sets text and hides the spinner with GONE,
            // 3 shows both without changing text, 4 hides both with INVISIBLE so they keep their
            // layout space; other values are ignored.
            case 20: {
                ProgressInfoView view = (ProgressInfoView) this.viewRef.get();
                if (view != null) {
                    int action = message.arg1;
                    View spinner = view.spinner;
                    TextView label = view.label;
                    if (action == 1) {
                        label.setText((String) message.obj);
                        spinner.setVisibility(View.VISIBLE);
                        label.setVisibility(View.VISIBLE);
                    } else if (action == 2) {
                        label.setText((String) message.obj);
                        spinner.setVisibility(View.GONE);
                        label.setVisibility(View.VISIBLE);
                    } else if (action == 3) {
                        spinner.setVisibility(View.VISIBLE);
                        label.setVisibility(View.VISIBLE);
                    } else if (action == 4) {
                        spinner.setVisibility(View.INVISIBLE);
                        label.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            // what 8 hides the panel and, with resizeContent, rebuilds the content's params from
            // the saved width and height only. Any other what shows the panel.
            case 21: {
                SidePanel sidePanel = (SidePanel) this.viewRef.get();
                if (sidePanel != null) {
                    int what = message.what;
                    boolean resizeContent = sidePanel.resizeContent;
                    View content = sidePanel.content;
                    View panel = sidePanel.panel;
                    if (what == 8) {
                        panel.setVisibility(View.GONE);
                        if (resizeContent) {
                            RelativeLayout.LayoutParams contentParams = sidePanel.contentParams;
                            content.setLayoutParams(new RelativeLayout.LayoutParams(contentParams.width,
                                    contentParams.height));
                            content.invalidate();
                        }
                    } else {
                        panel.setVisibility(View.VISIBLE);
                        panel.bringToFront();
                        RelativeLayout.LayoutParams params;
                        // arg1 0 docks the panel to the left with width arg2 and full height; any
                        // other arg1 docks it to the bottom with height arg2 and full width.
                        if (message.arg1 == 0) {
                            params = new RelativeLayout.LayoutParams(message.arg2, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                            params.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                        } else {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, message.arg2);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        panel.setLayoutParams(params);
                        panel.invalidate();
                        // The content keeps its measured size and is placed right of or above the
                        // panel by the panel's view id, so the rule only holds if the panel has an
                        // id.
                        if (resizeContent) {
                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                                    content.getMeasuredWidth(), content.getMeasuredHeight());
                            if (message.arg1 == 0) {
                                contentParams.addRule(RelativeLayout.RIGHT_OF, panel.getId());
                            } else {
                                contentParams.addRule(RelativeLayout.ABOVE, panel.getId());
                            }
                            content.setLayoutParams(contentParams);
                            content.invalidate();
                        }
                        // lastOrientation is normalised to 0 or 1 whatever value getOrientation
                        // returns.
                        sidePanel.lastOrientation = sidePanel.getOrientation() == 0 ? 0 : 1;
                    }
                    ZoomController zoom = sidePanel.zoomController;
                    if (zoom != null) {
                        Handler handler = zoom.handler;
                        // Removing pending what 2 messages before sending one keeps repeated panel
                        // changes to a single refresh, which handleZoomControls applies with
                        // updateControls.
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 22: {
                AccessService service = (AccessService) this.viewRef.get();
                if (service != null) {
                    // stopHandler is cleared before stopSelf.
                    service.stopHandler = null;
                    service.stopSelf();
                }
                return;
            }
            case 23: {
                MainActivity activity = (MainActivity) this.viewRef.get();
                if (activity != null) {
                    // obj must hold the String shown; it is logged and then shown as a short
                    // toast.
                    String text = (String) message.obj;
                    Log.i("n1.f", text);
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Ids 24 to 27 are handled in the private helpers above with the same collected-target
            // check.
            case 24:
                handleDeviceDiscovery(message);
                return;
            case 25:
                handleProgressUpdate(message);
                return;
            case 26:
                handleZoomControls(message);
                return;
            case 27:
                updateListAdapter(message);
                return;
            // Reached by id 28 and by any id without its own case. what 1 refreshes the fragment
            // with its current selection and false, and what 2 shows a plain "Updating" alert;
            // other values do nothing.
            default: {
                AccessServerFragment fragment = (AccessServerFragment) this.viewRef.get();
                if (fragment != null) {
                    int what = message.what;
                    if (what == 1) {
                        fragment.refresh(fragment.selection, false);
                    } else if (what == 2) {
                        new AlertDialog.Builder(fragment.getActivity()).setTitle("Updating")
                                .setMessage("Updating the Access Server").show();
                    }
                }
                return;
            }
        }
    }
}
