/*
 * Checks the POST_NOTIFICATIONS runtime permission, which exists from API 33 (Tiramisu), and
 * applies only there. getPermissionStatus returns AppUtils's status for that permission, passing
 * the inherited first-time flag, and checkStatus passes only on GRANTED. A failing check's button
 * goes through NotificationRouteClickListener type 1 to requestNotificationsPermission. Texts, log
 * type and API column match ZalnovelNotificationsEnabledCheck.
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

public class ZalnovelNotificationsPermissionCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean shouldBeChecked() {
        // Starts where ZalnovelNotificationsEnabledCheck stops, so exactly one notification check
        // applies on API 24 and above, and neither applies below 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_notifications_permission_button_enable);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        // Type 1 takes NotificationRouteClickListener's default branch, while type 0 would open
        // app settings instead.
        return new NotificationRouteClickListener(activity, 1);
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_NOTIFICATIONS_ERROR;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_notifications_permission_title);
    }

    @Override
    public String[] getConfigurationSteps(Context context) {
        // No wizard steps, unlike the three of ZalnovelLocationQPermissionCheck.
        return new String[0];
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.check_notifications_permission_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_notifications_permission_text);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public String getAPIColumnName() {
        return "notifications_permission";
    }

    private AppUtils.PermissionStatus getPermissionStatus() {
        // Below Tiramisu it returns GRANTED without asking AppUtils, so a direct call on an older
        // device passes. From 33 on, AppUtils's status comes back unchanged, and UNKNOWN, DENIED
        // or DENIED_PERMANENTLY all fail checkStatus.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return AppUtils.PermissionStatus.GRANTED;
        }
        AppUtils.PermissionStatus notificationsStatus = AppUtils.getPermissionStatus(context, Manifest.permission.POST_NOTIFICATIONS, isFirstTime());
        return notificationsStatus;
    }

    public static void requestNotificationsPermission(Activity activity, View view) {
        requestAccess(activity, view);
    }

    private static void requestAccess(Activity activity, View view) {
        // Asks for POST_NOTIFICATIONS only, under request code 0 like the location requests.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                },
                0
        );
    }

    public ZalnovelNotificationsPermissionCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelNotificationsPermissionCheck(Parcel in) {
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
     * The Parcelable factory writes nothing beyond the base class, so the Parcel constructor only
     * needs super(in).
     */
    public static final Parcelable.Creator<ZalnovelNotificationsPermissionCheck> CREATOR = new Parcelable.Creator<ZalnovelNotificationsPermissionCheck>() {
        @Override
        public ZalnovelNotificationsPermissionCheck createFromParcel(Parcel in) {
            return new ZalnovelNotificationsPermissionCheck(in);
        }

        @Override
        public ZalnovelNotificationsPermissionCheck[] newArray(int size) {
            return new ZalnovelNotificationsPermissionCheck[size];
        }
    };

}
