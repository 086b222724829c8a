/*
 * Reports whether the device's default Bluetooth adapter exists and is switched on, and supplies
 * the texts, steps and settings shortcut shown when it is not. The check applies on every device
 * and never reports a first run, so the wizard treats it the same way each time. Adapter state is
 * read afresh by both checkStatus and getMobileDataText. The static onSettingsClicked is the entry
 * point that opens the system Bluetooth settings screen. Only the state that ZalnovelCheck writes
 * travels through a Parcel.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listeners.LocationClickListener;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

public class ZalnovelBluetoothEnabledCheck extends ZalnovelCheck
{
    /**
     * Rebuilds instances through the Parcel constructor, so the result has no Context until
     * setContext is called.
     */
    public static final Creator<ZalnovelBluetoothEnabledCheck> CREATOR = new Creator<ZalnovelBluetoothEnabledCheck>() {
        @Override
        public ZalnovelBluetoothEnabledCheck createFromParcel(Parcel in) {
            return new ZalnovelBluetoothEnabledCheck(in);
        }

        @Override
        public ZalnovelBluetoothEnabledCheck[] newArray(int size) {
            return new ZalnovelBluetoothEnabledCheck[size];
        }
    };

    public ZalnovelBluetoothEnabledCheck(@NonNull Context context)
    {
        super(context);
    }

    @Override
    public boolean checkStatus()
    {
        // A null default adapter means the device has no Bluetooth hardware, which counts as a
        // failed check rather than an exception.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null)
            return false;
        return ba.isEnabled();
    }

    @Override
    public boolean shouldBeChecked()
    {
        return true;
    }

    @Override
    public boolean isFirstTime()
    {
        // Always false, so the first-time flag that setFirstTime stores under ble_permission is
        // never read back through this check.
        return false;
    }

    @NonNull
    @Override
    public String getName()
    {
        return context.getString(R.string.check_bluetooth_title);
    }

    @NonNull
    @Override
    public SpannableString getDescription()
    {
        String description = context.getString(R.string.check_bluetooth_text);
        return new SpannableString(Html.fromHtml(description));
    }

    @NonNull
    @Override
    public SpannableString getShortErrorDescription()
    {
        String description = context.getString(R.string.check_bluetooth_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Nullable
    @Override
    public String getAPIColumnName()
    {
        // Used both as the upload parameter name and as the SharedPreferences key for this check's
        // first-time and last-shown values.
        return "ble_permission";
    }

    @Override
    public LogEntry.LogType getLogType()
    {
        return LogEntry.LogType.LOG_CHECK_BLUETOOTH_STATUS_ERROR;
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity)
    {
        return new LocationClickListener(11, this, activity);
    }

    @Override
    public String getButtonText(Context context)
    {
        return context.getString(R.string.mod_permission_wizard_to_settings);
    }

    @Override
    public String[] getConfigurationSteps(Context context)
    {
        return new String[]{
                context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_to_settings)),
                context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.bluetooth))),
        };
    }

    @Override
    public String getConfigurationVideo()
    {
        return null;
    }

    @Override
    public int getMobileDataText()
    {
        // Returns a string resource id, not text. Example: Bluetooth on, Android 8.0 or later, and
        // an adapter that supports LE Coded PHY gives ok_le_coded. Bluetooth on below Android 8.0
        // gives ok, because isLeCodedPhySupported only exists from API 26. Bluetooth off gives
        // error.
        if (checkStatus())
        {
            boolean ble5 = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null)
                    ble5 = bluetoothAdapter.isLeCodedPhySupported();
            }
            return ble5 ? R.string.ok_le_coded : R.string.ok;
        }
        return R.string.error;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ZalnovelBluetoothEnabledCheck(Parcel _in) {
        super(_in);
    }

    /**
     * Static, so a caller holding only the check and the Activity can trigger it; it delegates to
     * the given instance.
     */
    public static void onSettingsClicked(ZalnovelBluetoothEnabledCheck check, final Activity activity, View view)
    {
        check.openBluetoothSettings(activity, view);
    }

    private void openBluetoothSettings(final Activity activity, View view)
    {
        // Stores false under ble_permission before leaving the app.
        setFirstTime(false);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // Request code 0 sends the result to the Activity's onActivityResult; nothing here reads
        // that result, and checkStatus queries the adapter again on its next call.
        activity.startActivityForResult(intent, 0);
    }
}
