/*
 * Tests whether the activity recognition permission is granted and supplies the wizard page that
 * asks for it. Before Android Q the permission counts as granted. shouldBeChecked limits the check
 * to Q and later, and only when a stored first-entry trigger's device supports the activity
 * recognition setting. The page's button calls ActivityCompat.requestPermissions with request code
 * 0, and MobileConfigureWizard handles the result in onRequestPermissionsResult.
 */
package com.sylemex.zalnovel.user.checks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import app.data.CursorTrigger;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.Trigger;

import database.DatabaseHelper;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;

public class ZalnovelActivityRecognitionPermissionsCheck extends ZalnovelCheck {

    /**
     * Lets the wizard rebuild this check from the intent's parcelable list; the ZalnovelCheck
     * parcel constructor reads all of its state.
     */
    public static final Parcelable.Creator<ZalnovelActivityRecognitionPermissionsCheck> CREATOR = new Parcelable.Creator<ZalnovelActivityRecognitionPermissionsCheck>() {
        @Override
        public ZalnovelActivityRecognitionPermissionsCheck createFromParcel(Parcel source) {
            return new ZalnovelActivityRecognitionPermissionsCheck(source);
        }

        @Override
        public ZalnovelActivityRecognitionPermissionsCheck[] newArray(int size) {
            return new ZalnovelActivityRecognitionPermissionsCheck[size];
        }
    };

    public ZalnovelActivityRecognitionPermissionsCheck(Context ctx) {
        super(ctx);
    }

    public ZalnovelActivityRecognitionPermissionsCheck(Parcel source) {
        super(source);
    }

    /**
     * The result goes to the activity's onRequestPermissionsResult, which in MobileConfigureWizard
     * moves the wizard forward when any entry is granted.
     */
    public static void requestActivityRecognition(Activity activity, View view) {
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.ACTIVITY_RECOGNITION},
                0);
    }

    private AppUtils.PermissionStatus getPermissionStatus() {
        // ACTIVITY_RECOGNITION became a runtime permission in Android Q, so earlier versions
        // report GRANTED without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppUtils.getPermissionStatus(context,
                    Manifest.permission.ACTIVITY_RECOGNITION, isFirstTime());
        }
        else {
            return AppUtils.PermissionStatus.GRANTED;
        }
    }

    @Override
    public boolean checkStatus() {
        // Any status other than GRANTED counts as failing.
        return getPermissionStatus() == AppUtils.PermissionStatus.GRANTED;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public String getAPIColumnName() {
        // Column name under which this check's result is reported to the API.
        return "activity_status_permission";
    }

    @Override
    public String getButtonText(Context ctx) {
        return ctx.getString(R.string.check_activity_recognition_button_allow);
    }

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        return view -> requestActivityRecognition(activity, view);
    }

    @Override
    public String[] getConfigurationSteps(Context ctx) {
        // Both steps fill the same "click on" template, first with the in-app allow button's label
        // and then with the allow value.
        return new String[] {
                ctx.getString(R.string.mod_permission_wizard_step_click_on,
                        ctx.getString(R.string.check_activity_recognition_button_allow)),
                ctx.getString(R.string.mod_permission_wizard_step_click_on,
                        ctx.getString(R.string.mod_permission_wizard_value_allow))
        };
    }

    @Override
    public String getConfigurationVideo() {
        // null hides the video block on the wizard page.
        return null;
    }

    @Override
    public SpannableString getDescription() {
        String description = context.getString(R.string.check_activity_recognition_text_denied);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public LogEntry.LogType getLogType() {
        return LogEntry.LogType.LOG_CHECK_ACTIVITY_RECOGNITION_ERROR;
    }

    @Override
    public String getName() {
        return context.getString(R.string.check_activity_recognition_title);
    }

    @Override
    public SpannableString getShortErrorDescription() {
        String description = context.getString(R.string.check_activity_recognition_short_description);
        return new SpannableString(Html.fromHtml(description));
    }

    @Override
    public boolean shouldBeChecked() {
        // Below Q the method drops straight to false, which agrees with getPermissionStatus
        // reporting GRANTED there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Context ctx = context;
            ArrayList<Trigger> ktTriggers = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();
            // The table name is quoted because TRIGGER is an SQL keyword.
            Cursor c = db.query("\"trigger\"", null, null, null, null, null, null);
            // Every trigger row is loaded and its device looked up before any filtering, and the
            // cursor is closed before the scan below.
            while (c.moveToNext()) {
                Trigger ktTrigger = new CursorTrigger(c);
                ktTrigger.action.device = Device.getDevice(ctx, ktTrigger.action.deviceUid);
                ktTriggers.add(ktTrigger);
            }
            c.close();
            for (Trigger ktTrigger : ktTriggers) {
                // Only first-entry triggers count. A trigger with no stored device falls back to a
                // device built from its type, and one with neither is skipped.
                if (ktTrigger.localizationEvent.action == Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME) {
                    try {
                        Device device = ktTrigger.action.device;
                        if (device == null) {
                            if (ktTrigger.action.deviceType == null) { continue; }
                            device = Device.createFromType(ktTrigger.action.deviceType, ktTrigger.action.deviceType);
                        }
                        // Any support level other than NOT_SUPPORTED makes the check apply, and
                        // the first match returns at once.
                        if (device.supportsActivityRecognitionSetting() != DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                            return true;
                        }
                    } catch (DeviceTypeNotSupportedException ignored) {
                        // skip
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
