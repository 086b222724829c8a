/*
 * Guides Samsung users to allow background activity for the app and to switch off battery
 * optimisation for it. The wizard takes six steps, the shared battery description and a Samsung
 * guide video from this check. The button opens the main settings screen after clearing the
 * first-time flag. The check is offered only when isSamsung is true, and the stock check is
 * suppressed in that case. State travels through the superclass's parcel methods.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;

public class BatteryOptimizationSamsungCheck extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // Each call returns a new listener bound to this check and the given activity.
        return view -> dispatchClick(this, activity, view);
    }

    @Override
    public String getConfigurationVideo(){
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_samsung;
    }

    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.mod_permission_wizard_battery_optimization_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // Six slots for six writes. Step five fills the dropdown-select format with the "all"
        // value, so the user sees every app before disabling optimisation in step six.
        String[] steps = new String[6];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_go_to, context.getString(R.string.mod_permission_wizard_to_settings));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.samsung_battery_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.samsung_grant_background_activity));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.samsung_battery_optimization_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_dropdown_select, context.getString(R.string.mod_permission_wizard_value_all));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_disable, context.getString(R.string.samsung_battery_optimization_value));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        // isSamsung takes no argument, unlike isMiui, which needs the context.
        return isSamsung();
    }

    private void openSettings(Activity activity, View view){
        setFirstTime(false);
        // Uses request code 0, the same code as every other battery check, so the caller cannot
        // tell these results apart by code.
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass's data is written, so the Parcel constructor must likewise only call
        // super.
        super.writeToParcel(dest, flags);
    }

    public static void dispatchClick(BatteryOptimizationSamsungCheck check, Activity Activity, View view){
        check.openSettings(Activity, view);
    }

    /*
     * Basic initialisation constructor
     */
    public BatteryOptimizationSamsungCheck(Context context){
        super(context);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static, final
     * and typed to this class.
     */
    public static final Parcelable.Creator<BatteryOptimizationSamsungCheck> CREATOR = new Parcelable.Creator<BatteryOptimizationSamsungCheck>() {
        @Override
        public BatteryOptimizationSamsungCheck createFromParcel(Parcel parcelIn){
            return new BatteryOptimizationSamsungCheck(parcelIn);
        }

        @Override
        public BatteryOptimizationSamsungCheck[] newArray(int size){
            return new BatteryOptimizationSamsungCheck[size];
        }
    };

    public BatteryOptimizationSamsungCheck(Parcel parcel) {
        super(parcel);
    }
}
