/*
 * Covers the app-level notification switch on API levels before the notification runtime
 * permission. checkStatus asks NotificationManagerCompat afresh for the app's context on each
 * call, and no result is cached. openAppSettings opens the system details screen for this package.
 * The check adds no parcelled state.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import androidx.core.app.NotificationManagerCompat;

import app.devices.MultiActionClickListener;

/**
 * Check that notifications are enabled for the app, judged by NotificationManagerCompat; it applies only on API 24
 * through 32.
 */
public class ZalnovelNotificationsEnabledCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        // Because nothing is cached, a call made after the user returns from settings sees any
        // change they made.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public boolean shouldBeChecked() {
        // From API 33 this is covered by ZalnovelNotificationsPermissionCheck, which asks for
        // POST_NOTIFICATIONS instead; the ranges do not overlap.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_notifications_permission_button_enable);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        // Unlike ZalnovelNotificationsPermissionCheck, whose listener holds only the activity,
        // this listener also receives the check instance.
        return new MultiActionClickListener(8, this, activity);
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
        return new String[0];
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    @Override
    public SpannableString getShortErrorDescription() {
        // The short and full descriptions share the permission check's string resources, so both
        // notification checks show the same texts.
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
        // Uses the same API column as ZalnovelNotificationsPermissionCheck; the two never both apply
        // on one device.
        return "notifications_permission";
    }

    /**
     * A static entry with the check passed explicitly, forwarding to the private
     * showAppDetailsSettings.
     */
    public static void openAppSettings(ZalnovelNotificationsEnabledCheck self, Activity activity, View view) {
        self.showAppDetailsSettings(activity, view);
    }

    private void showAppDetailsSettings(Activity activity, View view) {
        // Clears the first-time flag before leaving the app, so the state is already updated when
        // the settings activity returns.
        setFirstTime(false);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A package URI built from this app's own package name targets this app's details page.
        // The null fragment adds nothing to the URI.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // Uses request code 0, shared with the other checks' settings and permission requests.
        activity.startActivityForResult(intent, 0);
    }

    public ZalnovelNotificationsEnabledCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelNotificationsEnabledCheck(Parcel in) {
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

    public static final Parcelable.Creator<ZalnovelNotificationsEnabledCheck> CREATOR = new Parcelable.Creator<ZalnovelNotificationsEnabledCheck>() {
        @Override
        public ZalnovelNotificationsEnabledCheck createFromParcel(Parcel in) {
            return new ZalnovelNotificationsEnabledCheck(in);
        }

        @Override
        public ZalnovelNotificationsEnabledCheck[] newArray(int size) {
            return new ZalnovelNotificationsEnabledCheck[size];
        }
    };
}
