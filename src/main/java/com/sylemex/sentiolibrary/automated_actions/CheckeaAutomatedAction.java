/*
 * Automated action that records a clock-in for a device. execute enforces the device policy, reads
 * the device clock through GPIOrderManager and converts that count of seconds into a UTC calendar.
 * It then sends an exit notice to BeaconManager and uploads the clock-in. The upload queues an API
 * request with the device uid and a UTC timestamp, submits the queue and blocks the calling thread
 * until the callback delivers results. It then reports success through BeaconManager or throws
 * FailureDeviceActionException.
 */
package com.sylemex.sentiolibrary.automated_actions;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;

import api.ApiResult;
import api.RequestQueue;
import api.ResultCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import app.data.ApiRequest;
import app.data.ClockInRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckeaAutomatedAction extends AutomatedAction {
    public CheckeaAutomatedAction(Context context) {
        super(context);
    }

    private void uploadClockin(Context context, Calendar calendar, Device device) throws FailureDeviceActionException {
        HashMap hashMap = new HashMap();
        hashMap.put("uid", device.uid);
        final ApiRequest apiRequest = new ApiRequest(0);
        apiRequest.putParams(hashMap);
        apiRequest.nonce = "DEFAULT_ERROR_HANDLER";
        apiRequest.saveToQueue(context);
        // Timestamp format; for example, a calendar at 2000-01-01 00:01:30 UTC yields "2000-01-01
        // 00:01:30".
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
        apiRequest.timestamp = simpleDateFormat.format(calendar.getTime());
        final ArrayList arrayList = new ArrayList();
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads; it is only read or written while holding the list's lock.
        final boolean[] done = new boolean[1];
        RequestQueue.getInstance(context).submit(new ResultCallback() {
            @Override
            public void onResult(List<ApiResult> list) {
                // The callback locks the same list the waiting thread uses, so the results and the
                // done flag are in place before notify wakes that thread.
                synchronized (arrayList) {
                    // A null result list still marks completion, which leaves the list empty and
                    // leads to a normal return.
                    if (list != null) {
                        arrayList.addAll(list);
                    }
                    done[0] = true;
                    arrayList.notify();
                }
            }
        });
        // Blocks until the queue reports its results
        synchronized (arrayList) {
            try {
                // This waits until the callback has run, even if it ran before this point.
                while (!done[0]) {
                    arrayList.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An empty list returns without notifying anyone or throwing.
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ApiResult apiResult = (ApiResult) it.next();
                        int state = apiResult.state;
                        // State 2 parses the result's tag as JSON into a clock-in record and sends
                        // BeaconManager its type label. A JSON error is printed and the record is
                        // used as it was constructed.
                        if (state == 2) {
                            ClockInRecord clockInRecord = new ClockInRecord();
                            try {
                                clockInRecord.fromJson(new JSONObject(apiResult.tag));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The device must be an EasyClockinDevice here, or the cast throws
                            // ClassCastException.
                            BeaconManager.getInstance(context).notifyDeviceStatus((EasyClockinDevice) device, clockInRecord.getTypeLabel(context));
                        } else if (state == 4) {
                            int errorCode = apiResult.errorCode;
                            if (errorCode == 203) {
                                throw new FailureDeviceActionException("Device not exists");
                            } else if (errorCode != 215) {
                                throw new FailureDeviceActionException("There was an error");
                            } else {
                                BeaconManager.getInstance(context).notifyDeviceChanged((EasyClockinDevice) device);
                                throw new FailureDeviceActionException("Subscription not configured");
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void execute(Trigger trigger) throws BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.UnknownErrorException, FailureDeviceActionException {
        PolicyDeviceActionManager instance = PolicyDeviceActionManager.getInstance(this.context);
        instance.enforcePolicy(trigger.action.device, trigger.action.device.accessType.code);
        int readTime = GPIOrderManager.getInstance(this.context).readTime(trigger.action.device);
        // The device time is counted in seconds from 2000-01-01 00:00:00 UTC
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(2000, 0, 1, 0, 0, 0);
        // Field 13 is Calendar.SECOND, so a readTime of 90 gives 2000-01-01 00:01:30 UTC. The
        // millisecond field keeps the current time's value, but the formatter drops it.
        calendar.add(13, readTime);
        // The exit notice goes out before the upload, so it is sent even when the upload then
        // throws.
        BeaconManager.getInstance(this.context).notifyExit(trigger.action.device, trigger);
        uploadClockin(this.context, calendar, trigger.action.device);
    }
}
