/*
 * Base class for device actions; it holds the Context and the steps that subclasses share. execute
 * only enforces the action policy, so subclasses call it first. getCommunicationMethod then
 * chooses between the API path (1) and Bluetooth (2). sendActionViaAPI sends the action through
 * DeviceManager and blocks until a confirmation broadcast, a reload of the device state, or a
 * 30-second limit decides the outcome. actionRetry separately reports whether a retry of a given
 * kind applies, based on location, network and brain state.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import broadcast.BroadcastHelper;
import database.CalendarUtils;
import app.device.UnsupportedDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class DeviceAction {

    private final Context context;

    //Retry Definitions
    public boolean actionRetry(Device d, int retryNumber) {
        boolean retry = false;
        switch (retryNumber) {
            case 1:
                try {
                    // A denied coarse-location permission, or GPS and network providers both off,
                    // gives true. With a provider on, the result is true if the location has no
                    // coordinates or the device is inside it.
                    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER) && !service.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            retry = true;
                        else {
                            Location location = Location.getLocation(context, d.locUid);
                            retry = !location.hasCoordinates() || location.isInLocation(context);
                        }
                    } else
                        retry = true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    retry = d.remote && CalendarUtils.isNetworkAvailable(context) && Location.getLocation(context, d.locUid).hasConnectedBrains(context);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
        return retry;
    }

    public void execute(Device device, int action) throws PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, FailureDeviceActionException {
        PolicyDeviceActionManager.getInstance(getContext()).enforcePolicy(device, action);
    }

    // Returns 1 to send the action through the API, 2 to send it via Bluetooth
    public int getCommunicationMethod(Device d) {
        // The checks run in order and the first decisive one wins. A non-remote device or no
        // internet gives 2, the device's own connected network gives 1, and an unknown location
        // gives 2.
        if (!d.isRemote())
            return 2;

        if (CalendarUtils.isInternetAvailable(getContext())) {
            if (d.networkParameters != null && d.networkParameters.connected)
                return 1;
            ArrayList<Location> foundLocations = DatabaseManager.getInstance(getContext()).getLocations(new Location(){{uid = d.locUid;}});
            if (foundLocations.isEmpty())
                return 2;
            else {
                // Any active brain at the same location whose status is 1 makes the API path
                // usable; the UnsupportedDevice template filters only by type and location uid.
                ArrayList<Device> connectedActiveBrains = DatabaseManager.getInstance(getContext()).getDevices(new Device[]{new UnsupportedDevice()
                {{ originalType = Device.DeviceType.ACTIVE_BRAIN; locUid = d.locUid; }}});
                for (Device ab : connectedActiveBrains) {
                    if (ab.status == 1)
                        return 1;
                }
                // Locks also accept, as a route for the API, an EFR32 easy-integration device at
                // the location whose network is connected.
                if (d instanceof GowayLock) {
                    ArrayList<Device> brains = DatabaseManager.getInstance(getContext()).getDevices(new Device[]{new UnsupportedDevice() {{
                        originalType = Device.DeviceType.EFR32_EASY_INTEGRATION;
                        locUid = d.locUid;
                    }}});
                    for (Device a : brains) {
                        if (a.networkParameters != null && a.networkParameters.connected)
                            return 1;
                    }
                }
                try {
                    // When no connected gateway is found, guest users get 1 and others get 2. An
                    // exception here, such as one from null userSettings, is logged and also
                    // yields 1.
                    return Location.UserSettings.PermissionType.GUEST.equals(foundLocations.get(0).userSettings.getPermissionTypeOrGuest()) ? 1 : 2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1;
                }
            }
        }
        return 2;
    }

    public Context getContext() {
        return context;
    }

    public DeviceAction(Context context) {
        this.context = context;
    }

    /**
     * Broadcasts change 2 for the device uid before sending and change 0 after a confirmed result.
     * A failure throws FailureDeviceActionException with no closing broadcast.
     */
    public void sendActionViaAPI(Device d, final int action) throws FailureDeviceActionException,
            DeviceManager.DeviceNotConnectedToInternetException, DeviceManager.ActiveBrainNotAvailableException {
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(getContext());
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", d.uid);
        intent.putExtra("change", 2);
        broadcastHelper.sendBroadcast(intent);
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        try {
            // sendAction returns the broadcast action on which confirmation arrives. The receiver
            // registered for it sets 30 and cancels the timer, so the fallback check does not run.
            final String broadcastAction = deviceManager.sendAction(d.uid, action);
            // 30: action confirmed, 999: action failed
            final int[] communicationMethod = new int[1];
            final Timer timer = new Timer();
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        timer.cancel();
                    } catch (Exception ignored) {

                    }
                    synchronized (communicationMethod) {
                        communicationMethod[0] = 30;
                        communicationMethod.notify();
                    }
                }
            };
            broadcastHelper.registerReceiver(receiver, new IntentFilter(broadcastAction));
            // If no confirmation comes first, the timer fires after 6 s when the device's
            // communicationMethod is 2, and after 3 s otherwise. It unregisters the receiver and
            // reloads the device on a new thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        broadcastHelper.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {

                    }
                    new Thread(() -> {
                        try {
                            Device reloadedDevice = deviceManager.getDeviceInfo(d.uid);
                            synchronized (communicationMethod) {
                                try {
                                    // The reloaded state confirms the action when its status
                                    // equals the requested action or its lastActivity is under 6 s
                                    // old. Activity 4 s ago gives 4000 < 6000 and so 30, while
                                    // activity 7 s ago gives 999.
                                    if (!reloadedDevice.isUndefined && reloadedDevice.status == action)
                                        communicationMethod[0] = 30;
                                    else if (!reloadedDevice.isUndefined && reloadedDevice.lastActivity != null) {
                                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Calendar lastActivity = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                        // lastActivity must match yyyy-MM-dd HH:mm:ss, and an
                                        // unparsable value yields 999.
                                        lastActivity.setTime(formatter.parse(reloadedDevice.lastActivity));
                                        if (now.getTimeInMillis() - lastActivity.getTimeInMillis() < TimeUnit.SECONDS.toMillis(6))
                                            communicationMethod[0] = 30;
                                        else
                                            communicationMethod[0] = 999;
                                    } else
                                        communicationMethod[0] = 999;
                                } catch (ParseException e) {
                                    communicationMethod[0] = 999;
                                }
                                communicationMethod.notify();
                            }
                        } catch (DeviceTypeNotSupportedException | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                            e.printStackTrace();
                            synchronized (communicationMethod) {
                                communicationMethod[0] = 999;
                                communicationMethod.notify();
                            }
                        }
                    }).start();
                }
            }, TimeUnit.SECONDS.toMillis(d.communicationMethod == 2 ? 6 : 3));
            
            synchronized (communicationMethod) {
                try {
                    // Waits at most 30 s; a timeout leaves 0, which, like 999, is a failure.
                    communicationMethod.wait(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (communicationMethod[0] != 30)
                    throw new FailureDeviceActionException("Failed enabling via API");

                intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent.putExtra("uid", d.uid);
                intent.putExtra("change", 0);
                broadcastHelper.sendBroadcast(intent);
            }
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | DeviceManager.DeviceActionNotAllowedException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | ReservationManager.ReservationNotExistException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed enabling via API");
        }
    }
}
