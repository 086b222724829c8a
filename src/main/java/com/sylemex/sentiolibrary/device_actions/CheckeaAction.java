/*
 * Performs a clock-in on an EasyClockin device. execute first applies the inherited policy check.
 * When the device's location allows remote clock-ins, it posts the clock-in through ClockinManager
 * and stops there. Otherwise, or when that post fails with a non-subscription error, it writes to
 * the device over Bluetooth and uploads a clock-in request through the shared RequestQueue. It
 * then blocks until the queue answers and turns the answer into a status notification or a
 * FailureDeviceActionException.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.ClockinManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;

import api.ApiResult;
import api.RequestQueue;
import api.ResultCallback;
import app.data.ApiRequest;
import app.data.ClockInRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckeaAction extends DeviceAction {

    public CheckeaAction(Context context) {
        super(context);
    }

    private void uploadClockin(Context context, Calendar time, Device d) throws FailureDeviceActionException {

        HashMap<String, String> m = new HashMap<>();
        m.put("uid", d.uid);
        ApiRequest request = new ApiRequest(0);
        request.putParams(m);
        request.nonce = "DEFAULT_ERROR_HANDLER";
        request.saveToQueue(context);

        // Formats the clock-in instant in UTC whatever the Calendar's own zone is, so 10:00 in a
        // UTC+2 calendar becomes 08:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("utc"));
        final String timestamp = sdf.format(time.getTime());
        request.timestamp = timestamp;

        RequestQueue queue = RequestQueue.getInstance(context);
        // The list and the one-element boolean array let the anonymous callback change state that
        // the waiting thread reads, and both are guarded by the response monitor.
        final ArrayList<ApiResult> response = new ArrayList<>();
        final boolean[] done = new boolean[1];
        queue.submit(new ResultCallback() {
            public void onResult(List<ApiResult> result) {
                synchronized (response) {
                    if (result != null) {
                        response.addAll(result);
                    }
                    done[0] = true;
                    response.notify();
                }
            }
        });
        synchronized (response) {
            try {
                // Waits only until the callback has reported, even if it fired before this point.
                while (!done[0]) {
                    response.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and processing continues with whatever results
                // were collected, possibly none.
                e.printStackTrace();
            }
            // When no results arrive, the method returns normally without notifying or throwing.
            if (!response.isEmpty()) {
                for (ApiResult result : response) {
                    // state 2: success, state 4: error
                    if (result.state == 2) {
                        ClockInRecord clockinRecord = new ClockInRecord();
                        // A tag that is not valid JSON is only logged, and the notification still
                        // goes out with the default record's type label.
                        try {
                            clockinRecord.fromJson(new JSONObject(result.tag));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        BeaconManager.getInstance(context).notifyDeviceStatus((EasyClockinDevice)d, clockinRecord.getTypeLabel(context));

                    } else if (result.state == 4) {
                        // The first error result throws at once, so later results in the list are
                        // not examined; code 215 also tells BeaconManager that the device changed
                        // before throwing.
                        switch (result.errorCode) {
                            case 215:
                                BeaconManager.getInstance(context).notifyDeviceChanged((EasyClockinDevice) d);
                                throw new FailureDeviceActionException("Subscription not configured");
                            case 203:
                                throw new FailureDeviceActionException("Device not exists");
                            default:
                                throw new FailureDeviceActionException("There was an error");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void execute(Device d, int action) throws PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, FailureDeviceActionException {
        super.execute(d, action);

        // The Location template sets only uid, so the lookup is by the device's location uid, and
        // only the first match is used.
        ArrayList<Location> foundLocations = DatabaseManager.getInstance(getContext()).getLocations(new Location(){{uid = d.locUid;}});

        if (!foundLocations.isEmpty()) {
            Location l = foundLocations.get(0);
            // allowsRemoteClockins is a nullable Boolean, so the null checks come before unboxing,
            // and null counts as not allowed.
            if (l.userSettings != null && l.userSettings.allowsRemoteClockins != null && l.userSettings.allowsRemoteClockins) {
                try {
                    ClockinManager.getInstance(getContext()).postClockin(l.uid);
                    return;
                } catch (ClockinManager.LocationNotExistsException | ClockinManager.UnknownErrorException | ClockinManager.RemoteClockinNotAllowedException ex) {
                    ex.printStackTrace();
                } catch (ClockinManager.SubscriptionNotExistsException ex) {
                    throw new FailureDeviceActionException(ex);
                }
            }
        }
        try {
            // The write of 1 happens before the upload, so a Bluetooth failure stops the action
            // before any request is queued.
            GPIOrderManager.getInstance(getContext()).write(d, 1);
            uploadClockin(getContext(), Calendar.getInstance(TimeZone.getTimeZone("UTC")), d);
        } catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
            throw new FailureDeviceActionException(e);
        }
    }
}
