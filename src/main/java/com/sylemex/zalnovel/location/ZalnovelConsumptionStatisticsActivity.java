/*
 * Shows advanced consumption statistics for the device whose uid comes in the "uid" intent extra.
 * onCreate builds a ConsumptionStatisticsController and starts a DeviceJsonHandler query for that
 * device's row, using the controller's presenter as the handler. The controller's viewModel
 * device, activity and powerReceiver are then used by the lifecycle callbacks. onPause sets the
 * device's consumption state to 0 and unregisters the power receiver. onRestart sets the state to
 * 2 and registers the receiver again, filtered on the device uid.
 */
package com.sylemex.zalnovel.location;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

import app.device.Plug30Device;

import app.location.ConsumptionStatisticsController;
import app.location.DeviceJsonHandler;
import app.location.ContextHolder;

import broadcast.BroadcastHelper;

public class ZalnovelConsumptionStatisticsActivity extends BluetoothBaseActivity {

    public ConsumptionStatisticsController helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // the content view in place.
        setContentView(R.layout.activity_consumption_advanced);

        super.onCreate(savedInstanceState);

        // Created after super.onCreate; every later callback reaches the presenter, device and
        // receiver through this controller.
        this.helper = new ConsumptionStatisticsController(this);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.advanced_statistics));
        }

        String uid = getIntent().getStringExtra("uid");
        ContextHolder queryHandler = this.helper.presenter;
        // The selection "uid=?" is bound to the intent's uid, so the query targets only that
        // device's row.
        new DeviceJsonHandler(queryHandler, queryHandler.context)
                .execute("ReadableDatabase", "Select", "device", null, "uid=?", new String[]{uid}, null, null,
                null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The device is null until the controller has one, and then the state change is
            // skipped.
            Plug30Device device = this.helper.viewModel;
            if (device != null) {
                device.setConsumptionState(this.helper.activity, 0);
            }
        } catch (FailureDeviceActionException e) {
            e.printStackTrace();
        }
        try {
            // Any exception from unregistering is swallowed, so a pause with no registered
            // receiver does not crash.
            BroadcastHelper.getInstance(this.helper.activity).unregisterReceiver(this.helper.powerReceiver);
        } catch (Exception e) {}
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            Plug30Device device = this.helper.viewModel;
            if (device != null) {
                device.setConsumptionState(this.helper.activity, 2);
            }
        } catch (FailureDeviceActionException e) {
            e.printStackTrace();
        }
        if (this.helper.viewModel != null) {
            BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this.helper.activity);
            // The filter's action is the device uid, so only broadcasts sent with that uid as
            // their action reach powerReceiver.
            IntentFilter filter = new IntentFilter(this.helper.viewModel.uid);
            broadcastHelper.registerReceiver(this.helper.powerReceiver, filter);
        }
    }
}
