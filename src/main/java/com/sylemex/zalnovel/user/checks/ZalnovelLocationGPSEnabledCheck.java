/*
 * Checks whether the GPS location provider is switched on, and only on devices that have one.
 * checkStatus passes when getPermissionStatus maps LocationManager.isProviderEnabled to GRANTED.
 * launchLocationSettings opens the system location-source settings when called with this check.
 * The class keeps no state of its own, so a parcel carries only what the base class writes.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.List;

import app.callbacks.DeviceClickListener;

public class ZalnovelLocationGPSEnabledCheck extends ZalnovelCheck {

    @Override
    public boolean checkStatus() {
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public boolean shouldBeChecked() {
        // A device without a GPS provider skips this check, and a null provider list counts as no
        // GPS.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getAllProviders();
        if (providers == null) {
            return false;
        } else {
            return providers.contains(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.check_gps_button_enable);
    }

    @Override
    public View.OnClickListener getClickListener(final Activity activity) {
        // Unlike the permission checks, whose listeners hold only the activity, this listener also
        // receives the check instance.
        return new DeviceClickListener(14, this, activity);
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_NO_TYPE;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_gps_title);
    }

    @Override
    public String[] getConfigurationSteps(Context context) {
        // An empty array rather than null, so callers can iterate it without a null test.
        return new String[0];
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    @Override
    public SpannableString getShortErrorDescription() {
        // Html.fromHtml turns any markup in the resource into styled text before it is wrapped.
        // The short error text and the full description share one resource here.
        String description = context.getString(R.string.check_gps_disabled);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_gps_disabled);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public String getAPIColumnName() {
        return null;
    }

    /**
     * There are only two outcomes, and no first-time flag is read: enabled gives GRANTED and
     * disabled gives DENIED, so UNKNOWN and DENIED_PERMANENTLY never come from here.
     */
    private AppUtils.PermissionStatus getPermissionStatus() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            return AppUtils.PermissionStatus.GRANTED;
        } else {
            return AppUtils.PermissionStatus.DENIED;
        }
    }

    /**
     * A static entry that takes the check explicitly, so code holding the instance can reach the
     * private openLocationSettings.
     */
    public static void launchLocationSettings(ZalnovelLocationGPSEnabledCheck self, Activity activity, View view) {
        self.openLocationSettings(activity, view);
    }

    private void openLocationSettings(Activity activity, View view) {
        // The first-time flag is cleared before the settings screen opens, so it is already
        // updated when the user returns.
        setFirstTime(false);
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent-apps list, and the
        // activity sees request code 0 for the result.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, 0);
    }

    public ZalnovelLocationGPSEnabledCheck(Context context) {
        super(context);
    }

    // Parcelling part
    public ZalnovelLocationGPSEnabledCheck(Parcel in) {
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

    public static final Parcelable.Creator<ZalnovelLocationGPSEnabledCheck> CREATOR = new Parcelable.Creator<ZalnovelLocationGPSEnabledCheck>() {
        @Override
        public ZalnovelLocationGPSEnabledCheck createFromParcel(Parcel in) {
            return new ZalnovelLocationGPSEnabledCheck(in);
        }

        @Override
        public ZalnovelLocationGPSEnabledCheck[] newArray(int size) {
            return new ZalnovelLocationGPSEnabledCheck[size];
        }
    };
}
