/*
 * Runs one of two background jobs, chosen by kind. Kind 0 sets a beacon's transmit power from the
 * config screen and hands success or failure back through runOnUiThread. Any other kind runs an
 * automated trigger action through AutomatedActionRunner. On FailureDeviceActionException it
 * retries until 90 seconds pass, and it reports specific failures through
 * BeaconManager.notifyDeviceEvent. The three Object fields hold different types for each kind, so
 * callers must pass matching values or the casts in run throw.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.MaxConnectionsReachedException;
import com.sylemex.sentiolibrary.exceptions.NeedsInternetConnectionDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

import java.util.concurrent.TimeUnit;

import app.requests.AutomatedActionRunner;
import scan.BeaconListener;
import scan.ScanRegistry;
import app.background.TaskRunnable;
import app.background.UiTask;

public final class BackgroundTaskRunnable2 implements Runnable {

    /**
     * For kind 0 this is the beacon config activity; for any other kind it is the BeaconManager
     * whose context and listeners are used.
     */
    public final Object target;
    /**
     * For kind 0 this is an int[] whose first element is the transmit power; otherwise it is the
     * Device being acted on.
     */
    public final Object extra;
    public final int kind;
    /**
     * For kind 0 this is the ProgressDialog passed to the result tasks; otherwise it is the
     * Trigger to execute and release.
     */
    public final Object dialog;

    public BackgroundTaskRunnable2(Object target, Object extra, Object dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) target;
                int[] values = (int[]) extra;
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                try {
                    // The second argument is true when the device's extender value is non-zero.
                    // Any exception in this block, including one from an empty values array, takes
                    // the UiTask failure path.
                    activity.setTxPower(values[0], activity.device.extender.intValue() != 0);
                    activity.runOnUiThread(new TaskRunnable(3, activity, progressDialog));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new UiTask(4, activity, progressDialog));
                    return;
                }
            default:
                BeaconManager beaconManager = (BeaconManager) target;
                Device device = (Device) extra;
                Trigger trigger = (Trigger) dialog;
                long start = System.currentTimeMillis();
                boolean isFirst = true;
                // The default and the garage case both allow 90 seconds, measured from start.
                long timeoutOverall = TimeUnit.SECONDS.toMillis(90L);
                if (device.accessType == Device.AccessType.GARAGE) {
                    timeoutOverall = TimeUnit.SECONDS.toMillis(90L);
                }
                // Retries the action until it succeeds or the timeout expires
                while (true) {
                    Context context = beaconManager.context;
                    try {
                        // Before each retry, every registered listener is told again that the
                        // device was found; the first attempt skips this.
                        if (!isFirst) {
                            for (BeaconListener l : beaconManager.listeners) {
                                l.onDeviceFound(device);
                            }
                        } else {
                            isFirst = false;
                        }
                        AutomatedActionRunner.getInstance(context).executeAction(trigger);
                        device.loadDeviceInfo(context);
                        // On success the device info is reloaded and the loop is left, so the
                        // trigger is released below the loop.
                        break;
                    } catch (NeedsInternetConnectionDeviceActionException e2) {
                        // This failure and the next two each post their own message and stop
                        // retrying; the trigger is still released after the loop.
                        e2.printStackTrace();
                        beaconManager.notifyDeviceEvent(device, context.getString(R.string.device_detected_needs_internet_connection, device.desc));
                        break;
                    } catch (ReservationErrorDeviceActionException e3) {
                        e3.printStackTrace();
                        beaconManager.notifyDeviceEvent(device, context.getString(R.string.reservations_action_out_of_schedule));
                        break;
                    } catch (MaxConnectionsReachedException e4) {
                        e4.printStackTrace();
                        beaconManager.notifyDeviceEvent(device, context.getString(R.string.could_not_connect_to_device));
                        break;
                    } catch (FailureDeviceActionException e5) {
                        e5.printStackTrace();
                        // A failure is retried at once, with no delay, while under the timeout.
                        // After that it falls through to release the trigger and return.
                        if (System.currentTimeMillis() - start < timeoutOverall) {
                            continue;
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                    // Reached after a timed-out failure or any other exception, so each handled
                    // outcome releases the trigger once.
                    ScanRegistry.release(trigger);
                    return;
                }
                ScanRegistry.release(trigger);
        }
    }
}
