/*
 * Guides MIUI users to change the battery saver option for the app and enable autostart. Its
 * button opens this app's own details page in system settings, not the settings home that the EMUI
 * and Samsung battery checks use. It also supplies its own name and button text in place of the
 * superclass defaults. The wizard shows four steps, the shared description and the MIUI guide
 * video. shouldBeChecked passes the inherited context to isMiui, and parcelling is left to the
 * superclass.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;

public class BatteryOptimizationMiuiCheck extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // The lambda keeps a reference to this check and the activity until the listener is
        // discarded, then forwards the click to dispatchClick.
        return view -> dispatchClick(this, activity, view);
    }

    @Override
    public String getButtonText(Context context) {
        // The label is resolved with the caller's context rather than the one stored at
        // construction.
        return context.getString(R.string.mod_permission_wizard_to_settings);
    }

    @Override
    public String getConfigurationVideo(){
        // Raw resource shared with LockAppMiuiCheck.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_miui;
    }

    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.mod_permission_wizard_battery_optimization_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String getName() {
        return context.getString(R.string.mod_permission_wizard_battery_optimization_title);
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // Exactly four writes follow, so i ends at 4, equal to the array length.
        String[] steps = new String[4];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_go_to, context.getString(R.string.mod_permission_wizard_to_settings));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.miui_battery_optimization_option_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_select, context.getString(R.string.miui_battery_optimization_option_value));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_enable, context.getString(R.string.miui_autostart_option));

        return steps;
    }


    @Override
    public boolean shouldBeChecked(){
        return isMiui(context);
    }

    private void openSettings(Activity activity, View view){
        // The flag is cleared before the launch, so it is already false even if
        // startActivityForResult throws because no activity handles the intent.
        setFirstTime(false);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Keeps the details screen out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Produces package:<this app's package>, the data that ACTION_APPLICATION_DETAILS_SETTINGS
        // uses to choose which app's page to show.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static void dispatchClick(BatteryOptimizationMiuiCheck check, Activity Activity, View view){
        check.openSettings(Activity, view);
    }

    /*
     * Basic initialisation constructor
     */
    public BatteryOptimizationMiuiCheck(Context context){
        super(context);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<BatteryOptimizationMiuiCheck> CREATOR = new Parcelable.Creator<BatteryOptimizationMiuiCheck>() {
        @Override
        public BatteryOptimizationMiuiCheck createFromParcel(Parcel parcelIn){
            return new BatteryOptimizationMiuiCheck(parcelIn);
        }

        @Override
        public BatteryOptimizationMiuiCheck[] newArray(int size){
            return new BatteryOptimizationMiuiCheck[size];
        }
    };

    /**
     * Restores the check for CREATOR. Reading is done entirely by the superclass, matching
     * writeToParcel.
     */
    public BatteryOptimizationMiuiCheck(Parcel parcel) {
        super(parcel);
    }
}
