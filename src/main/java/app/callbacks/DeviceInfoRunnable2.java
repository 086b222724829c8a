/*
 * Carries out one step of the device information screen, chosen by the action code. Case 0 reloads
 * the device, fills in its display fields, loads type-specific extras such as triggers, a last
 * picture or history, and then posts a follow-up to the main looper. Case 1 sends the current time
 * to the device and posts a success or failure follow-up. The remaining cases act directly on the
 * DeviceInfoActivity host: each closes its loading indicator and then shows a toast or a dialog or
 * rebuilds the adapter, so these cases must run on the main thread.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import compat.DeviceIcons;
import app.data.SensorReading;
import app.device.BrainDevice;
import device.ui.ConnectingDialogFragment;
import app.utilities.AppUtils;
import app.utilities.DeviceStatusFormatter;
import database.CalendarUtils;

import java.util.ArrayList;

public final class DeviceInfoRunnable2 implements Runnable {
    public final int action;
    public final DeviceInfoPresenter state;

    public DeviceInfoRunnable2(DeviceInfoPresenter devicePresenter, int i) {
        this.action = i;
        this.state = devicePresenter;
    }

    @Override 
    public final void run() {
        int i = this.action;
        DeviceInfoPresenter devicePresenter = this.state;
        switch (i) {
            case 0:
                DeviceActions deviceActions = devicePresenter.deviceActions;
                ZalnovelActivity zalnovelActivity = devicePresenter.activity;
                try {
                    Device device = devicePresenter.device;
                    // The fetched object replaces the presenter's device, so every field set below
                    // goes onto the new instance; the last argument is true only for ACTIVE_BRAIN
                    // devices.
                    devicePresenter.device = deviceActions.fetchDeviceInfo(zalnovelActivity, device.uid, Device.DeviceType.ACTIVE_BRAIN.equals(device.type));
                    // Status text, icon and room name are derived from the refreshed device, and
                    // the room name is looked up by roomUid.
                    devicePresenter.device.statusDescription = DeviceStatusFormatter.getStatusText(zalnovelActivity, devicePresenter.device);
                    devicePresenter.device.iconResource = DeviceStatusFormatter.getDeviceIcon(devicePresenter.device);
                    devicePresenter.device.roomName = Room.getNameByUid(zalnovelActivity, devicePresenter.device.roomUid);
                    // This branches on the enum ordinal, so reordering the DeviceType constants
                    // changes which block runs for each type.
                    switch (devicePresenter.device.type.ordinal()) {
                        case 2:
                        case 3:
                        case 5:
                        case 12:
                        case 19:
                        case 48:
                            try {
                                ArrayList arrayList2 = new ArrayList();
                                // Only triggers that have a time event and whose action targets
                                // this device's uid are kept; for example, of one time-based
                                // trigger for this device and one for another device, only the
                                // first remains.
                                for (Trigger trigger2 : (ArrayList<Trigger>) deviceActions.listTriggers(zalnovelActivity, devicePresenter.device.locUid)) {
                                    if (trigger2.timeEvent != null && devicePresenter.device.uid.equals(trigger2.action.uid)) {
                                        arrayList2.add(trigger2);
                                    }
                                }
                                devicePresenter.device.triggers = (Trigger[]) arrayList2.toArray(new Trigger[0]);
                                break;
                            } catch (Exception e3) {
                                // the triggers are left as they were
                                break;
                            }
                        case 17:
                            // The cast requires the device to be a BrainDevice for this ordinal,
                            // and the picture is stored on both the presenter and the device.
                            Bitmap loadLastPicture = deviceActions.loadLastPicture(zalnovelActivity, (BrainDevice) devicePresenter.device);
                            devicePresenter.thumbnail = loadLastPicture;
                            devicePresenter.device.thumbnail = loadLastPicture;
                            // Children are set before the triggers are listed, so a failure while
                            // listing triggers does not affect them.
                            devicePresenter.device.children = (Device[]) deviceActions.getRelatedDevices(zalnovelActivity, devicePresenter.device).toArray(new Device[0]);
                            ArrayList arrayList = new ArrayList();
                            try {
                                for (Trigger trigger : (ArrayList<Trigger>) deviceActions.listTriggers(zalnovelActivity, devicePresenter.device.locUid)) {
                                    // Unlike the branch above, this filter ignores the uid and
                                    // keeps triggers that have a protect event and whose action
                                    // targets a LIGHTING device.
                                    if (trigger.protectEvent != null && Device.DeviceType.LIGHTING.equals(trigger.action.type)) {
                                        arrayList.add(trigger);
                                    }
                                }
                                devicePresenter.device.triggers = (Trigger[]) arrayList.toArray(new Trigger[0]);
                                break;
                            } catch (Exception e2) {
                                // the triggers are left as they were
                                break;
                            }
                        case 24:
                            try {
                                // If fetching the history fails, an empty array is stored, so this
                                // field holds an array after this branch either way.
                                devicePresenter.device.history = (SensorReading[]) com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(zalnovelActivity).getDeviceHistory(6, devicePresenter.device.uid).toArray(new SensorReading[0]);
                            } catch (Exception e4) {
                                devicePresenter.device.history = new SensorReading[0];
                            }
                            try {
                                // A failure here is only printed; it does not stop the follow-up
                                // below from being posted.
                                deviceActions.changeConsumptionState(zalnovelActivity, devicePresenter.device.uid);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        default:
                            break;
                    }
                    // This is posted only after the fetch and every step above finish without an
                    // uncaught exception; the catch path below posts nothing, so a failed fetch
                    // leaves the screen without this follow-up.
                    new Handler(Looper.getMainLooper()).post(new DeviceTaskRunnable2(devicePresenter, 2));
                    return;
                } catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException | DeviceTypeNotSupportedException e5) {
                    e5.printStackTrace();
                    return;
                }
            case 1:
                devicePresenter.getClass();
                try {
                    // The current time in seconds is narrowed to int before it is sent.
                    GPIOrderManager.getInstance(devicePresenter.activity).setTime(devicePresenter.device, (int) CalendarUtils.nowSeconds());
                    // Posts to the main looper, so the result reaches the UI thread whichever
                    // thread this runs on.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable(devicePresenter, 2));
                    return;
                } catch (Exception e6) {
                    e6.printStackTrace();
                    // Any exception from setTime leads to this failure runnable instead of the
                    // success one.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(devicePresenter, 1));
                    return;
                }
            case 2:
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) devicePresenter.host;
                deviceInfoActivity.dismissLoading();
                Context context = devicePresenter.activity;
                // The message string is read through the presenter's activity, while
                // dismissLoading is called on the host.
                Toast.makeText(context, context.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                return;
            case 3:
                DeviceInfoActivity deviceInfoActivity2 = (DeviceInfoActivity) devicePresenter.host;
                deviceInfoActivity2.dismissLoading();
                // The dialog shows a door image under the calibration message, and Next and Cancel
                // each get their own listener bound to the same activity.
                ImageView imageView = new ImageView(deviceInfoActivity2);
                imageView.setImageDrawable(DeviceIcons.IconLoader.loadDrawable(deviceInfoActivity2, R.drawable.door));
                AlertDialog.Builder builder3 = new AlertDialog.Builder(deviceInfoActivity2);
                String string4 = deviceInfoActivity2.getString(R.string.calibration_close_step_message);
                builder3.setMessage(string4);
                builder3.setView(imageView);
                builder3.setPositiveButton(R.string.next, new DialogClickListener10(0, deviceInfoActivity2));
                builder3.setNegativeButton(android.R.string.cancel, new DeviceInfoDialogListener(deviceInfoActivity2, 1));
                builder3.show();
                return;
            case 4:
                DeviceInfoActivity deviceInfoActivity3 = (DeviceInfoActivity) devicePresenter.host;
                deviceInfoActivity3.dismissLoading();
                deviceInfoActivity3.setupAdapter();
                return;
            case 5:
                DeviceInfoActivity deviceInfoActivity4 = (DeviceInfoActivity) devicePresenter.host;
                deviceInfoActivity4.dismissLoading();
                ConnectingDialogFragment connectingDialogFragment = deviceInfoActivity4.loadingDialog;
                // The loading dialog is dismissed separately only if it exists and is still
                // showing, so a null or closed dialog is skipped.
                if (connectingDialogFragment != null && connectingDialogFragment.isDialogShowing()) {
                    deviceInfoActivity4.loadingDialog.dismiss();
                }
                AlertDialog.Builder builder4 = new AlertDialog.Builder(deviceInfoActivity4);
                String string5 = deviceInfoActivity4.getString(R.string.error_598_creating_trigger_without_brain);
                builder4.setMessage(string5);
                builder4.setPositiveButton(android.R.string.ok, AppUtils.looperExecutor);
                builder4.setIcon(android.R.drawable.ic_dialog_alert);
                builder4.show();
                return;
            default:
                DeviceInfoActivity deviceInfoActivity5 = (DeviceInfoActivity) devicePresenter.host;
                deviceInfoActivity5.dismissLoading();
                // The toast is shown first and the list is rebuilt after it, the same rebuild that
                // case 4 does.
                Toast.makeText(deviceInfoActivity5, deviceInfoActivity5.getString(R.string.device_calibrated), Toast.LENGTH_SHORT).show();
                deviceInfoActivity5.setupAdapter();
                return;
        }
    }
}
