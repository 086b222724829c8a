/*
 * Closing page of the MIUI wizard, showing how to lock the app from the recent apps screen with a
 * long press. Its button reads finish and simply closes the hosting activity, leaving the
 * first-time flag unchanged. It is shown whenever isMiui holds for the stored context, the same
 * condition as BatteryOptimizationMiuiCheck. It also plays the shared MIUI guide video.
 */
package com.sylemex.zalnovel.user.checks;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.sylemex.zalnovel.R;

public class LockAppMiuiCheck extends ZalnovelAdditionalMobileConfigurationCheck {

    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // The listener finishes the captured activity, so the wizard ends on this page instead of
        // sending the user to settings.
        return view -> finishOnClick(activity, view);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.mod_permission_wizard_finish);
    }

    @Override
    public String getConfigurationVideo(){
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_miui;
    }

    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.emui_lock_app_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // Three writes fill three slots. The second step uses the long-press format, where the
        // EMUI variant uses swipe-down.
        String[] steps = new String[3];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_access_to, context.getString(R.string.miui_recent_apps));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_long_press, context.getString(R.string.app_name));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.miui_app_lock));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        // Uses the inherited context field, not a parameter.
        return isMiui(context);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Static so that the lambda above needs no reference to this check. It forwards to the private
     * finishActivity.
     */
    public static void finishOnClick(Activity activity, View view){
        finishActivity(activity, view);
    }

    private static void finishActivity(Activity activity, View view){
        activity.finish();
    }

    /*
     * Basic initialisation constructor
     */
    public LockAppMiuiCheck(Context context){
        super(context);
    }

    /*
     * Constructor for restoration from parcel
     */
    public LockAppMiuiCheck(Parcel parcel) {
        // The Parcel constructor used by CREATOR. The superclass reads back what writeToParcel
        // wrote.
        super(parcel);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<LockAppMiuiCheck> CREATOR = new Parcelable.Creator<LockAppMiuiCheck>() {
        @Override
        public LockAppMiuiCheck createFromParcel(Parcel parcelIn){
            return new LockAppMiuiCheck(parcelIn);
        }

        @Override
        public LockAppMiuiCheck[] newArray(int size){
            return new LockAppMiuiCheck[size];
        }
    };
}
