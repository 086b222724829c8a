/*
 * Developer screen for trying BLE advertising. The toggle button reads the advertising flag to
 * decide between starting and stopping. startAdvertising fetches the LE advertiser and hands it
 * settings, data and the shared callback. The flag only becomes true when the callback reports
 * success, while stopAdvertising clears it at once. The same callback object is passed to stop,
 * because the platform uses it to identify which advertisement to end. onDestroy stops a running
 * advertisement.
 */
package com.sylemex.zalnovel.extra;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * Developer screen: checks that the phone can send BLE advertisements. A button starts or stops
 * advertising (low latency, not connectable) and the text shows the result or the error code.
 */
public class ZalnovelAdvertisementTestActivity extends ZalnovelActivity {

    public TextView statusText;
    public Button toggleButton;
    /**
     * Set only by the callback and by stopAdvertising. A start that is still pending leaves it
     * false.
     */
    public boolean advertising = false;
    public BluetoothLeAdvertiser advertiser;

    /**
     * The same instance must reach both startAdvertising and stopAdvertising, because the
     * advertiser matches the running advertisement by its callback.
     */
    public final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            advertising = true;
            // settingsInEffect holds the settings the platform actually applied, so the power
            // shown can differ from the HIGH level requested.
            statusText.setText(getString(R.string.advertisement_test_started, settingsInEffect.getTxPowerLevel()));
            toggleButton.setText(R.string.advertisement_test_stop);
        }

        @Override
        public void onStartFailure(int errorCode) {
            advertising = false;
            statusText.setText(getString(R.string.advertisement_test_failed, errorCode));
            toggleButton.setText(R.string.advertisement_test_start);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_advertisement_test);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.advertisement_test_title));
        }

        this.statusText = findViewById(R.id.textStatus);
        this.toggleButton = findViewById(R.id.btnToggleAdvertising);
        this.toggleButton.setOnClickListener(v -> {
            // A tap while a start is pending, or after a failure, sees false and starts again.
            if (this.advertising) {
                stopAdvertising();
            } else {
                startAdvertising();
            }
        });
    }

    /**
     * Lint's permission warning is suppressed here. The platform still checks the Bluetooth
     * permissions when the advertiser is called.
     */
    @SuppressLint("MissingPermission")
    public final void startAdvertising() {
        BluetoothManager manager = getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // The advertiser stays null when there is no Bluetooth service or adapter, when Bluetooth
        // is off, or when the phone cannot advertise. That case only shows a message and leaves
        // the flag unchanged.
        this.advertiser = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
        if (this.advertiser == null) {
            this.statusText.setText(R.string.advertisement_test_not_supported);
            return;
        }
        // Low-latency mode and high power make the advertisement frequent and strong.
        // Non-connectable means scanners can only see it.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        // The device name is left out, so the payload carries only the TX power field.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(true)
                .build();
        this.advertiser.startAdvertising(settings, data, this.advertiseCallback);
    }

    @SuppressLint("MissingPermission")
    public final void stopAdvertising() {
        if (this.advertiser != null) {
            this.advertiser.stopAdvertising(this.advertiseCallback);
        }
        // The screen is reset to "stopped" even when no advertiser was ever obtained.
        this.advertising = false;
        this.statusText.setText(R.string.advertisement_test_stopped);
        this.toggleButton.setText(R.string.advertisement_test_start);
    }

    @Override
    public void onDestroy() {
        // The advertisement is stopped before the screen goes away, so it does not keep running
        // with a callback that points at dead views.
        if (this.advertising) {
            stopAdvertising();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
