/*
 * Checks the background location permission, which exists from API 29 (Q) onward. Below Q,
 * shouldBeChecked skips the check, and getPermissionStatus reports GRANTED anyway, so checkStatus
 * cannot fail there. From Q on, it passes only when AppUtils reports ACCESS_BACKGROUND_LOCATION as
 * GRANTED, with the inherited first-time flag passed along. A click routes through
 * MiuiRouteClickListener type 1 to a request for that single permission. The configuration steps
 * are built from the wizard string resources.
 */
package com.sylemex.zalnovel.user.checks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import androidx.core.app.ActivityCompat;

public class ZalnovelLocationQPermissionCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean shouldBeChecked() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_location_permission_button_allow);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        // Type 1 takes MiuiRouteClickListener's default branch, which calls
        // requestBackgroundLocationPermission.
        return new MiuiRouteClickListener(activity, 1);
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
        // Three steps, in this order, each formatting mod_permission_wizard_step_click_on with one
        // label: the allow button text, then the to-settings label, then the allow-always value.
        return new String[]{
                context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.check_location_permission_button_allow)),
                context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_to_settings)),
                context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_value_allow_always)),
        };
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    /**
     * The short text is shared with ZalnovelLocationPermissionsCheck, while the full description
     * below uses its own background resource.
     */
    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.check_location_permission_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_background_location_permission_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public String getAPIColumnName() {
        // Reported under its own column, separate from the foreground location_permission key.
        return "background_location_permission";
    }

    private AppUtils.PermissionStatus getPermissionStatus() {
        // The version guard repeats shouldBeChecked, so a direct call below Q passes instead of
        // querying a permission that the platform only defines from Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return AppUtils.PermissionStatus.GRANTED;
        }
        AppUtils.PermissionStatus backgroundStatus = AppUtils.getPermissionStatus(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION, isFirstTime());
        return backgroundStatus;
    }

    public static void requestBackgroundLocationPermission(Activity activity, View view) {
        requestAccess(activity, view);
    }

    private static void requestAccess(Activity activity, View view) {
        // Requests the background permission alone, under request code 0.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                },
                0
        );
    }

    public ZalnovelLocationQPermissionCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelLocationQPermissionCheck(Parcel in) {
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
     * The Parcelable factory needs nothing beyond the base class's fields, because writeToParcel
     * adds none.
     */
    public static final Parcelable.Creator<ZalnovelLocationQPermissionCheck> CREATOR = new Parcelable.Creator<ZalnovelLocationQPermissionCheck>() {
        @Override
        public ZalnovelLocationQPermissionCheck createFromParcel(Parcel in) {
            return new ZalnovelLocationQPermissionCheck(in);
        }

        @Override
        public ZalnovelLocationQPermissionCheck[] newArray(int size) {
            return new ZalnovelLocationQPermissionCheck[size];
        }
    };
}
