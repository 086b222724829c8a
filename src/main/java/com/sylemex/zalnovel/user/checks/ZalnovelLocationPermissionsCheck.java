/*
 * Checks that both fine and coarse location permissions are granted, on every device.
 * getPermissionStatus asks AppUtils about each permission, passing the inherited first-time flag,
 * and merges the two results by severity. checkStatus passes only on GRANTED. A click goes through
 * PermissionRouteClickListener type 1 to the static requestLocationPermissions, which asks for
 * both permissions in one system request. Nothing beyond the base class is parcelled.
 */
package com.sylemex.zalnovel.user.checks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import androidx.core.app.ActivityCompat;

public class ZalnovelLocationPermissionsCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean shouldBeChecked() {
        // Applies unconditionally, unlike the background-location and notification checks, which
        // gate on API level, and the GPS check, which gates on hardware.
        return true;
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_location_permission_button_allow);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        // Type 1 selects PermissionRouteClickListener's location-request branch, while type 0
        // would route to LockAppEmuiCheck instead.
        return new PermissionRouteClickListener(activity, 1);
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_LOCATION_PERMISSION_ERROR;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_location_permission_title);
    }

    @Override
    public String[] getConfigurationSteps(Context context) {
        // Returns null rather than the empty array other checks use, so callers must handle a null
        // step list.
        return null;
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.check_location_permission_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_location_permission_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public String getAPIColumnName() {
        // The foreground key, kept apart from the background_location_permission column of
        // ZalnovelLocationQPermissionCheck.
        return "location_permission";
    }

    /**
     * The worse of the two statuses wins, in the order DENIED_PERMANENTLY, DENIED, UNKNOWN,
     * GRANTED. For example, fine GRANTED with coarse DENIED gives DENIED, and fine DENIED with
     * coarse DENIED_PERMANENTLY gives DENIED_PERMANENTLY. GRANTED is returned only when neither
     * status is one of the first three.
     */
    private AppUtils.PermissionStatus getPermissionStatus() {
        AppUtils.PermissionStatus fineStatus = AppUtils.getPermissionStatus(context, Manifest.permission.ACCESS_FINE_LOCATION, isFirstTime());
        AppUtils.PermissionStatus coarseStatus = AppUtils.getPermissionStatus(context, Manifest.permission.ACCESS_COARSE_LOCATION, isFirstTime());
        if (fineStatus == AppUtils.PermissionStatus.DENIED_PERMANENTLY || coarseStatus == AppUtils.PermissionStatus.DENIED_PERMANENTLY) {
            return AppUtils.PermissionStatus.DENIED_PERMANENTLY;
        }
        if (fineStatus == AppUtils.PermissionStatus.DENIED || coarseStatus == AppUtils.PermissionStatus.DENIED) {
            return AppUtils.PermissionStatus.DENIED;
        }
        if (fineStatus == AppUtils.PermissionStatus.UNKNOWN || coarseStatus == AppUtils.PermissionStatus.UNKNOWN) {
            return AppUtils.PermissionStatus.UNKNOWN;
        }
        return AppUtils.PermissionStatus.GRANTED;
    }

    public static void requestLocationPermissions(Activity activity, View view) {
        requestAccess(activity, view);
    }

    private static void requestAccess(Activity activity, View view) {
        // Both permissions go in one request under request code 0, the same code the other checks'
        // requests use, and the result reaches the activity with that code.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                0
        );
    }

    public ZalnovelLocationPermissionsCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelLocationPermissionsCheck(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    /**
     * The Parcelable factory rebuilds the check through the Parcel constructor, which reads only
     * what the base class wrote.
     */
    public static final Parcelable.Creator<ZalnovelLocationPermissionsCheck> CREATOR = new Parcelable.Creator<ZalnovelLocationPermissionsCheck>() {
        @Override
        public ZalnovelLocationPermissionsCheck createFromParcel(Parcel in) {
            return new ZalnovelLocationPermissionsCheck(in);
        }

        @Override
        public ZalnovelLocationPermissionsCheck[] newArray(int size) {
            return new ZalnovelLocationPermissionsCheck[size];
        }
    };
}
