/*
 * Checks that device-wide location is switched on, on every device. From API 28 (P) it uses
 * LocationManager.isLocationEnabled, and before that the secure LOCATION_MODE setting.
 * openLocationServicesSettings opens the system location-source settings when called with this
 * check. isFirstTime is overridden to always return false, whatever the base class's flag holds.
 * No extra state is parcelled.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import app.callbacks.ShareClickListener;

public class ZalnovelLocationServicesCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        // Starts false, so a missing LocationManager on P and above counts as location off.
        boolean checkResult = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                checkResult = locationManager.isLocationEnabled();
            }
        } else {
            // An absent setting reads as LOCATION_MODE_OFF through the default argument and fails
            // the check. Any other mode passes, whatever its accuracy.
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            checkResult = (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
        return checkResult;
    }

    @Override
    public boolean shouldBeChecked() {
        return true;
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_location_services_button_enable);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        return new ShareClickListener(2, this, activity);
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_LOCATION_SERVICES_ERROR;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_location_services_title);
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
        String description = context.getString(R.string.check_location_services_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_location_services_text);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public String getAPIColumnName() {
        return "location_service_permission";
    }

    @Override
    public boolean isFirstTime() {
        return false;
    }

    /**
     * A static entry taking the check explicitly, so code holding the instance can reach the
     * private instance method.
     */
    public static void openLocationServicesSettings(ZalnovelLocationServicesCheck self, Activity activity, View view) {
        self.openLocationSettings(activity, view);
    }

    private void openLocationSettings(Activity activity, View view) {
        setFirstTime(false);
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started with EXCLUDE_FROM_RECENTS and request code 0, the same code the other checks'
        // settings and permission requests use.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, 0);
    }

    public ZalnovelLocationServicesCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelLocationServicesCheck(Parcel in) {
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
     * Rebuilds the check through the Parcel constructor. writeToParcel adds nothing, so both sides
     * match the base class exactly.
     */
    public static final Parcelable.Creator<ZalnovelLocationServicesCheck> CREATOR = new Parcelable.Creator<ZalnovelLocationServicesCheck>() {
        @Override
        public ZalnovelLocationServicesCheck createFromParcel(Parcel in) {
            return new ZalnovelLocationServicesCheck(in);
        }

        @Override
        public ZalnovelLocationServicesCheck[] newArray(int size) {
            return new ZalnovelLocationServicesCheck[size];
        }
    };
}
