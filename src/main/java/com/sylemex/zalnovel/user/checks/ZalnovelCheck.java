/*
 * Defines the contract every device check fulfils: whether it applies, whether it passes, the
 * texts and steps shown to the user, and the key it reports under. Concrete checks supply those
 * answers. The base class turns them into the numeric upload status and keeps per-check first-time
 * and last-shown values in the preferences file owned by ZalnovelCheckManager, keyed by
 * getAPIColumnName. Static helpers detect Samsung, MIUI and Huawei devices by brand, release or
 * resolvable intents. Only the icon flag travels through a Parcel, so a check rebuilt that way
 * needs setContext before anything that reads context.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;

import broadcast.BroadcastHelper;

import java.util.Date;

/**
 * Base class for one device readiness check. Subclasses need a public constructor taking a
 * Context, because ZalnovelCheckManager creates them by reflection, and a Parcel constructor for
 * CREATOR.
 */
public abstract class ZalnovelCheck implements Parcelable {

    /**
     * Values sent for each check in the status upload. The base getAPIStatusValue yields only 0, 1
     * or 3 and never NOT_REQUESTED.
     */
    public static final int API_STATUS_REJECTED_DISABLED = 0;
    public static final int API_STATUS_GRANTED_ENABLED = 1;
    public static final int API_STATUS_NOT_REQUESTED = 2;
    public static final int API_STATUS_NOT_CHECKED = 3;
    /**
     * Set only from a Parcel, so a check built from a Context starts with false.
     */
    private boolean mShowIconsOnDialog = false;
    /**
     * Null in instances rebuilt from a Parcel until setContext is called; the preference, resource
     * and broadcast methods below all dereference it.
     */
    protected Context context;

    public ZalnovelCheck(@NonNull Context context) {
        this.context = context;
    }

    public ZalnovelCheck(Parcel _in) {
        // Must read exactly what writeToParcel writes: one byte.
        mShowIconsOnDialog = _in.readByte() != 0;
    }

    public static boolean isSamsung() {
        return Build.BRAND.equalsIgnoreCase("Samsung");
    }

    /**
     * True when any of four MIUI-specific activities resolves on this device, so the result
     * depends on the system apps installed rather than on the brand string.
     */
    public static boolean isMiui(Context context) {
        Intent[] MIUIIntents = {new Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT),
                new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST").addCategory(Intent.CATEGORY_DEFAULT),
                new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings"))};
        for (Intent i : MIUIIntents) {
            if (ZalnovelCheck.isIntentResolved(context, i)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIntentResolved(Context context, Intent i) {
        if (i != null) {
            // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT, which
            // are the ones an implicit startActivity can launch.
            int flags = PackageManager.MATCH_DEFAULT_ONLY;
            ResolveInfo info = context.getPackageManager().resolveActivity(i, flags);
            if (info == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isEmuiNewer() {
        // Example: a Huawei device on API 23 is the older case. The same brand on API 22 or on API
        // 24 counts as newer, because only API 23 is excluded.
        return Build.BRAND.equalsIgnoreCase("Huawei") && Build.VERSION.SDK_INT != Build.VERSION_CODES.M;
    }

    public static boolean isEmuiOlder() {
        return Build.BRAND.equalsIgnoreCase("Huawei") && Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract boolean checkStatus();

    public abstract boolean shouldBeChecked();

    @NonNull
    public abstract String getName();

    public abstract String getButtonText(Context context);

    @NonNull
    public abstract SpannableString getDescription();

    @NonNull
    public abstract SpannableString getShortErrorDescription();

    @Nullable
    public abstract String getAPIColumnName();

    public abstract String[] getConfigurationSteps(Context context);

    public abstract String getConfigurationVideo();

    public abstract LogEntry.LogType getLogType();

    /**
     * Returns a string resource id for the mobile-data summary, not text.
     */
    public int getMobileDataText() {
        return checkStatus() ? R.string.ok : R.string.error;
    }

    public abstract View.OnClickListener getClickListener(final Activity activity);

    /**
     * Returns false and stores nothing when the check has no API column name. apply makes the
     * value visible at once to reads through the same preferences, but writes it to disk
     * asynchronously.
     */
    public boolean setFirstTime(boolean firstTime) {
        String colName = getAPIColumnName();
        if (colName == null)
            return false;
        SharedPreferences pref = ZalnovelCheckManager.getSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(colName, firstTime);
        edit.apply();
        return true;
    }

    /**
     * Read from the column name plus _last_showed, in milliseconds since the epoch. -1 means never
     * shown or no column name.
     */
    public long getLastShowed() {
        String colName = getAPIColumnName();
        if (colName == null)
            return -1;
        colName += "_last_showed";
        SharedPreferences pref = ZalnovelCheckManager.getSharedPreferences(context);
        return pref.getLong(colName, -1);
    }

    public void setLastShowed() {
        String colName = getAPIColumnName();
        if (colName == null)
            return;
        colName += "_last_showed";
        SharedPreferences pref = ZalnovelCheckManager.getSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(colName, new Date().getTime());
        edit.apply();
    }

    /**
     * Example: a check that does not apply gives 3 and checkStatus is not called. One that applies
     * and passes gives 1. One that applies and fails gives 0.
     */
    public int getAPIStatusValue() {
        if (!shouldBeChecked())
            return API_STATUS_NOT_CHECKED;
        return checkStatus() ? API_STATUS_GRANTED_ENABLED : API_STATUS_REJECTED_DISABLED;
    }

    public boolean isFirstTime() {
        String colName = getAPIColumnName();
        if (colName == null)
            return false;
        SharedPreferences pref = ZalnovelCheckManager.getSharedPreferences(context);
        // Defaults to true, so a check counts as first-time until setFirstTime(false) stores the
        // flag.
        return pref.getBoolean(colName, true);
    }

    public boolean getShowIconsOnDialog() {
        int currentRot = context.getResources().getConfiguration().orientation;
        // Icons are hidden in landscape even when the flag is set.
        return mShowIconsOnDialog && (currentRot != Configuration.ORIENTATION_LANDSCAPE);
    }

    public void notifyCheckFinished(boolean checkResult) {
        BroadcastHelper bh = BroadcastHelper.getInstance(context);
        Intent intent = new Intent(ZalnovelCheckManager.DIALOG_FINISHED_BROADCAST);
        // The check is attached as a Parcelable extra. If the intent gets parcelled, the
        // receiver's instance carries only the icon flag and no Context.
        intent.putExtra("Check", this);
        intent.putExtra("Status", checkResult);
        bh.sendBroadcast(intent);
    }

    /**
     * Equality depends only on the concrete class, so any two instances of the same check are
     * equal, and List.contains or remove match by check type.
     */
    @Override
    public boolean equals(Object _other) {
        if (_other == null)
            return false;

        if (_other.getClass().equals(this.getClass()))
            return true;
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, matching the Parcel constructor.
        dest.writeByte((byte) (mShowIconsOnDialog ? 1 : 0));
    }
}
