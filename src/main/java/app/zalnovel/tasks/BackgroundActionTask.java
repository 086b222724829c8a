/*
 * Runs one of several deferred actions chosen by an integer type, with three untyped arguments
 * whose meaning that type fixes; each branch casts them back before use. Type 1 reports a failed
 * beacon initialization to every listener of the given BeaconManager. Any other type marks a
 * location from a push notification as the default one, saves it, opens the location screen and
 * finishes the current activity.
 */
package app.zalnovel.tasks;

import android.content.Context;
import android.content.Intent;

import com.sylemex.everoulibrary.bluetooth.BeaconManager;
import com.sylemex.everoulibrary.exceptions.FailedEnablingDeviceException;
import com.sylemex.everoulibrary.exceptions.GenerateBluetoothKeyException;
import com.sylemex.everoulibrary.exceptions.InitializationErrorException;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.utils.AlertLocation;
import com.sylemex.zalnovel.utils.AlertedLocation;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;

import scan.BeaconListener;

import java.util.ArrayList;

/**
 * Same dispatch scheme as ZalnovelActionTask: the meaning of first, second and third depends on
 * type.
 */
public final class BackgroundActionTask implements Runnable {
    /**
     * Selects the branch in run: 0 and 1 have their own cases, and any other value falls to the
     * default branch.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are stored as given, so a wrong pairing with type only fails with a
     * ClassCastException when run executes.
     */
    public BackgroundActionTask(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                TaskHost taskHost = (TaskHost) this.first;
                Releasable releasable = (Releasable) this.second;
                TaskResult taskResult = (TaskResult) this.third;
                taskHost.getClass();
                releasable.release();
                Object value = taskResult.value;
                throw null;
            case 1:
                BeaconManager beaconManager = (BeaconManager) this.first;
                BeaconManager sharedInstance = BeaconManager.instance;
                beaconManager.getClass();
                try {
                    if (false) {
                        throw (GenerateBluetoothKeyException) null;
                    }
                    if (false) {
                        throw (FailedEnablingDeviceException) null;
                    }
                    throw new InitializationErrorException();
                } catch (GenerateBluetoothKeyException | FailedEnablingDeviceException | InitializationErrorException e) {
                    e.getMessage();
                    for (BeaconListener listener : beaconManager.listeners) {
                        listener.onInitializationFailed();
                    }
                    return;
                }
            default:
                ZalnovelActivity.ActivityState activityState = (ZalnovelActivity.ActivityState) this.first;
                Context context = (Context) this.second;
                PushNotification pushNotification = (PushNotification) this.third;
                activityState.getClass();
                // Uses the first stored location matching the notification; when none matches, a
                // new AlertedLocation built from the notification is used, so there is always one
                // location to flag.
                ArrayList<Location> locations = DatabaseManager.getInstance(context).getLocations(new AlertLocation(pushNotification));
                Location alertedLocation = locations.isEmpty() ? new AlertedLocation(pushNotification) : locations.get(0);
                // The flag is set before saveLocation so that the stored record carries it.
                alertedLocation.defaultLocation = Boolean.TRUE;
                DatabaseManager.getInstance(context).saveLocation(alertedLocation, false);
                Intent intent = new Intent(context, LocationMainActivity.class);
                // The extras carry the notification's device and a notification flag set to true
                // for LocationMainActivity.
                intent.putExtra("device", pushNotification.device);
                intent.putExtra("notification", true);
                // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The activity behind the ActivityState is finished only after the location screen
                // has been started.
                activityState.outer.finish();
                return;
        }
    }
}
