/*
 * Implements about ten unrelated callback interfaces in one final class. The int type chosen at
 * construction decides which role an instance plays and what the untyped target field holds. Each
 * method casts target to the class its role expects: a projection proxy for map coordinate calls,
 * a navigation controller for menu callbacks, a layout manager for measuring children, a
 * CountDownLatch for task outcomes, an EnumMap for consent sources, and so on. Calling a method
 * that does not match the stored target throws ClassCastException. Some constructors build the
 * target themselves and others take it from the caller. Only onUpdateResult and toString branch on
 * type directly.
 */
package app.common;

import app.result.NetworkResult;

import geometry.AlignmentTarget;

import app.delivery.TaskExecutor;
import app.delivery.DeliveryTask;

import app.insets.InsetsCompat;
import app.insets.WindowInsets;
import app.insets.WindowInsetsListener;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.dratalia.activity.license.TabbedLicenseActivity;
import com.dratalia.net.storage.errors.StorageException;
import com.google.android.gms.internal.measurement.h0_2;
import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.m0_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.pool.ObjectPool;

import app.download.DownloadState;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import app.menu.MenuItemHolder;
import app.menu.MenuItemData;
import app.menu.ItemSelectionListener;

import app.navigation.NavigationController;

import app.measurement.ConsentSource;
import app.measurement.ConsentType;
import app.measurement.LogChannel;
import app.measurement.NetworkResponseHandler;
import app.measurement.AppMeasurementSession;
import app.measurement.ConsentSettings;
import app.measurement.ConsentManager;
import app.measurement.EventRouter;
import app.measurement.ServiceFactory;

import app.main.MainActivity;

import com.dratalia.smartdirt.R;

import app.layout.LayoutManager;
import app.layout.LayoutParams;
import app.layout.ScrollingListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.map.UpdateTask;

import app.result.CheckResult;
import app.result.ResultCallback;

import app.transform.ErrorMessages;

import app.support.MessageDialog;

import app.util.DefaultSettings;
import app.util.Guards;

import app.parser.SettingsParser;

import app.settings.Settings;
import app.settings.SettingsTransform;

import app.request.NetworkRequest;

import app.tasks.PendingAction;

import app.update.UpdateChecker;

import app.license.LicenseStore;

import app.entitlement.License;

import app.binder.BinderWrapper;
import app.binder.IBinderWrapper;

import app.parcel.ParcelUtils;

import app.projection.ProjectionProxy;

import app.camera.CameraState;

import app.coordinator.ChildLayoutParams;

import app.enums.EnumSupport;

import app.events.MeasurementEventListener;

/**
 * Shared holder whose {@code type} selects which of the implemented callbacks it serves
 * and what {@code target} holds.
 */
public final class TypedHolder implements app.support.ListenerCallback,
        ItemSelectionListener,
        ConsentSettings,
        app.thread.ThreadCallback,
        ScrollingListener,
        app.tasks.Callback,
        app.tasks.ErrorCallback,
        app.tasks.ResponseCallback,
        WindowInsetsListener,
        ResultCallback {

    /**
     * Role selector. onUpdateResult reads it (2 means a download state, anything else an update
     * checker), and toString reads it (8 means a consent map).
     */
    public final int type;
    /**
     * Per-role payload that each method casts without checking. It is not final, so it can be
     * replaced after construction.
     */
    public Object target;

    public TypedHolder(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Builds the target itself. Type 11 leaves it null, 15 gets an ObjectPool of 15, 16 gets a
     * latch with count 1, and every other type gets an empty EnumMap keyed by ConsentType.
     */
    public TypedHolder(int type) {
        this.type = type;
        switch (type) {
            case 11:
                // With type 11, target stays null until a caller assigns it, so methods that
                // dereference it cannot be used before then.
                return;
            case 15:
                this.target = new ObjectPool(15);
                return;
            case 16:
                // A count of one means the first of onComplete, onError or onSuccess releases any
                // waiter. Later countDown calls leave the count at zero.
                this.target = new CountDownLatch(1);
                return;
            default:
                this.target = new EnumMap<ConsentType, ConsentSource>(ConsentType.class);
        }
    }

    /**
     * Copies the entries into a fresh EnumMap, so puts made through this holder never reach the
     * caller's map. Type 8 makes toString render the map as a consent string.
     */
    public TypedHolder(EnumMap map) {
        this.type = 8;
        EnumMap copy = new EnumMap(ConsentType.class);
        this.target = copy;
        copy.putAll(map);
    }

    /**
     * Type 21 wraps the handler in a TaskExecutor, which enqueueRequest later uses to run delivery
     * tasks.
     */
    public TypedHolder(Handler handler) {
        this.type = 21;
        this.target = new TaskExecutor(handler, 1);
    }

    /**
     * Sends the point as a wrapped binder with call code 1, then reads the reply. A leading int of
     * 0 yields null; otherwise a LatLng is read from the rest of the parcel.
     */
    public final LatLng fromScreenLocation(Point point) {
        try {
            ProjectionProxy proxy = (ProjectionProxy) this.target;
            BinderWrapper wrapped = new BinderWrapper(point);
            Parcel data = proxy.H();
            ParcelUtils.writeBinder(data, wrapped);
            Parcel reply = proxy.g(data, 1);
            Parcelable.Creator<LatLng> creator = LatLng.CREATOR;
            LatLng latLng = reply.readInt() == 0 ? null : creator.createFromParcel(reply);
            reply.recycle();
            return latLng;
        } catch (RemoteException e) {
            // Remote failures are rethrown as the unchecked RuntimeRemoteException, so callers
            // need no throws clause.
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * For a MenuItemHolder, the parent's root menu is closed before the change is forwarded. With
     * no listener on the controller, the close still happens and nothing else does.
     */
    @Override
    public final void onItemChanged(MenuItemData menuItemData, boolean closing) {
        if (menuItemData instanceof MenuItemHolder) {
            ((MenuItemHolder) menuItemData).parent.getRoot().close(false);
        }
        ItemSelectionListener itemSelectionListener = ((NavigationController) this.target).callback;
        if (itemSelectionListener != null) {
            itemSelectionListener.onItemChanged(menuItemData, closing);
        }
    }

    /**
     * Returns false for the controller's own menu and whenever no listener is set. Otherwise the
     * listener's answer decides.
     */
    @Override
    public final boolean shouldSelectItem(MenuItemData menuItemData) {
        NavigationController navigationController = (NavigationController) this.target;
        if (menuItemData == navigationController.menu) {
            return false;
        }
        ((MenuItemHolder) menuItemData).item.getClass();
        navigationController.getClass();
        ItemSelectionListener itemSelectionListener = navigationController.callback;
        return itemSelectionListener != null && itemSelectionListener.shouldSelectItem(menuItemData);
    }

    /**
     * Turns a profile-install result code into its constant name, logs it, and stores the raw code
     * as the receiver's result code.
     */
    @Override
    public final void onInstallResult(int code, Serializable detail) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                // Code 9, and any code outside 1 to 11, falls here and logs an empty message.
                message = "";
                break;
        }
        // Codes 6, 7 and 8 are treated as failures: detail is cast to Throwable and logged at
        // error level. Every other code logs at debug level and ignores detail.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) detail);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    @Override
    public final void onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final View getChildAt(int index) {
        return ((LayoutManager) this.target).getChildAt(index);
    }

    @Override
    public final int getRemainingSpace() {
        // Returns the end of the usable width, not a remaining amount. For example, width 1080
        // with right padding 16 gives 1064.
        LayoutManager layoutManager = (LayoutManager) this.target;
        return layoutManager.width - layoutManager.getPaddingRight();
    }

    @Override
    public final int getStartOffset() {
        return ((LayoutManager) this.target).getPaddingLeft();
    }

    @Override
    public final int getRightWithMargin(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        ((LayoutManager) this.target).getClass();
        // Extends the right edge by the decoration inset and margin. For example, right 500, inset
        // 8 and margin 12 give 520.
        return view.getRight() + layoutParams.decorInsets.right + layoutParams.rightMargin;
    }

    @Override
    public final void onRequestFailed(String appId, int code, IOException error, byte[] body, Map headers) {
        ((NetworkResponseHandler) this.target).handleResponse(appId, code, error, body, headers);
    }

    @Override
    public final int getLeftWithMargin(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        ((LayoutManager) this.target).getClass();
        // Mirror of getRightWithMargin. For example, left 100, inset 8 and margin 12 give 80.
        return (view.getLeft() - layoutParams.decorInsets.left) - layoutParams.leftMargin;
    }

    /**
     * Type 2 treats target as a DownloadState and ignores confirmed. Every other type treats it as
     * an UpdateChecker whose host and context are cast to MainActivity.
     */
    @Override
    public final void onUpdateResult(boolean confirmed) {
        switch (this.type) {
            case 2:
                DownloadState state = (DownloadState) this.target;
                // A download that is not running returns without touching the shared total.
                if (state.running) {
                    AlignmentTarget alignmentTarget = state.owner.getTarget();
                    double offset = state.offset;
                    // The total and its changed flag are written under the alignment target's own
                    // lock, so other code locking the same object sees both writes together.
                    synchronized (alignmentTarget) {
                        alignmentTarget.total += offset;
                        alignmentTarget.changed = true;
                    }
                    state.updated = true;
                    // Message 0 is sent only after updated is set to true.
                    state.handler.sendEmptyMessage(0);
                    return;
                }
                return;
            default:
                long currentTimeMillis = System.currentTimeMillis();
                UpdateChecker checker = (UpdateChecker) this.target;
                MainActivity mainActivity = (MainActivity) checker.host;
                // A positive check is recorded before the answer is examined. A declined update
                // then records a second, negative check with the same timestamp further down.
                mainActivity.recordUpdateCheck(true, currentTimeMillis);
                if (confirmed) {
                    Log.d("S2.a", "Downloading and installing new APK");
                    MainActivity activity = (MainActivity) checker.context;
                    // Inserts the checker's version name into the update_downloading format string
                    // to build the progress message.
                    String format = String.format(activity.getString(R.string.update_downloading), checker.versionName);
                    try {
                        // Starts an UpdateTask with the download URL as its only argument.
                        // Anything thrown while creating or starting it is shown in an error
                        // dialog instead of propagating.
                        new UpdateTask(activity, format).execute(new String[]{checker.downloadUrl});
                        return;
                    } catch (Exception e) {
                        String message = "Error updating app: " + e.getMessage();
                        MessageDialog.newInstance(activity.getString(R.string.update_error_title), message)
                                .show(activity.getDialogHost(), "Error");
                        return;
                    }
                }
                ((MainActivity) checker.host).recordUpdateCheck(false, currentTimeMillis);
                return;
        }
    }

    @Override
    public final void onComplete() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public final void onError(Exception exc) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Identical insets skip all work, including the layout request. Comparison uses
        // Objects.equals, so a stored null only matches null.
        if (!Objects.equals(coordinatorLayout.v, windowInsets)) {
            coordinatorLayout.v = windowInsets;
            boolean hasTopInset = windowInsets.getTopInset() > 0;
            coordinatorLayout.w = hasTopInset;
            // Drawing is disabled only when there is no top inset and no background. For example,
            // a top inset of 0 with a null background gives setWillNotDraw(true).
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            InsetsCompat insetsCompat = windowInsets.impl;
            if (!insetsCompat.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View child = coordinatorLayout.getChildAt(index);
                    if (child.getFitsSystemWindows() && ((ChildLayoutParams) child.getLayoutParams()).behavior != null && insetsCompat.isConsumed()) {
                        break;
                    }
                }
            }
            // Requests a new layout whenever the stored insets changed, whether or not they were
            // consumed.
            coordinatorLayout.requestLayout();
        }
        // The insets are handed back as received.
        return windowInsets;
    }

    @Override
    public final void onSuccess(Object result) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Uses the same null-marker reply as fromScreenLocation, but with call code 3 and no
     * arguments, yielding a CameraState or null.
     */
    public final CameraState getCameraPosition() {
        try {
            ProjectionProxy proxy = (ProjectionProxy) this.target;
            Parcel reply = proxy.g(proxy.H(), 3);
            Parcelable.Creator<CameraState> creator = CameraState.CREATOR;
            CameraState state = reply.readInt() == 0 ? null : creator.createFromParcel(reply);
            reply.recycle();
            return state;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onLicenseCheckResult(CheckResult result, Throwable error) {
        // Errors that are not tolerated are rethrown inside the try, so they end in the catch
        // below and show the error dialog.
        MainActivity mainActivity = (MainActivity) this.target;
        try {
            boolean storageFailure = false;
            if (error != null) {
                if (error instanceof StorageException) {
                    int code = ((StorageException) error).code;
                    // Only StorageException codes 1000 to 1004 are tolerated, and they set the
                    // storage-failure flag for the license lookup. Code 1003 continues, while 999
                    // or 1005 goes to the dialog.
                    if (code < 1000 || code > 1004) {
                        throw error;
                    }
                    storageFailure = true;
                } else {
                    throw error;
                }
            }
            // Any status other than 4 ends the method with no action.
            if (result.status == 4) {
                License license = LicenseStore.getInstance().getLicense(storageFailure);
                // A missing license, or one that does not cover the product code, opens the
                // license screen with request code 4 and skips the update check.
                if (license == null || !license.covers(MainActivity.productCode)) {
                    mainActivity.getClass();
                    mainActivity.startActivityForResult(new Intent(mainActivity, TabbedLicenseActivity.class), 4);
                    return;
                }
                UpdateChecker updateChecker = mainActivity.updateChecker;
                mainActivity.appSettings.getClass();
                // Passes the saved last version-check time to the update checker, or 0 when none
                // has been stored.
                updateChecker.check(false, ((SharedPreferences) AppSettings.instance.preferences).getLong("settings*version*check*time", 0L));
                // The static flag lets initialize run at most once while it stays set. Later valid
                // checks only repeat the update check.
                if (!MainActivity.initialized) {
                    MainActivity.initialized = true;
                    mainActivity.initialize();
                    return;
                }
            }
        } catch (Throwable failure) {
            String message = ErrorMessages.describe(mainActivity.getString(2131755658), failure);
            String str = MainActivity.productCode;
            Log.e("n1.f", message);
            MessageDialog.newInstance(mainActivity.getString(2131755183), message)
                    .show(mainActivity.getDialogHost(), "Error Dialog");
        }
    }

    /**
     * Only settings_version 3 selects SettingsParser. Any other version logs an error and falls
     * back to DefaultSettings. Both parse against the defaults held in target. A missing or
     * non-integer version makes getInt throw JSONException.
     */
    public final Settings parseSettings(JSONObject json) throws JSONException {
        int version = json.getInt("settings_version");
        SettingsTransform transform;
        if (version != 3) {
            Log.e("FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " + version
                    + ". Using default settings values.", null);
            transform = new DefaultSettings(15);
        } else {
            transform = new SettingsParser(15);
        }
        return transform.parse((DefaultSettings) this.target, json);
    }

    public final void enqueueRequest(NetworkRequest request, NetworkResult response, PendingAction listener) {
        // The delivered flag is set under the request's lock before the task is built, so it is
        // already true by the time the executor can run the delivery.
        synchronized (request.lock) {
            request.responseDelivered = true;
        }
        request.addMarker("post-response");
        DeliveryTask deliveryTask = new DeliveryTask(request, response, listener);
        ((TaskExecutor) this.target).execute(deliveryTask);
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 8:
                // Starts with "1", then appends one code per ConsentType in enum order, using
                // UNSET for absent entries. With two types where only the first is set, the result
                // is "1", then that source's code, then UNSET's code.
                StringBuilder sb = new StringBuilder("1");
                for (ConsentType consentType : ConsentType.values()) {
                    ConsentSource source = (ConsentSource) ((EnumMap) this.target).get(consentType);
                    if (source == null) {
                        source = ConsentSource.UNSET;
                    }
                    sb.append(source.code);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public final void registerEventListener(MeasurementEventListener listener) {
        j0_2 eventDispatcher = (j0_2) this.target;
        eventDispatcher.getClass();
        h0_2 eventListenerProxy;
        // Each stored pair is compared with the listener by its first element while the list's
        // lock is held. A match logs a warning and returns without adding anything.
        synchronized (eventDispatcher.e) {
            for (int index = 0; index < eventDispatcher.e.size(); index++) {
                if (listener.equals(((Pair) eventDispatcher.e.get(index)).first)) {
                    Log.w(eventDispatcher.a, "OnEventListener already registered.");
                    return;
                }
            }
            // The proxy is created and stored inside the lock, so the list entry and the
            // registration below use the same object.
            eventListenerProxy = new h0_2(listener);
            eventDispatcher.e.add(new Pair(listener, eventListenerProxy));
        }
        // When h is null, or the direct call throws one of the caught exceptions, the proxy is
        // passed to b inside an m0_2 instead. A successful direct call returns before that.
        if (eventDispatcher.h != null) {
            try {
                eventDispatcher.h.registerOnMeasurementEventListener(eventListenerProxy);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException unused) {
                Log.w(eventDispatcher.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        eventDispatcher.b(new m0_2(eventDispatcher, eventListenerProxy, 3));
    }

    public final Point toScreenLocation(LatLng latLng) {
        Guards.checkNotNull(latLng);
        try {
            ProjectionProxy proxy = (ProjectionProxy) this.target;
            Parcel data = proxy.H();
            ParcelUtils.writeParcelable(data, latLng);
            Parcel reply = proxy.g(data, 2);
            // Unlike fromScreenLocation, the reply carries a strong binder rather than a null
            // marker. The Point is unwrapped from that binder after the reply is recycled.
            IBinderWrapper wrapper = BinderWrapper.asInterface(reply.readStrongBinder());
            reply.recycle();
            return (Point) BinderWrapper.unwrap(wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void logEvent(int level, String message, List args, boolean service, boolean internal) {
        LogChannel channel;
        ConsentManager consentManager = (ConsentManager) this.target;
        // The level goes through EventRouter.levelMap: 1 is severe, 2 error, 3 warning, 4 info,
        // and anything else debug. For 2 and 3, service takes precedence over internal.
        switch (EventRouter.levelMap[EnumSupport.ordinalOf(level)]) {
            case 1:
                channel = consentManager.getLogger().severeLog;
                break;
            case 2:
                if (service) {
                    channel = consentManager.getLogger().errorServiceLog;
                    break;
                } else if (internal) {
                    channel = consentManager.getLogger().errorInternalLog;
                    break;
                } else {
                    channel = consentManager.getLogger().errorLog;
                    break;
                }
            case 3:
                if (service) {
                    channel = consentManager.getLogger().warningServiceLog;
                    break;
                } else if (internal) {
                    channel = consentManager.getLogger().warningInternalLog;
                    break;
                } else {
                    channel = consentManager.getLogger().warningLog;
                    break;
                }
            case 4:
                channel = consentManager.getLogger().infoLog;
                break;
            default:
                channel = consentManager.getLogger().debugLog;
                break;
        }
        // Dispatch depends on the argument count. One or two arguments go before the message,
        // three go after it, and zero or more than three log the message alone, so four arguments
        // are all dropped.
        int size = args.size();
        if (size == 1) {
            channel.logWithArg(args.get(0), message);
        } else if (size == 2) {
            channel.logWithArgs(args.get(0), args.get(1), message);
        } else if (size != 3) {
            channel.log(message);
        } else {
            channel.logWithThreeArgs(message, args.get(0), args.get(1), args.get(2));
        }
    }

    /**
     * Maps -30 to TCF, -20 and 0 to API, -10 to MANIFEST, and 30 to INITIALIZATION. Any other
     * code, such as 10, stores UNSET and replaces whatever the entry held.
     */
    public final void setConsentFromCode(ConsentType consentType, int code) {
        ConsentSource source = ConsentSource.UNSET;
        if (code != -30) {
            if (code != -20) {
                if (code != -10) {
                    if (code != 0) {
                        if (code == 30) {
                            source = ConsentSource.INITIALIZATION;
                        }
                    } else {
                        source = ConsentSource.API;
                    }
                } else {
                    source = ConsentSource.MANIFEST;
                }
            } else {
                source = ConsentSource.API;
            }
        } else {
            source = ConsentSource.TCF;
        }
        ((EnumMap) this.target).put(consentType, source);
    }

    public final void putConsent(ConsentType consentType, ConsentSource source) {
        ((EnumMap) this.target).put(consentType, source);
    }

    public final AppMeasurementSession createMeasurementSession() {
        // Looks up the ServiceFactory instance for the service in target, passing null for the
        // other two arguments. It then runs ensureInitialized on that instance's session before
        // returning it.
        AppMeasurementSession appMeasurementSession = ServiceFactory.getInstance((Service) this.target, null, null).session;
        ServiceFactory.ensureInitialized(appMeasurementSession);
        return appMeasurementSession;
    }
}
