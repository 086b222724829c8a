/*
 * Guides users on older EMUI devices through system settings so that battery management leaves the
 * app alone. The wizard reads five step strings, a shared battery description and a guide video
 * from this check. Its button opens the main settings screen and clears the first-time flag.
 * shouldBeChecked ties the check to isEmuiOlder, so the check is only offered when that superclass
 * test passes. Any state that is parcelled lives in the superclass.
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

public class BatteryOptimizationEmui6Check extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // The lambda captures this check and the activity, and routes each click through the
        // static dispatchClick to the private openSettings.
        return view -> dispatchClick(this, activity, view);
    }

    @Override
    public String getConfigurationVideo(){
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_emui6;
    }



    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.mod_permission_wizard_battery_optimization_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // The array length must match the writes below: five slots for five steps, so i ends at 5.
        // Adding a step without growing the array throws ArrayIndexOutOfBoundsException. The
        // context parameter, not the inherited field, supplies the strings.
        String[] steps = new String[5];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_go_to, context.getString(R.string.mod_permission_wizard_to_settings));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.emui_6_settings_apps_setting));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_select, context.getString(R.string.app_name));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.emui_6_settings_battery_setting));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.emui_6_screen_off_setting));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        return isEmuiOlder();
    }

    private void openSettings(Activity activity, View view){
        // The flag is cleared before the settings screen opens, so it is already false when the
        // result comes back to the activity under request code 0.
        setFirstTime(false);
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class adds no fields of its own. Any field added later must be written here and read
        // back in the Parcel constructor in the same order.
        super.writeToParcel(dest, flags);
    }

    public static void dispatchClick(BatteryOptimizationEmui6Check check, Activity Activity, View view){
        check.openSettings(Activity, view);
    }

    /*
     * Basic initialisation constructor
     */
    public BatteryOptimizationEmui6Check(Context context){
        super(context);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<BatteryOptimizationEmui6Check> CREATOR = new Parcelable.Creator<BatteryOptimizationEmui6Check>() {
        @Override
        public BatteryOptimizationEmui6Check createFromParcel(Parcel parcelIn){
            return new BatteryOptimizationEmui6Check(parcelIn);
        }

        @Override
        public BatteryOptimizationEmui6Check[] newArray(int size){
            return new BatteryOptimizationEmui6Check[size];
        }
    };

    public BatteryOptimizationEmui6Check(Parcel parcel) {
        super(parcel);
    }
}
