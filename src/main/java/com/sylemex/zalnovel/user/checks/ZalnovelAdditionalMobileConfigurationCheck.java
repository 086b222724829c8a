/*
 * Judges whether the phone runs the app's background tasks on schedule, and when it does not,
 * sends the user to the app's system settings page with steps that lead to battery optimization.
 * checkStatus counts consecutive job_reset_log entries more than 45 minutes apart and weighs that
 * against how long ago the check was last shown. The page's button opens the settings page with
 * request code 0, and MobileConfigureWizard handles the result in onActivityResult.
 * shouldBeChecked returns true, so this check applies on every device.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import database.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ZalnovelAdditionalMobileConfigurationCheck extends ZalnovelCheck {

    /**
     * 45 minutes as seconds (2700); the query compares this against differences of the datetime
     * column, so that column must hold seconds.
     */
    public static final long MAX_DIFF_BETWEEN_TASK_RUNS_SECONDS = TimeUnit.MINUTES.toSeconds(45);
    /**
     * Three or more over-long gaps mark the phone as not properly configured.
     */
    public static final int MAX_COUNT_DIFF_BETWEEN_TASK_RUNS = 3;
    private static final String[] mobileBrands = { "Xiaomi", "Huawei", "Samsung",  "OnePlus" };

    public static final Parcelable.Creator<ZalnovelAdditionalMobileConfigurationCheck> CREATOR = new Creator<ZalnovelAdditionalMobileConfigurationCheck>() {
        @Override
        public ZalnovelAdditionalMobileConfigurationCheck createFromParcel(Parcel source) {
            return new ZalnovelAdditionalMobileConfigurationCheck(source);
        }

        @Override
        public ZalnovelAdditionalMobileConfigurationCheck[] newArray(int size) {
            return new ZalnovelAdditionalMobileConfigurationCheck[size];
        }
    };

    public ZalnovelAdditionalMobileConfigurationCheck(Context ctx) {
        super(ctx);
    }

    public ZalnovelAdditionalMobileConfigurationCheck(Parcel source) {
        super(source);
    }

    /**
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent apps list;
     * request code 0 is the code the wizard's onActivityResult looks for.
     */
    public static void openAppSettings(Activity activity, View view) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(i, 0);
    }

    @Override
    public boolean checkStatus() {
        boolean configuredProperly = true;
        // The check fails until it has run once, so the wizard page is shown on the first run.
        if (isFirstTime()) { return false; }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Counts consecutive task runs that were further apart than allowed
        Cursor c = db.rawQuery("SELECT count(*) FROM " +
                "job_reset_log a " +
                "INNER JOIN " +
                "job_reset_log b " +
                "ON a._id=b._id+1 " +
                "WHERE a.datetime - b.datetime > " + MAX_DIFF_BETWEEN_TASK_RUNS_SECONDS, null, null);
        // count(*) returns a single row, and these guards only cover an empty cursor.
        if (c.getCount() > 0 && c.moveToFirst()) {
            // Each row is joined with the row whose _id is one lower, so gaps are measured only
            // between adjacent ids. For datetimes 0, 3000, 3600 and 7000 the gaps are 3000, 600
            // and 3400; two exceed 2700, and 2 < 3 passes.
            configuredProperly = c.getInt(0) < MAX_COUNT_DIFF_BETWEEN_TASK_RUNS;
        }
        c.close();

        // A check never shown (0 or less) passes, and so does one shown less than three whole days
        // ago; the log decides only after that. A check shown 2 days 23 hours ago gives days 2 and
        // passes.
        long lastChecked = getLastShowed();
        if (lastChecked > 0) {
            Calendar first = Calendar.getInstance();
            Calendar second = Calendar.getInstance();
            second.setTime(new Date(lastChecked));
            // abs makes a last-shown time in the future count the same as one in the past.
            long differenceMillis = Math.abs(first.getTimeInMillis() - second.getTimeInMillis());
            long days = TimeUnit.MILLISECONDS.toDays(differenceMillis);
            if (days < 3) { return true; }
            return configuredProperly;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public String getAPIColumnName() {
        return "additional_config";
    }

    @Override
    public String getButtonText(Context ctx) {
        return ctx.getString(R.string.mod_permission_wizard_to_settings);
    }

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        return view -> openAppSettings(activity, view);
    }

    @Override
    public String[] getConfigurationSteps(Context ctx) {
        // Six steps, each a template filled with a label; the last two pick this app's entry and
        // then its no-optimize option.
        return new String[] {
                ctx.getString(R.string.mod_permission_wizard_step_go_to, ctx.getString(R.string.mod_permission_wizard_to_settings)),
                ctx.getString(R.string.mod_permission_wizard_step_click_on, ctx.getString(R.string.battery)),
                ctx.getString(R.string.mod_permission_wizard_step_click_on, ctx.getString(R.string.mod_permission_wizard_battery_optimization_title)),
                ctx.getString(R.string.mod_permission_wizard_step_dropdown_select, ctx.getString(R.string.mod_permission_wizard_value_all_apps)),
                ctx.getString(R.string.mod_permission_wizard_step_click_on, ctx.getString(R.string.app_name)),
                ctx.getString(R.string.mod_permission_wizard_step_click_on, ctx.getString(R.string.mod_permission_wizard_value_no_optimize))
        };
    }

    @Override
    public String getConfigurationVideo() {
        return null;
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_additional_mobile_config_dialog);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_ADDITIONAL_MOBILE_CONFIGURATION_ERROR;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_additional_mobile_config_title);
    }

    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.check_additional_mobile_config_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public boolean shouldBeChecked() {
        // Applies on every device, unlike the activity recognition check, which depends on stored
        // triggers.
        return true;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

}
