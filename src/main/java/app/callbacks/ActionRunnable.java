/*
 * Runs one of two result handlers chosen by kind, reading its four untyped payloads differently in
 * each. Kind 0 installs a received Device in a device-info presenter, rebuilds the host activity's
 * adapter and then reports a low-battery failure, either with an alert dialog or with a toast plus
 * removal of an action item. Any other kind parses a JSON "logs" array into LogEntry objects,
 * posts them to the requester's location-log presenter and starts another location check.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;
import app.location.LocationCheckRequester;
import app.location.LocationLogPresenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionRunnable implements Runnable {

    /**
     * For kind 0, owner is a DeviceInfoPresenter, data a Device, extra an exception whose cause is
     * a BatteryLowException and option a DeviceCardView.ActionButtonId. For other kinds, owner is
     * a LocationCheckRequester, data a JSONObject, extra a Context and option a String.
     */
    final public Object owner, data, extra, option;
    final public int kind;

    public ActionRunnable(Object owner, Object data, Object extra, Object option, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.option = option;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((DeviceInfoPresenter)owner).device = (Device) data;
                // NO_DEVICE means no preset type; any other initialType overrides the type carried
                // by the received device.
                if (((DeviceInfoPresenter) owner).initialType != Device.DeviceType.NO_DEVICE) {
                    ((DeviceInfoPresenter) owner).device.type = ((DeviceInfoPresenter) owner).initialType;
                }
                ((DeviceInfoActivity)((DeviceInfoPresenter) owner).host).setupAdapter();
                // A level of 2200 with any button other than TWO shows the dialog, while a level
                // of exactly 2170, or button TWO, takes the toast path.
                if (((GPIOrderManager.BatteryLowException) ((Exception)extra).getCause()).batteryLevel > 2170
                        && option != DeviceCardView.ActionButtonId.TWO)
                {
                    new AlertDialog.Builder(((DeviceInfoActivity)((DeviceInfoPresenter) owner).host))
                            .setMessage(((DeviceInfoActivity)((DeviceInfoPresenter) owner).host)
                                    .getString(R.string.error_lock_battery_low_warning, ((DeviceInfoPresenter)owner).device.desc))
                            .setPositiveButton(R.string.open, new DeviceInfoClickListener3(((DeviceInfoActivity)((DeviceInfoPresenter) owner).host), 1))
                            .setNegativeButton(android.R.string.cancel, new DeviceInfoDialogClickListener(((DeviceInfoActivity)((DeviceInfoPresenter) owner).host), 1))
                            .show();
                } else {
                    // Besides the toast, this path removes the activity's item for the button held
                    // in option.
                    Toast.makeText(
                            ((DeviceInfoActivity)((DeviceInfoPresenter) owner).host),
                            ((DeviceInfoActivity)((DeviceInfoPresenter) owner).host).getString(R.string.error_lock_battery_low, ((DeviceInfoPresenter)owner).device.desc),
                            Toast.LENGTH_SHORT)
                            .show();
                    ((DeviceInfoActivity)((DeviceInfoPresenter) owner).host).removeItem((DeviceCardView.ActionButtonId)option);
                }
                break;
            default:
                try {
                    // If "logs" is missing or cannot be parsed, the JSONException is only printed,
                    // so nothing is posted and checkLocation is not called.
                    ArrayList<LogEntry> reports = LogEntry.fromJsonArray(((JSONObject)data).getJSONArray("logs"));
                    ((LocationLogPresenter)((LocationCheckRequester)owner).listener).postList(reports);
                    ((LocationCheckRequester)owner).checkLocation((Context)extra,(String)option,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
