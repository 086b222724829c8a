/*
 * Fallback battery optimisation guide for devices that match none of the vendor-specific checks.
 * It tells the user to open the app's battery optimisation entry and choose not to optimise. Its
 * button opens this app's details page in system settings, labelled with the to-settings string,
 * and it also overrides the name. The wizard reads six steps, the shared description and the stock
 * guide video. Parcelling is handled by the superclass.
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

public class BatteryOptimizationStockCheck extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // Routes the click through the static dispatchClick so that the private openSettings can
        // run for this exact instance.
        return view -> dispatchClick(this, activity, view);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.mod_permission_wizard_to_settings);
    }

    @Override
    public String getConfigurationVideo(){
        // The id of R.raw.guide_stock is an int, so string concatenation turns it into the decimal
        // id in the URI path.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_stock;
    }

    @Override
    public String getName() {
        return context.getString(R.string.mod_permission_wizard_battery_optimization_title);
    }


    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.mod_permission_wizard_battery_optimization_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // Six slots filled as i runs from 0 to 5. Any added step needs a larger array, or the last
        // write throws ArrayIndexOutOfBoundsException.
        String[] steps = new String[6];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_go_to, context.getString(R.string.mod_permission_wizard_to_settings));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.battery));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_battery_optimization_title));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_dropdown_select, context.getString(R.string.mod_permission_wizard_value_all_apps)); // click on dropdown, then select
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.app_name));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.mod_permission_wizard_value_no_optimize));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        // This check is true only when all four vendor tests are false. For example, on a Samsung
        // device isSamsung is true, the expression yields false, and only
        // BatteryOptimizationSamsungCheck applies.
        return !isMiui(context) && !isEmuiNewer() && !isSamsung() && !isEmuiOlder();
    }

    private void openSettings(Activity activity, View view){
        setFirstTime(false);
        // Opens the app info page directly. This relies on Uri.fromParts below producing
        // package:<package name>.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The flag keeps the settings screen from showing up in recent apps after the user
        // returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static void dispatchClick(BatteryOptimizationStockCheck check, Activity Activity, View view){
        check.openSettings(Activity, view);
    }

    /*
     * Basic initialisation constructor
     */
    public BatteryOptimizationStockCheck(Context context){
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
     * The Parcel constructor rebuilds the check, so the instance it returns holds only state that
     * the superclass parcels.
     */
    public static final Parcelable.Creator<BatteryOptimizationStockCheck> CREATOR = new Parcelable.Creator<BatteryOptimizationStockCheck>() {
        @Override
        public BatteryOptimizationStockCheck createFromParcel(Parcel parcelIn){
            return new BatteryOptimizationStockCheck(parcelIn);
        }

        @Override
        public BatteryOptimizationStockCheck[] newArray(int size){
            return new BatteryOptimizationStockCheck[size];
        }
    };

    public BatteryOptimizationStockCheck(Parcel parcel) {
        super(parcel);
    }
}
