/*
 * Superuser settings screen that loads Bluetooth, activity-update, geolocation and beacon-scan
 * settings from a per-user preferences file into fields, binds them to views in onCreate, and
 * writes each change straight back. A user change follows one path: a listener or a public button
 * method updates the field, saves it with apply(), and calls refreshViews. refreshViews redraws
 * the sections from those fields, and the BLE 5 PHY section from BluetoothServices state, without
 * saving anything. Most check listeners ignore changes whose button is not pressed, so the
 * setChecked calls made by refreshViews do not save again. Beacon-related changes also send
 * broadcasts through BroadcastHelper. Other buttons open test screens, clear stored checks, or
 * send a one-off BLE order to a device with timeout retries.
 */
package com.sylemex.zalnovel.extra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.google.android.gms.location.LocationRequest;

import app.activity.ActivityRecognitionManager;
import broadcast.BroadcastHelper;
import app.callbacks.CheckedChangeListener;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickHandler;
import app.callbacks.DialogActionClickListener;
import app.callbacks.RadioCheckListener;
import app.callbacks.RadioGroupListener;
import app.callbacks.SemaphoreInsertTask;
import app.data.User;
import app.devices.PinDialogClickListener;
import app.devices.SuperuserRssiDecreaseListener;
import app.devices.SuperuserRssiIncreaseListener;
import app.devices.SuperuserScanMsDecreaseListener;
import app.devices.SuperuserScanMsIncreaseListener;
import geofence.GeofenceManager;
import app.bluetooth.scan.BluetoothHelpers;
import scan.ScanDefaults;
import device.ui.ConnectingDialogFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ZalnovelSuperuserSettingsActivity extends ZalnovelActivity {

    public static final int UNSET_VALUE = 0;

    /**
     * The file is named after the current user's id, so each user keeps separate values. Every
     * setting written here goes to this file except the BLE 5 PHY choices. A new editor is taken
     * for each write.
     */
    public final SharedPreferences getPreferences() {
        return getSharedPreferences(User.getUid(this), Context.MODE_PRIVATE);
    }

    /**
     * Negative RSSI threshold, moved in steps of 5 by the RSSI buttons; from the stored default of
     * -65 those buttons keep it between -95 and -50.
     */
    public int rssiLimit;
    public LinearLayout bluetoothHeader,bluetoothContent,ble5Layout;
    public ImageView bluetoothExpand;
    public RadioButton btServiceLegacy, btServiceNew;
    public SwitchCompat bleBackgroundSwitch;
    public SegmentedGroup ble5TxPhyGroup, ble5RxPhyGroup, phyOptionsGroup;
    public RadioButton txPhy1M, txPhy2M, txPhyLeCoded, rxPhy1M, rxPhy2M, rxPhyLeCoded, phyOptionNoPreferred, phyOptionS2, phyOptionS8;

    public TextView rssiLimitText;

    public final RadioGroupListener interfaceTypeListener = new RadioGroupListener(3, this);

    public boolean bluetoothBackgroundConnections;

    /**
     * 0 and 1 both show as the new service and 2 as legacy. 1 is the default when nothing is
     * stored, but the radio listener writes only 0 or 2.
     */
    public int bluetoothService;

    public final CompoundButton.OnCheckedChangeListener backgroundConnectionsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a touch on the switch passes. The setChecked calls in refreshViews change the
            // switch without pressing it, so they neither save nor broadcast again.
            if (!buttonView.isPressed())
                return;

            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            bluetoothBackgroundConnections = isChecked;
            // The beacon scanner reads this flag from the user's preferences when it builds its
            // filters, so the scan is reset to apply it.
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putBoolean("bluetooth_background_connections", isChecked);
            editor.apply();
            BroadcastHelper.getInstance(activity).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
            activity.refreshViews();
        }
    };

    /**
     * Unlike the switch listeners this one has no pressed check, so it runs for any change in any
     * of the three PHY groups, including ones made in code. Each run re-saves all three values
     * together.
     */
    public final RadioGroup.OnCheckedChangeListener ble5PhyListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;

            // Each value starts at the 1M mask, or at no preferred option, so a group with no
            // checked button (id -1) still saves a valid choice. For example, only Rx 2M checked
            // gives tx 1M, rx 2M and no preferred option.
            int txPhy = BluetoothDevice.PHY_LE_1M_MASK;
            if (activity.ble5TxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5TxPhy1M)
                txPhy = BluetoothDevice.PHY_LE_1M_MASK;
            else if (activity.ble5TxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5TxPhy2M)
                txPhy = BluetoothDevice.PHY_LE_2M_MASK;
            else if (activity.ble5TxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5TxPhyLeCoded)
                txPhy = BluetoothDevice.PHY_LE_CODED_MASK;

            int rxPhy = BluetoothDevice.PHY_LE_1M_MASK;
            if (activity.ble5RxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5RxPhy1M)
                rxPhy = BluetoothDevice.PHY_LE_1M_MASK;
            else if (activity.ble5RxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5RxPhy2M)
                rxPhy = BluetoothDevice.PHY_LE_2M_MASK;
            else if (activity.ble5RxPhyGroup.getCheckedRadioButtonId() == R.id.radBle5RxPhyLeCoded)
                rxPhy = BluetoothDevice.PHY_LE_CODED_MASK;

            int phyOptions = BluetoothDevice.PHY_OPTION_NO_PREFERRED;
            if (activity.phyOptionsGroup.getCheckedRadioButtonId() == R.id.radBle5PhyOptionNoPreferred)
                phyOptions = BluetoothDevice.PHY_OPTION_NO_PREFERRED;
            else if (activity.phyOptionsGroup.getCheckedRadioButtonId() == R.id.radBle5PhyOptionS2)
                phyOptions = BluetoothDevice.PHY_OPTION_S2;
            else if (activity.phyOptionsGroup.getCheckedRadioButtonId() == R.id.radBle5PhyOptionS8)
                phyOptions = BluetoothDevice.PHY_OPTION_S8;

            UUID serviceUuid = BluetoothServices.SERVICE_UUID;
            // This file is not keyed by user, unlike getPreferences. refreshViews shows these
            // choices from BluetoothServices.getBluetoothState, not from these keys.
            SharedPreferences.Editor editor = activity.getSharedPreferences("user_ble_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putInt("ble5_txPhy", txPhy);
            editor.putInt("ble5_rxPhy", rxPhy);
            editor.putInt("ble5_phyOptions", phyOptions);
            editor.apply();
            activity.refreshViews();
        }
    };

    public final CompoundButton.OnCheckedChangeListener bluetoothServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;

            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;

            int service;
            // Both radio buttons share this listener, so the source button picks the value: new
            // writes 0 and legacy writes 2, and any other button returns before saving.
            if (buttonView == activity.btServiceNew)
                service = 0;
            else if (buttonView == activity.btServiceLegacy)
                service = 2;
            else
                return;

            activity.bluetoothService = service;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putInt("bluetooth_service", service);
            editor.apply();
            activity.refreshViews();
            // The same long toast is shown when the fastest geolocation interval changes.
            Toast.makeText(activity, R.string.service_changes_toast, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Whole seconds. A value of 0 or less shows as disabled, and setActivityUpdatesInterval
     * removes updates for it.
     */
    public int activityUpdatesInterval;
    public LinearLayout activityHeader, activityContent;
    public ImageView activityExpand;
    public TextView activityIntervalText;
    public SwitchCompat updatesInsideLocationSwitch;
    public boolean useActivityUpdatesInsideLocation;
    public final CompoundButton.OnCheckedChangeListener activityUpdatesListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;
            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            // Only the flag is stored. Unlike the beacon switches, no broadcast is sent.
            activity.useActivityUpdatesInsideLocation = isChecked;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putBoolean("activity_updates_inside_location", activity.useActivityUpdatesInsideLocation);
            editor.apply();
            activity.refreshViews();
        }
    };

    public LinearLayout deviceHeader,deviceContent;
    public ImageView deviceExpand;
    public SegmentedGroup interfaceTypeGroup;

    public LinearLayout geolocationHeader, geolocationContent;
    public LinearLayout userPositioningLayout;
    public ImageView geolocationExpand;

    public long geolocationInterval;
    public TextView geolocationIntervalText;
    public long geolocationFastestInterval;
    public TextView geolocationFastestText;
    public float geolocationMinDistance;
    public TextView minDistanceText;
    /**
     * Holds one of the four LocationRequest priority constants, or -1 after a pick that matched
     * none of them.
     */
    public int geolocationPriority;
    public RadioButton priorityBalanced, priorityHigh, priorityLow, priorityNo;
    public SegmentedGroup geolocationPriorityGroup;
    public boolean geolocationAllowMockLocations;
    public SwitchCompat mockLocationsSwitch;

    public final RadioGroup.OnCheckedChangeListener geolocationPriorityListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checks isPressed() on the radio button that was checked rather than on the group
            // itself.
            if (checkedId == View.NO_ID || !group.findViewById(checkedId).isPressed())
                return;

            // Stays -1 when checkedId is none of the four buttons, and that -1 is then saved as
            // is.
            int priority = -1;
            if (checkedId == R.id.radGeolocationPriorityBalanced)
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            else if (checkedId == R.id.radGeolocationPriorityHigh)
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            else if (checkedId == R.id.radGeolocationPriorityLow)
                priority = LocationRequest.PRIORITY_LOW_POWER;
            else if (checkedId == R.id.radGeolocationPriorityNo)
                priority = LocationRequest.PRIORITY_NO_POWER;

            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.geolocationPriority = priority;
            // All five geolocation values are written on every save, so the four not being changed
            // are taken from the fields and must already hold current values.
            activity.saveGeolocationSettings(activity.geolocationMinDistance, priority, activity.geolocationInterval,
                    activity.geolocationFastestInterval, activity.geolocationAllowMockLocations);
            activity.refreshViews();
        }
    };

    public final CompoundButton.OnCheckedChangeListener mockLocationsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;

            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.geolocationAllowMockLocations = isChecked;
            // The new flag is passed as a parameter, and the other four values come from the
            // fields.
            activity.saveGeolocationSettings(activity.geolocationMinDistance, activity.geolocationPriority, activity.geolocationInterval,
                    activity.geolocationFastestInterval, isChecked);
            activity.refreshViews();
        }
    };

    /**
     * The two location-service buttons share a listener whose body is empty, and refreshViews
     * never sets them, so they show only what the user taps.
     */
    public LinearLayout locationServiceHeader, locationServiceContent;
    public ImageView locationServiceExpand;
    public RadioButton locationServiceLegacy, locationServiceNew;

    public LinearLayout beaconDetectorHeader,beaconDetectorContent;
    public ImageView beaconDetectorExpand;
    public SwitchCompat beaconDetectorSwitch;
    public RadioButton beaconModeOpportunistic, beaconModeLowPower, beaconModeBalanced, beaconModeLowLatency;
    public TextView beaconRefreshText;
    public SwitchCompat listenInsideSwitch;
    public SwitchCompat restartScanSwitch;
    public SwitchCompat notificationJobSwitch;
    public SegmentedGroup detectionModeGroup;
    public LinearLayout detectionModeExtraLayout;
    public TextView detectionModeExtraTitle;
    public TextView detectionModeExtraValue;
    public Button decreaseIntervalButton, increaseIntervalButton;

    /**
     * Scan mode uses -1 for opportunistic and 0, 1, 2 for low power, balanced and low latency.
     * Detection mode uses 0, 1, 2 for normal, compare and limit.
     */
    public int beaconScanMode;
    public boolean beaconListenInside, beaconScanEnabled;
    /**
     * Stored in milliseconds and truncated to whole minutes on load; for example, 150000 ms
     * becomes 2.
     */
    public int beaconRefreshMinutes;
    public boolean beaconRestartScan, notificationJobScheduled;
    public int scanDetectionMode;
    public long scanDetectionMs;
    public int scanDetectionRssiLimit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_superuser_settings);
        super.onCreate(savedInstanceState);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.superuser_settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences preferences = getPreferences();
        // Defaults for a user with nothing stored: service 1 (shown as new), RSSI -65, background
        // connections on, geolocation minimum distance 100 m and balanced priority.
        bluetoothService = preferences.getInt("bluetooth_service", 1);
        rssiLimit = preferences.getInt("rssi_limit", -65);
        bluetoothBackgroundConnections = preferences.getBoolean("bluetooth_background_connections", true);
        // The default interval is converted from milliseconds to whole seconds, dropping any
        // remainder, so it matches the seconds that setActivityUpdatesInterval stores.
        activityUpdatesInterval = preferences.getInt("activity_updates_interval", (int) TimeUnit.MILLISECONDS.toSeconds(ActivityRecognitionManager.DEFAULT_INTERVAL_MILLIS));
        useActivityUpdatesInsideLocation = preferences.getBoolean("activity_updates_inside_location", true);
        // Stored in milliseconds, kept here in seconds
        geolocationInterval = TimeUnit.MILLISECONDS.toSeconds(preferences.getLong("geolocation_interval", GeofenceManager.DEFAULT_DWELL_MS));
        geolocationFastestInterval = TimeUnit.MILLISECONDS.toSeconds(preferences.getLong("geolocation_interval_fastest", GeofenceManager.FASTEST_INTERVAL_MS));
        geolocationMinDistance = preferences.getFloat("geolocation_min_distance", (float) 100);
        geolocationPriority = preferences.getInt("geolocation_priority", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        geolocationAllowMockLocations = preferences.getBoolean("geolocation_allow_mock_locations", false);
        int locationService = preferences.getInt("location_service", -1);
        beaconScanMode = preferences.getInt("beacon_scan_mode", 0);
        beaconListenInside = preferences.getBoolean("beacon_only_listen_devices_inside", false);
        beaconScanEnabled = preferences.getBoolean("beacon_scan_enabled", true);
        // The stored milliseconds are truncated to minutes, so anything under 60000 ms loads as 0
        // and shows as disabled.
        beaconRefreshMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(preferences.getLong("beacon_refresh_interval", ScanDefaults.DEFAULT_BEACON_REFRESH_INTERVAL_MS));
        beaconRestartScan = preferences.getBoolean("beacon_restart_scan_when_display_turns_on", true);
        notificationJobScheduled = preferences.getBoolean("notification_job_scheduled", false);
        scanDetectionMode = preferences.getInt("scan_detection_mode", 2); // 2 refers to limit mode
        scanDetectionMs = preferences.getLong("scan_detection_ms", 1000);
        scanDetectionRssiLimit = preferences.getInt("scan_detection_rssi_limit", -90);

        // Bluetooth views.
        bluetoothHeader = (LinearLayout) findViewById(R.id.linlaBluetoothHeader);
        bluetoothContent = (LinearLayout) findViewById(R.id.linlaBluetoothContent);
        bluetoothExpand = (ImageView) findViewById(R.id.ivBluetoothExpand);
        rssiLimitText = (TextView) findViewById(R.id.tvRssiLimit);
        btServiceLegacy = (RadioButton) findViewById(R.id.radBtServiceLegacy);
        btServiceNew = (RadioButton) findViewById(R.id.radBtServiceNew);
        bleBackgroundSwitch = (SwitchCompat) findViewById(R.id.swBleBackgroundConnections);
        ble5Layout = (LinearLayout) findViewById(R.id.linlaBle5);
        ble5TxPhyGroup = (SegmentedGroup) findViewById(R.id.segBle5TxPhy);
        txPhy1M = (RadioButton) findViewById(R.id.radBle5TxPhy1M);
        txPhy2M = (RadioButton) findViewById(R.id.radBle5TxPhy2M);
        txPhyLeCoded = (RadioButton) findViewById(R.id.radBle5TxPhyLeCoded);
        ble5RxPhyGroup = (SegmentedGroup) findViewById(R.id.segBle5RxPhy);
        rxPhy1M = (RadioButton) findViewById(R.id.radBle5RxPhy1M);
        rxPhy2M = (RadioButton) findViewById(R.id.radBle5RxPhy2M);
        rxPhyLeCoded = (RadioButton) findViewById(R.id.radBle5RxPhyLeCoded);
        phyOptionsGroup = (SegmentedGroup) findViewById(R.id.segBle5PhyOptions);
        phyOptionNoPreferred = (RadioButton) findViewById(R.id.radBle5PhyOptionNoPreferred);
        phyOptionS2 = (RadioButton) findViewById(R.id.radBle5PhyOptionS2);
        phyOptionS8 = (RadioButton) findViewById(R.id.radBle5PhyOptionS8);

        // Each section header gets its own click handler object. refreshViews turns the header's
        // arrow to 270 degrees when that section's content is visible and to 90 otherwise.
        bluetoothHeader.setOnClickListener(new ClickDispatcher(7, this));
        bleBackgroundSwitch.setOnCheckedChangeListener(backgroundConnectionsListener);
        btServiceLegacy.setOnCheckedChangeListener(bluetoothServiceListener);
        btServiceNew.setOnCheckedChangeListener(bluetoothServiceListener);

        // The PHY support checks and PHY constants used here arrive with Android 8.0 (API 26), so
        // on older versions the whole BLE 5 section is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ble5Layout.setVisibility(View.GONE);
        } else {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without a default adapter the section stays visible, but its groups get no listener,
            // so picks there are not saved.
            if (btAdapter != null) {
                // When LE Coded is unsupported, all three PHY options are disabled as well, since
                // S2 and S8 are the coding schemes of the Coded PHY.
                if (!btAdapter.isLeCodedPhySupported()) {
                    txPhyLeCoded.setEnabled(false);
                    rxPhyLeCoded.setEnabled(false);
                    phyOptionNoPreferred.setEnabled(false);
                    phyOptionS2.setEnabled(false);
                    phyOptionS8.setEnabled(false);
                }
                if (!btAdapter.isLe2MPhySupported()) {
                    txPhy2M.setEnabled(false);
                    rxPhy2M.setEnabled(false);
                }

                ble5TxPhyGroup.setOnCheckedChangeListener(ble5PhyListener);
                ble5RxPhyGroup.setOnCheckedChangeListener(ble5PhyListener);
                phyOptionsGroup.setOnCheckedChangeListener(ble5PhyListener);
            }
        }

        // Device views.
        deviceHeader = (LinearLayout) findViewById(R.id.linlaDeviceHeader);
        deviceContent = (LinearLayout) findViewById(R.id.linlaDeviceContent);
        deviceExpand = (ImageView) findViewById(R.id.ivDeviceExpand);

        deviceHeader.setOnClickListener(new SemaphoreInsertTask(6, this));
        interfaceTypeGroup = (SegmentedGroup) findViewById(R.id.segInterfaceType);
        RadioButton btnLegacy = (RadioButton) findViewById(R.id.btnInterfaceTypeLegacy);
        RadioButton btnNew = (RadioButton) findViewById(R.id.btnInterfaceTypeNew);
        // Stored as a long. The value 2 selects the new type, and any other value, including the
        // default 1, selects legacy.
        long interfaceType = preferences.getLong("interface_type", 1);
        if (interfaceType == 2l)
            interfaceTypeGroup.check(R.id.btnInterfaceTypeNew);
        else
            interfaceTypeGroup.check(R.id.btnInterfaceTypeLegacy);
        // The listener is attached after the initial check, so loading the stored value does not
        // trigger it.
        interfaceTypeGroup.setOnCheckedChangeListener(interfaceTypeListener);

        // Activity views.
        activityHeader = (LinearLayout) findViewById(R.id.linlaActivityHeader);
        activityContent = (LinearLayout) findViewById(R.id.linlaActivityContent);
        activityExpand = (ImageView) findViewById(R.id.ivActivityExpand);
        activityIntervalText = (TextView) findViewById(R.id.tvActivityUpdatesInterval);
        updatesInsideLocationSwitch = (SwitchCompat) findViewById(R.id.swUseUpdatesInsideLocation);

        activityHeader.setOnClickListener(new SuperuserScanMsDecreaseListener(this, 0));
        updatesInsideLocationSwitch.setOnCheckedChangeListener(activityUpdatesListener);

        // Geolocation views.
        geolocationHeader = (LinearLayout) findViewById(R.id.linlaGeolocationHeader);
        geolocationContent = (LinearLayout) findViewById(R.id.linlaGeolocationContent);
        userPositioningLayout = (LinearLayout) findViewById(R.id.layoutUserPositioning);
        geolocationExpand = (ImageView) findViewById(R.id.ivGeolocationExpand);
        geolocationIntervalText = (TextView) findViewById(R.id.tvGeolocationInterval);
        geolocationFastestText = (TextView) findViewById(R.id.tvGeolocationIntervalFastest);
        minDistanceText = (TextView) findViewById(R.id.tvGeolocationMinDistance);
        priorityBalanced = (RadioButton) findViewById(R.id.radGeolocationPriorityBalanced);
        priorityHigh = (RadioButton) findViewById(R.id.radGeolocationPriorityHigh);
        priorityLow = (RadioButton) findViewById(R.id.radGeolocationPriorityLow);
        priorityNo = (RadioButton) findViewById(R.id.radGeolocationPriorityNo);
        geolocationPriorityGroup = findViewById(R.id.segGeolocationPriority);
        mockLocationsSwitch = findViewById(R.id.swGeolocationAllowMockLocations);

        geolocationHeader.setOnClickListener(new SuperuserScanMsIncreaseListener(this, 0));
        userPositioningLayout.setOnClickListener(new SuperuserRssiIncreaseListener(this, 0));
        geolocationPriorityGroup.setOnCheckedChangeListener(geolocationPriorityListener);
        mockLocationsSwitch.setOnCheckedChangeListener(mockLocationsListener);

        // Location service views.
        locationServiceHeader = (LinearLayout) findViewById(R.id.linlaLocationServiceHeader);
        locationServiceContent = (LinearLayout) findViewById(R.id.linlaLocationServiceContent);
        locationServiceExpand = (ImageView) findViewById(R.id.ivLocationServiceExpand);
        locationServiceLegacy = (RadioButton) findViewById(R.id.radLocationServiceLegacy);
        locationServiceNew = (RadioButton) findViewById(R.id.radLocationServiceNew);

        locationServiceHeader.setOnClickListener(new SuperuserRssiDecreaseListener(this, 0));
        locationServiceLegacy.setOnCheckedChangeListener(locationServiceListener);
        locationServiceNew.setOnCheckedChangeListener(locationServiceListener);

        // Beacon views.
        beaconDetectorSwitch = (SwitchCompat) findViewById(R.id.swBeaconDetectorEnabled);
        beaconDetectorHeader = (LinearLayout) findViewById(R.id.linlaBeaconDetectorHeader);
        beaconDetectorContent = (LinearLayout) findViewById(R.id.linlaBeaconDetectorContent);
        beaconDetectorExpand = (ImageView) findViewById(R.id.ivBeaconDetectorExpand);
        beaconModeOpportunistic = (RadioButton) findViewById(R.id.radBeaconModeOpportunistic);
        beaconModeLowPower = (RadioButton) findViewById(R.id.radBeaconModeLowPower);
        beaconModeBalanced = (RadioButton) findViewById(R.id.radBeaconModeBalanced);
        beaconModeLowLatency = (RadioButton) findViewById(R.id.radBeaconModeLowLatency);
        listenInsideSwitch = (SwitchCompat) findViewById(R.id.swBeaconListenOnlyInsideLocation);
        beaconRefreshText = (TextView) findViewById(R.id.tvBeaconRefreshInterval);
        restartScanSwitch = (SwitchCompat) findViewById(R.id.swBeaconRestartScanWhenDisplayTurnsOn);
        notificationJobSwitch = (SwitchCompat) findViewById(R.id.swNotificationJobScheduled);
        detectionModeGroup = (SegmentedGroup) findViewById(R.id.segDetectionMode);
        detectionModeExtraLayout = (LinearLayout) findViewById(R.id.linlaDetectionModeExtra);
        detectionModeExtraTitle = (TextView) findViewById(R.id.tvDetectionModeExtraTitle);
        detectionModeExtraValue = (TextView) findViewById(R.id.tvDetectionModeExtraValue);
        decreaseIntervalButton = (Button) findViewById(R.id.btnDetectionModeDecreaseInterval);
        increaseIntervalButton = (Button) findViewById(R.id.btnDetectionModeIncreaseInterval);

        beaconDetectorHeader.setOnClickListener(new ClickHandler(4, this));
        beaconModeOpportunistic.setOnCheckedChangeListener(beaconScanModeListener);
        beaconModeLowPower.setOnCheckedChangeListener(beaconScanModeListener);
        beaconModeBalanced.setOnCheckedChangeListener(beaconScanModeListener);
        beaconModeLowLatency.setOnCheckedChangeListener(beaconScanModeListener);
        beaconDetectorSwitch.setOnCheckedChangeListener(beaconScanEnabledListener);
        listenInsideSwitch.setOnCheckedChangeListener(beaconListenInsideListener);
        restartScanSwitch.setOnCheckedChangeListener(beaconRestartScanListener);
        notificationJobSwitch.setOnCheckedChangeListener(notificationJobListener);
        // This listener is attached before the stored mode is checked below, so that initial check
        // passes through it.
        detectionModeGroup.setOnCheckedChangeListener(new RadioCheckListener(2, this));

        // A stored mode outside 0 to 2 leaves the group with no button checked.
        switch (scanDetectionMode) {
            case 0:
                detectionModeGroup.check(R.id.btnDetectionModeNormal);
                break;
            case 1:
                detectionModeGroup.check(R.id.btnDetectionModeCompare);
                break;
            case 2:
                detectionModeGroup.check(R.id.btnDetectionModeLimit);
                break;
        }

        // Draws every section once all views are found and all listeners are set. From here on,
        // the pressed checks keep its setChecked calls from saving.
        refreshViews();
    }

    public final CheckedChangeListener notificationJobListener = new CheckedChangeListener(2, this);

    public final LocationServiceListener locationServiceListener = new LocationServiceListener();

    /**
     * Saves the interval in seconds and applies it at once. A positive value requests updates
     * every seconds × 1000 ms (for example, 30 becomes 30000), and zero or less removes them. When
     * getInstance returns null, nothing is stored or requested.
     */
    public final void setActivityUpdatesInterval(int seconds) {
        ActivityRecognitionManager manager = ActivityRecognitionManager.getInstance(this);
        if (manager == null)
            return;
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("activity_updates_interval", seconds);
        editor.apply();

        if (seconds > 0)
            manager.requestUpdates(TimeUnit.SECONDS.toMillis(seconds));
        else
            manager.removeUpdates();
    }

    /**
     * Writes all five geolocation values in one apply(). The intervals arrive in seconds and are
     * stored as milliseconds, so 5 becomes 5000; onCreate turns them back into seconds.
     */
    public final void saveGeolocationSettings(float minDistanceMeters, int priority, long interval, long fastestInterval, boolean allowMockLocations) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("geolocation_interval",
                TimeUnit.SECONDS.toMillis(interval));
        editor.putLong("geolocation_interval_fastest",
                (int) TimeUnit.SECONDS.toMillis(fastestInterval));
        editor.putFloat("geolocation_min_distance", minDistanceMeters);
        editor.putInt("geolocation_priority", priority);
        editor.putBoolean("geolocation_allow_mock_locations", allowMockLocations);
        editor.apply();
    }

    public final CompoundButton.OnCheckedChangeListener beaconScanModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;
            int mode;
            // The mode is chosen by the button's id, not by comparing instances. An unknown id
            // returns before anything is saved or broadcast.
            if (buttonView.getId() == R.id.radBeaconModeOpportunistic)
                mode = -1;
            else if (buttonView.getId() == R.id.radBeaconModeLowPower)
                mode = 0;
            else if (buttonView.getId() == R.id.radBeaconModeBalanced)
                mode = 1;
            else if (buttonView.getId() == R.id.radBeaconModeLowLatency)
                mode = 2;
            else
                return;

            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.beaconScanMode = mode;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putInt("beacon_scan_mode", mode);
            editor.apply();
            activity.refreshViews();
            // apply() updates the in-memory preferences before it returns, so a receiver reading
            // them after this broadcast sees the new mode.
            BroadcastHelper.getInstance(activity).sendBroadcast(new Intent("BeaconDetectorBase.RELOAD_SETTINGS"));
        }
    };

    public final CompoundButton.OnCheckedChangeListener beaconScanEnabledListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;
            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.beaconScanEnabled = isChecked;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putBoolean("beacon_scan_enabled", activity.beaconScanEnabled);
            editor.apply();
            activity.refreshViews();
            // Enabling or disabling the scan sends the same reload broadcast as a scan-mode
            // change.
            BroadcastHelper.getInstance(activity).sendBroadcast(new Intent("BeaconDetectorBase.RELOAD_SETTINGS"));
        }
    };

    public final CompoundButton.OnCheckedChangeListener beaconListenInsideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;
            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.beaconListenInside = isChecked;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putBoolean("beacon_only_listen_devices_inside", activity.beaconListenInside);
            editor.apply();
            activity.refreshViews();
            // This switch and the restart switch send RESET_SCAN, while the scan-mode and enable
            // changes send RELOAD_SETTINGS.
            BroadcastHelper.getInstance(activity).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
        }
    };

    public final CompoundButton.OnCheckedChangeListener beaconRestartScanListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;
            ZalnovelSuperuserSettingsActivity activity = ZalnovelSuperuserSettingsActivity.this;
            activity.beaconRestartScan = isChecked;
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            editor.putBoolean("beacon_restart_scan_when_display_turns_on", activity.beaconRestartScan);
            editor.apply();
            activity.refreshViews();
            BroadcastHelper.getInstance(activity).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
        }
    };


    /**
     * Minutes are stored as milliseconds, so 3 becomes 180000, and a reset of the refresh task is
     * broadcast. 0 is stored as 0 ms and shows as disabled.
     */
    public final void setBeaconRefreshInterval(int minutes) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("beacon_refresh_interval", TimeUnit.MINUTES.toMillis(minutes));
        editor.apply();
        BroadcastHelper.getInstance(this).sendBroadcast(new Intent("BeaconDetectorBase.RESET_REFRESH_TASK"));
    }

    // Sends an order to the first device with the given Bluetooth id.
    // After a timeout the order is sent again while retries is greater than zero.
    public final void sendDeviceBleOrder(final String bluetoothId, final boolean showDialog, final int retries) {
        // The dialog is shown before the device lookup, so it is dismissed again when no device
        // matches and the method returns early.
        final ConnectingDialogFragment dialog = new ConnectingDialogFragment();
        if (showDialog) {
            dialog.prepare();
            dialog.show(getSupportFragmentManager(), "Loading");
        }
        // Only the first match is used. An empty list ends the call with no order sent and no
        // receiver registered.
        List<Device> devices = Device.getDevicesByBluetoothId(this, bluetoothId);
        if (devices.isEmpty()) {
            if (showDialog)
                dialog.dismiss();
            return;
        }
        Device device = devices.get(0);

        // A new session is built for each attempt, and the receiver below listens on this
        // session's intentAction.
        final BleOrderSession order = new BleOrderSession(this);
        order.orderType = 2;
        order.action = -32;
        order.data = BluetoothHelpers.encodeIntBytes(4, 1);

        // The receiver is registered before the order is sent, so a quick reply is not missed. It
        // unregisters itself on timeout or on finish; any other action leaves it registered.
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getStringExtra("action");

                if ("BluetoothLeService.ACTION_TIMEOUT".equals(action)) {
                    // Timed out. Dismiss dialog and resend the order
                    if (showDialog && !dialog.isHidden())
                        dialog.dismiss();
                    lbm.unregisterReceiver(this);

                    // Each retry is a fresh call with one fewer retry. For example, retries = 2
                    // allows up to three sends in total, each with its own dialog and receiver.
                    if (retries > 0)
                        sendDeviceBleOrder(bluetoothId, showDialog, retries-1);

                } else if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
                    // Order finished. Dismiss the dialog
                    if (showDialog && !dialog.isHidden())
                        dialog.dismiss();
                    lbm.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(order.intentAction));

        device.sendBleOrder(order);
    }

    /**
     * Reads fields and view visibility only and saves nothing, so callers change a field and
     * persist it first, then call this.
     */
    public final void refreshViews() {
        if (bluetoothContent.getVisibility() == View.VISIBLE)
            bluetoothExpand.setRotation(270);
        else
            bluetoothExpand.setRotation(90);
        rssiLimitText.setText(Integer.toString(rssiLimit));
        btServiceLegacy.setChecked(bluetoothService == 2);
        // Both 0 and 1 count as the new service, so the default 1 shows as new.
        btServiceNew.setChecked(bluetoothService == 0 || bluetoothService == 1);
        bleBackgroundSwitch.setChecked(bluetoothBackgroundConnections);

        BluetoothServices.BluetoothState state = BluetoothServices.getBluetoothState(this);
        // A null state hides the BLE 5 section even on Android 8.0 or later. A mask matching no
        // case leaves that group's buttons as they were.
        if (state == null) {
            ble5Layout.setVisibility(View.GONE);
        } else {
            switch (state.txPhy) {
                case BluetoothDevice.PHY_LE_1M_MASK:
                    txPhy1M.setChecked(true);
                    break;
                case BluetoothDevice.PHY_LE_2M_MASK:
                    txPhy2M.setChecked(true);
                    break;
                case BluetoothDevice.PHY_LE_CODED_MASK:
                    txPhyLeCoded.setChecked(true);
                    break;
            }
            switch (state.rxPhy) {
                case BluetoothDevice.PHY_LE_1M_MASK:
                    rxPhy1M.setChecked(true);
                    break;
                case BluetoothDevice.PHY_LE_2M_MASK:
                    rxPhy2M.setChecked(true);
                    break;
                case BluetoothDevice.PHY_LE_CODED_MASK:
                    rxPhyLeCoded.setChecked(true);
                    break;
            }
            switch (state.phyOptions) {
                case BluetoothDevice.PHY_OPTION_NO_PREFERRED:
                    phyOptionNoPreferred.setChecked(true);
                    break;
                case BluetoothDevice.PHY_OPTION_S2:
                    phyOptionS2.setChecked(true);
                    break;
                case BluetoothDevice.PHY_OPTION_S8:
                    phyOptionS8.setChecked(true);
                    break;
            }
        }

        if (deviceContent.getVisibility() == View.VISIBLE)
            deviceExpand.setRotation(270);
        else
            deviceExpand.setRotation(90);

        if (activityContent.getVisibility() == View.VISIBLE)
            activityExpand.setRotation(270);
        else
            activityExpand.setRotation(90);

        // 0 or less shows the disabled text; otherwise the seconds are shown, so 30 shows as "30
        // s".
        if (activityUpdatesInterval <= 0)
            activityIntervalText.setText(R.string.disabled);
        else
            activityIntervalText.setText(activityUpdatesInterval + " s");

        updatesInsideLocationSwitch.setChecked(useActivityUpdatesInsideLocation);

        if (geolocationContent.getVisibility() == View.VISIBLE)
            geolocationExpand.setRotation(270);
        else
            geolocationExpand.setRotation(90);

        geolocationIntervalText.setText(geolocationInterval + " s");
        geolocationFastestText.setText(geolocationFastestInterval + " s");
        // The distance is a float, so the default 100 shows as "100.0 m".
        minDistanceText.setText(geolocationMinDistance + " m");
        mockLocationsSwitch.setChecked(geolocationAllowMockLocations);
        // A priority outside the four constants, such as -1, leaves whichever button was checked
        // before.
        switch (geolocationPriority) {
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                priorityBalanced.setChecked(true);
                break;
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                priorityHigh.setChecked(true);
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                priorityLow.setChecked(true);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                priorityNo.setChecked(true);
                break;
        }

        if (locationServiceContent.getVisibility() == View.VISIBLE)
            locationServiceExpand.setRotation(270);
        else
            locationServiceExpand.setRotation(90);

        if (beaconDetectorContent.getVisibility() == View.VISIBLE)
            beaconDetectorExpand.setRotation(270);
        else
            beaconDetectorExpand.setRotation(90);
        // Each button is set from a comparison, so a mode outside -1 to 2 unchecks all four.
        beaconModeOpportunistic.setChecked(beaconScanMode == -1);
        beaconModeLowPower.setChecked(beaconScanMode == 0);
        beaconModeBalanced.setChecked(beaconScanMode == 1);
        beaconModeLowLatency.setChecked(beaconScanMode == 2);
        listenInsideSwitch.setChecked(beaconListenInside);
        beaconDetectorSwitch.setChecked(beaconScanEnabled);
        // The same rule as the activity interval: 0 or less shows disabled, so 5 shows as "5
        // mins".
        if (beaconRefreshMinutes <= 0)
            beaconRefreshText.setText(R.string.disabled);
        else
            beaconRefreshText.setText(beaconRefreshMinutes + " mins");
        restartScanSwitch.setChecked(beaconRestartScan);
        notificationJobSwitch.setChecked(notificationJobScheduled);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home item is handled, and it finishes this activity. Other items
        // return false without reaching super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for a Bluetooth id in a dialog with one text field. The OK handler receives both the
     * inflated view and its field, and the cancel button gets its own listener object.
     */
    public void enablePairing(View v) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_with_edit_text, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.setHint(R.string.bluetooth_id);

        builder.setTitle(getText(R.string.pairing_enable));
        builder.setView(view);
        builder.setPositiveButton(getText(android.R.string.ok), new PinDialogClickListener(this, view, editText));
        builder.setNegativeButton(getText(android.R.string.cancel), new DialogActionClickListener(1, this));
        builder.show();
    }

    /**
     * Like the other launchers below, it is public void with one View parameter, the form an XML
     * onClick attribute needs, and it only starts the named screen.
     */
    public void garageDoorTest(View v) {
        Intent intent = new Intent(this, ZalnovelGarageDoorTestActivity.class);
        startActivity(intent);
    }

    public void garageDoorTestNew(View v) {
        Intent intent = new Intent(this, ZalnovelGarageDoorNewTestActivity.class);
        startActivity(intent);
    }

    public void bleTest(View v) {
        Intent intent = new Intent(this, ZalnovelBLETest.class);
        startActivity(intent);
    }

    public void multiBtStressTest(View v) {
        Intent intent = new Intent(this, ZalnovelBluetoothTestActivity.class);
        startActivity(intent);
    }

    public void deviceTest(View view) {
        Intent intent = new Intent(this, ZalnovelDeviceScriptActivity.class);
        startActivity(intent);
    }

    public void deviceFinder(View view) {
        Intent intent = new Intent(this, DeviceFinderActivity.class);
        startActivity(intent);
    }

    public void advertiser(View view) {
        Intent intent = new Intent(this, ZalnovelAdvertisementTestActivity.class);
        startActivity(intent);
    }

    public void geofencesList(View view) {
        Intent intent = new Intent(this, GeofenceListActivity.class);
        startActivity(intent);
    }

    public void nfcUpdate(View view) {
        Intent intent = new Intent(this, NFCDeviceUpdateActivity.class);
        startActivity(intent);
    }

    public void jobResetLog(View view) {
        Intent intent = new Intent(this, JobResetLogsActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a test notification through BeaconManager without leaving this screen.
     */
    public void notificationTest(View view) {
        BeaconManager.showTestNotification(this);
    }

    /**
     * Shows a short OK or error toast, depending on the boolean returned when the check
     * preferences are cleared.
     */
    public void clearChecks(View view) {
        boolean result = ZalnovelCheckManager.clearSharedPreferences(this);
        if (result) {
            Toast.makeText(this, R.string.ok, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds 5 despite the name, making the value less negative. From -65 it goes to -60, -55 and
     * -50, and then further presses do nothing.
     */
    public void decreaseRssiLimit(View v) {
        if (rssiLimit >= -50)
            return;
        rssiLimit += 5;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("rssi_limit", rssiLimit);
        editor.apply();
        refreshViews();
    }

    /**
     * Subtracts 5 toward -95. From -65 it takes six presses to reach -95, after which further
     * presses do nothing.
     */
    public void increaseRssiLimit(View v) {
        if (rssiLimit <= -95)
            return;
        rssiLimit -= 5;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("rssi_limit", rssiLimit);
        editor.apply();
        refreshViews();
    }

    /**
     * Below 5 nothing changes, so from 5 the next press reaches 0 and removes updates, while a
     * stored 3 cannot be lowered.
     */
    public void decreaseActivityUpdatesInterval(View v) {
        if (activityUpdatesInterval < 5)
            return;
        activityUpdatesInterval -= 5;
        setActivityUpdatesInterval(activityUpdatesInterval);
        refreshViews();
    }

    /**
     * There is no upper bound, and each press also re-requests updates at the new rate.
     */
    public void increaseActivityUpdatesInterval(View v) {
        activityUpdatesInterval += 5;
        setActivityUpdatesInterval(activityUpdatesInterval);
        refreshViews();
    }

    /**
     * Steps of one second with a floor of 0. A 0 is saved as 0 ms and shown as "0 s".
     */
    public void decreaseGeolocationInterval(View v) {
        if (geolocationInterval <= 0)
            return;
        geolocationInterval -= 1;
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * No upper bound. The new value is written in milliseconds along with the other four
     * geolocation values.
     */
    public void increaseGeolocationInterval(View v) {
        geolocationInterval += 1;
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * The same steps and floor as the normal interval, but the service-change toast is shown
     * before saving.
     */
    public void decreaseGeolocationIntervalFastest(View v) {
        if (geolocationFastestInterval <= 0)
            return;
        geolocationFastestInterval -= 1;
        Toast.makeText(this, R.string.service_changes_toast, Toast.LENGTH_LONG).show();
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * No upper bound. Like the decrease, it shows the service-change toast on every press.
     */
    public void increaseGeolocationIntervalFastest(View v) {
        geolocationFastestInterval += 1;
        Toast.makeText(this, R.string.service_changes_toast, Toast.LENGTH_LONG).show();
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * Steps of 5 m. A value under 5 cannot be lowered, so 100 reaches 0 in twenty presses.
     */
    public void decreaseGeolocationMinDistance(View v) {
        if (geolocationMinDistance < 5)
            return;
        geolocationMinDistance -= 5;
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * No upper bound; each press adds 5 m and saves all geolocation values.
     */
    public void increaseGeolocationMinDistance(View v) {
        geolocationMinDistance += 5;
        saveGeolocationSettings(geolocationMinDistance, geolocationPriority, geolocationInterval,
                geolocationFastestInterval, geolocationAllowMockLocations);
        refreshViews();
    }

    /**
     * Steps of one minute. Reaching 0 stores 0 ms, which refreshViews shows as disabled.
     */
    public void decreaseBeaconRefreshInterval(View v) {
        if (beaconRefreshMinutes <= 0)
            return;
        beaconRefreshMinutes -= 1;
        setBeaconRefreshInterval(beaconRefreshMinutes);
        refreshViews();
    }

    /**
     * No upper bound. Each press stores the new value in milliseconds and broadcasts a
     * refresh-task reset.
     */
    public void increaseBeaconRefreshInterval(View v) {
        beaconRefreshMinutes += 1;
        setBeaconRefreshInterval(beaconRefreshMinutes);
        refreshViews();
    }

}
