/*
 * Closing page of the EMUI wizard, showing how to lock the app from the recent apps view in three
 * steps. Its button reads finish and closes the hosting activity. It does not open settings or
 * touch the first-time flag. It appears under the same isEmuiNewer condition as
 * BatteryOptimizationEmuiCheck and returns the same guide_emui video.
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

public class LockAppEmuiCheck extends ZalnovelAdditionalMobileConfigurationCheck {
    @Override
    public View.OnClickListener getClickListener(Activity activity) {
        // Only the captured activity is used. Clicking ends the activity that hosts the wizard,
        // whichever page it shows.
        return view -> finishOnClick(activity, view);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.mod_permission_wizard_finish);
    }

    @Override
    public String getConfigurationVideo(){
        // The same raw video as BatteryOptimizationEmuiCheck, so both EMUI pages play one guide.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.guide_emui;
    }

    @Override
    public SpannableString getDescription(){
        String descriptionText = context.getString(R.string.miui_lock_app_description);
        return new SpannableString(Html.fromHtml(descriptionText));
    }

    @Override
    public String[] getConfigurationSteps(Context context){
        // Three slots for three steps: open recent apps, swipe down on the app's card, then tap
        // the lock option.
        String[] steps = new String[3];
        Integer i = 0;
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_access_to, context.getString(R.string.emui_recent_apps));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_swipe_down, context.getString(R.string.app_name));
        steps[i++] = context.getString(R.string.mod_permission_wizard_step_click_on, context.getString(R.string.emui_app_lock));
        return steps;
    }

    @Override
    public boolean shouldBeChecked(){
        return isEmuiNewer();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Public static entry point that hands off to the private finishActivity, which calls finish()
     * on the activity.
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
    public LockAppEmuiCheck(Context context){
        super(context);
    }

    /*
     * Constructor for restoration from parcel
     */
    public LockAppEmuiCheck(Parcel parcel) {
        // Restores the check for CREATOR. All reading is delegated to the superclass, which
        // matches writeToParcel writing only super data.
        super(parcel);
    }

    /*
     * Parcelable methods for intent passing below
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<LockAppEmuiCheck> CREATOR = new Parcelable.Creator<LockAppEmuiCheck>() {
        @Override
        public LockAppEmuiCheck createFromParcel(Parcel parcelIn){
            return new LockAppEmuiCheck(parcelIn);
        }

        @Override
        public LockAppEmuiCheck[] newArray(int size){
            return new LockAppEmuiCheck[size];
        }
    };
}
