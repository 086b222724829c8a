/*
 * Decides whether the app holds the Android 12 Bluetooth runtime permissions, BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT, and offers a button that asks for both at once. On older releases
 * shouldBeChecked skips the check, and getPermissionStatus treats the permissions as granted
 * because they do not exist there. getPermissionStatus classifies the first missing permission as
 * denied or permanently denied, using the system rationale flag together with the stored
 * first-time flag. checkStatus then reduces that to pass or fail. The static onAllowClicked starts
 * the request, and the grant result is delivered to the Activity.
 */
package com.sylemex.zalnovel.user.checks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.listeners.DialogClickListener;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import androidx.core.app.ActivityCompat;
import compat.DeviceIcons;

public class ZalnovelBluetoothScanPermissionCheck extends ZalnovelCheck {
    public static final Creator<ZalnovelBluetoothScanPermissionCheck> CREATOR = new Creator<ZalnovelBluetoothScanPermissionCheck>() {
        @Override
        public ZalnovelBluetoothScanPermissionCheck createFromParcel(Parcel in) {
            return new ZalnovelBluetoothScanPermissionCheck(in);
        }

        @Override
        public ZalnovelBluetoothScanPermissionCheck[] newArray(int size) {
            return new ZalnovelBluetoothScanPermissionCheck[size];
        }
    };

    public ZalnovelBluetoothScanPermissionCheck(@NonNull Context context) {
        super(context);
    }

    /**
     * Static, so it can be called without a check instance; it forwards to the permission request.
     */
    public static void onAllowClicked(final Activity activity, View view) {
        requestBluetoothPermissions(activity, view);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private static void requestBluetoothPermissions(final Activity activity, View view) {
        final String requestedPermissions[] = new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
        };
        // Both permissions go in one request with request code 0, so the system asks for them
        // together and the Activity receives a single onRequestPermissionsResult for the pair.
        ActivityCompat.requestPermissions(activity, requestedPermissions, 0);
    }

    /**
     * Walks the permissions in order and returns on the first one not granted, so a second missing
     * permission never changes the result. Example: SCAN granted, CONNECT missing, the context an
     * Activity, no rationale to show and the stored flag already false gives DENIED_PERMANENTLY.
     * The same case with the flag still true gives DENIED.
     */
    private AppUtils.PermissionStatus getPermissionStatus() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12, so
        // earlier releases count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return AppUtils.PermissionStatus.GRANTED;
        }

        Context ctx = context;

        final String[] permissions = {Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT};

        boolean firstTime = isFirstTime();
        boolean shouldShowRequestPermissionRationale = false;
        for (String i : permissions) {
            if (DeviceIcons.checkSelfPermission(ctx, i) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            AppUtils.PermissionStatus status;
            // The rationale query needs an Activity. With any other Context the two denied states
            // cannot be told apart, so DENIED is used.
            if (ctx instanceof Activity) {
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                        i);
                // Android also shows no rationale before the very first request. The first-time
                // flag must therefore already be false before a missing rationale is read as the
                // user refusing to be asked again.
                if (!shouldShowRequestPermissionRationale && !firstTime) {
                    status = AppUtils.PermissionStatus.DENIED_PERMANENTLY;
                } else {
                    status = AppUtils.PermissionStatus.DENIED;
                }
            } else {
                status = AppUtils.PermissionStatus.DENIED;
            }

            return status;
        }
        return AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean checkStatus() {

        // Both DENIED and DENIED_PERMANENTLY count as failure here.
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean shouldBeChecked() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @NonNull
    @Override
    public String getName() {
        return context.getString(R.string.mod_permission_wizard_bluetooth_scan_title);
    }

    @NonNull
    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.mod_permission_wizard_bluetooth_scan_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @NonNull
    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.mod_permission_wizard_bluetooth_scan_button_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Nullable
    @Override
    public String getAPIColumnName() {
        // Upload parameter name, and the SharedPreferences key of the first-time flag that
        // getPermissionStatus reads through isFirstTime.
        return "bluetooth_scan_permission";
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_LOCATION_PERMISSION_ERROR;
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        return new DialogClickListener(20, activity);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.mod_permission_wizard_bluetooth_scan_button_allow);
    }

    @Override
    public String[] getConfigurationSteps(Context context) {
        // Returns an empty array rather than null, so callers can iterate over it without a null
        // check.
        return new String[0];
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ZalnovelBluetoothScanPermissionCheck(Parcel _in) {
        super(_in);
    }
}
