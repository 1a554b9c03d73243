/*
 * Builds its own layout in code: a status text, a device list, a progress text and bar, and a
 * Connect button that starts disabled. onResume turns discovery on and posts the phone's GPS as
 * the first device; onPause turns discovery off and cancels it. Tapping a row makes that device
 * the location manager's current provider and the pending device, then posts what 5. connect reads
 * the current provider back and reports progress with what 1. For the built-in provider, it first
 * subscribes the location manager to platform GPS updates.
 */
package device;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratalia.location.LocationDevice;
import com.dratalia.location.LocationManager;
import com.dratalia.location.ProviderFactory;

import app.ui.handler.WeakViewHandler;

/**
 * Lists the location devices found while shown (the phone's GPS at once, receivers as discovery
 * reports them: handler what 2) and connects the chosen one; then the host ends with "Do Alignment".
 */
public class DevicePickerFragment extends Fragment {
    public final WeakViewHandler handler = new WeakViewHandler(this);
    public final LocationManager locationManager = LocationManager.GetInstance();
    public boolean discovering;
    public LocationDevice[] devices = new LocationDevice[0];
    /** 1 lists every device, 2 only built-in providers, 3 only devices that may be a base. */
    public int deviceFilter = 1;
    public String foundFormat = "Found %s";
    /** Chosen in the list and not connected yet. */
    public LocationDevice pendingDevice;
    /** Connection steps still to come before the last one. */
    public int remainingSteps;
    public TextView statusText, progressText;
    public ProgressBar progressBar;
    public Button connectButton;
    public ArrayAdapter<LocationDevice> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(statusText = new TextView(context));
        ListView list = new ListView(context);
        list.setAdapter(listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes devices, so the adapter must list the devices in the same
            // order; refreshDeviceList keeps the two equal by clearing the adapter and refilling
            // it from the array.
            locationManager.currentProvider = pendingDevice = devices[position];
            handler.sendEmptyMessage(5);
        });
        layout.addView(list);
        layout.addView(progressText = new TextView(context));
        layout.addView(progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
        layout.addView(connectButton = new Button(context));
        connectButton.setText("Connect");
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(view -> connect());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        discovering = true;
        // Posted through the handler rather than added here, so the phone's GPS takes the same
        // what 2 path as receivers found later.
        handler.obtainMessage(2, new LocationDevice("Phone GPS", "gps", ProviderFactory.PROVIDER_BUILTIN, false))
                .sendToTarget();
    }

    @Override
    public void onPause() {
        discovering = false;
        locationManager.cancelDiscovery();
        super.onPause();
    }

    public void refreshDeviceList() {
        listAdapter.clear();
        listAdapter.addAll(devices);
    }

    public void showError(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).show();
    }

    /** Connects in two steps: the phone's GPS feeds the location manager; a receiver's fixes are handed in. */
    public void connect() {
        // The device comes from the location manager, where the list click put it.
        LocationDevice device = locationManager.getCurrentProvider();
        pendingDevice = null;
        remainingSteps = 1;
        // arg1 carries the percent done (50 here, 100 once connected) and obj carries the text to
        // show.
        handler.obtainMessage(1, 50, 0, "Connecting " + device).sendToTarget();
        if (ProviderFactory.PROVIDER_BUILTIN.equals(device.getProviderName())) {
            // A SecurityException comes when location permission is not granted; what 4 carries
            // its message, and the connection stops at 50.
            try {
                ((android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                        .requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000L, 0f, locationManager);
            } catch (SecurityException e) {
                handler.obtainMessage(4, e.getMessage()).sendToTarget();
                return;
            }
        }
        // Reached at once for receivers, and for the phone's GPS only after the subscription
        // succeeded.
        handler.obtainMessage(1, 100, 0, "Connected " + device).sendToTarget();
    }
}
