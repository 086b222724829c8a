/*
 * Walks users of newer EMUI builds through the energy and app launch settings, turning off
 * automatic management and enabling auto launch and background running for the app. The wizard
 * takes a six-step list, the shared battery description and a guide video from this check. Its
 * button opens the main settings screen and marks the check as no longer first-time. It is shown
 * only when isEmuiNewer holds, which is the same condition LockAppEmuiCheck uses. Parcelling is
 * delegated entirely to the superclass.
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

public class BatteryOptimizationEmuiCheck extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // Captures this instance so that the static dispatchClick reaches the private openSettings
        // of the right check.
        return view -> dispatchClick(this, activity, view);
    }

    @Override
    public String getConfigurationVideo(){
        // guide_emui is also the video that LockAppEmuiCheck returns, so replacing this raw
        // resource changes both wizard pages.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_emui;
    }

    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.mod_permission_wizard_battery_optimization_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // There are six slots, filled strictly in order as i runs from 0 to 5. The array order is
        // the order shown to the user, so moving a line here reorders the guide.
        String[] steps = new String[6];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_go_to, context.getString(R.string.mod_permission_wizard_to_settings));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.emui_energy_details_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.emui_app_launch_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_disable, context.getString(R.string.emui_manage_automatically));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.emui_auto_launch));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.emui_background_run));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        return isEmuiNewer();
    }



    private void openSettings(Activity activity, View view){
        setFirstTime(false);
        // ACTION_SETTINGS opens the top level of system settings, not a page for this app, and the
        // step list accordingly starts from Settings.
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static void dispatchClick(BatteryOptimizationEmuiCheck check, Activity Activity, View view){
        check.openSettings(Activity, view);
    }

    /*
     * Basic initialisation constructor
     */
    public BatteryOptimizationEmuiCheck(Context context){
        super(context);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<BatteryOptimizationEmuiCheck> CREATOR = new Parcelable.Creator<BatteryOptimizationEmuiCheck>() {
        @Override
        public BatteryOptimizationEmuiCheck createFromParcel(Parcel parcelIn){
            return new BatteryOptimizationEmuiCheck(parcelIn);
        }

        @Override
        public BatteryOptimizationEmuiCheck[] newArray(int size){
            return new BatteryOptimizationEmuiCheck[size];
        }
    };

    /**
     * CREATOR uses this constructor to restore a check. It relies on the superclass reading back
     * exactly what writeToParcel wrote.
     */
    public BatteryOptimizationEmuiCheck(Parcel parcel) {
        super(parcel);
    }
}
