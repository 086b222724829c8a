/*
 * Keeps a localization event and its form in step with the radio group that chooses who the event
 * is about. When the checked button changes, it records the matching user type on the activity
 * presenter's event and clears any chosen user uid. It then shows or hides the summary row, detail
 * row, user button and user icon for that choice. Choosing nobody also forces a leaving action on
 * a location target. After every change, the nobody button is enabled only while the event's
 * target type is not DEVICE.
 */
package app.triggers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.sentiolibrary.models.Trigger;

import info.hoang8f.android.segmented.SegmentedGroup;

import app.data.User;
import app.listeners.DialogClickListener;

public final class LocalizationModeListener implements RadioGroup.OnCheckedChangeListener {
    public final TriggerEventLocalizationActivity activity;
    public final TextView detailText;
    public final TextView summaryText;
    public final LinearLayout summaryLayout;
    public final RadioButton nobodyButton;
    public final SegmentedGroup segmentedGroup;
    public final RadioButton userButton;
    public final ImageView userIcon;
    public final LinearLayout detailLayout;

    public LocalizationModeListener(TriggerEventLocalizationActivity activity, TextView summaryText, LinearLayout summaryLayout, TextView detailText, LinearLayout detailLayout, RadioButton userButton, ImageView userIcon, SegmentedGroup segmentedGroup, RadioButton nobodyButton) {
        this.activity = activity;
        this.summaryText = summaryText;
        this.summaryLayout = summaryLayout;
        this.detailText = detailText;
        this.detailLayout = detailLayout;
        this.userButton = userButton;
        this.userIcon = userIcon;
        this.segmentedGroup = segmentedGroup;
        this.nobodyButton = nobodyButton;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id matching none of the four cases changes nothing in the switch, but the
        // nobody-button update after it still runs.
        switch (checkedId) {
            case R.id.btnMe:

                this.activity.presenter.event.userType = Trigger.LocalizationEvent.UserType.ME;
                // Each branch clears userUid so that a user picked under an earlier choice is not
                // left on the event.
                this.activity.presenter.event.userUid = null;

                // For "me" the summary shows the current user's name and has no click handler,
                // since there is no one to pick.
                String name = User.getName(this.activity.getApplicationContext());

                this.summaryText.setText(name);
                this.summaryLayout.setVisibility(View.VISIBLE);
                // Passing null removes the dialog listener that the "other" branch may have set on
                // this same layout.
                this.summaryLayout.setOnClickListener(null);
                this.detailText.setVisibility(View.GONE);
                this.detailLayout.setVisibility(View.VISIBLE);
                this.userButton.setEnabled(true);
                this.userButton.setTextColor(this.activity.getColorStateList(R.color.button_text_color));
                this.userIcon.setVisibility(View.GONE);

                break;
            case R.id.btnSomeone:

                this.activity.presenter.event.userType = Trigger.LocalizationEvent.UserType.SOMEONE;
                this.activity.presenter.event.userUid = null;

                this.userButton.setEnabled(true);
                this.userButton.setTextColor(this.activity.getColorStateList(R.color.button_text_color));
                this.summaryLayout.setVisibility(View.GONE);
                this.detailText.setVisibility(View.GONE);
                this.detailLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.btnNobody:

                this.activity.presenter.event.userType = Trigger.LocalizationEvent.UserType.NONE;
                this.activity.presenter.event.userUid = null;

                // With nobody selected only a leaving action is kept, and the detail row is
                // hidden.
                this.activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.LEAVING;
                this.detailLayout.setVisibility(View.GONE);
                // Turning a DEVICE target into LOCATION means the check after the switch keeps the
                // nobody button enabled while it is the selected choice.
                if (this.activity.presenter.event.targetType == Trigger.LocalizationEvent.TargetType.DEVICE) {
                    this.activity.presenter.event.targetType = Trigger.LocalizationEvent.TargetType.LOCATION;
                }
                // Checks the location button in the target group so the visible target matches the
                // value set just above.
                this.segmentedGroup.check(R.id.btnLocation);
                // The user button is greyed out only here; every other branch re-enables it and
                // restores its normal text colors.
                this.userButton.setEnabled(false);
                this.userButton.setTextColor(this.activity.getColor(R.color.grey_text));
                this.summaryLayout.setVisibility(View.GONE);
                this.detailText.setVisibility(View.VISIBLE);

                break;
            case R.id.btnOther:

                this.activity.presenter.event.userType = Trigger.LocalizationEvent.UserType.OTHER;
                this.activity.presenter.event.userUid = null;

                // For "other" the summary prompts for a user, and tapping it opens the dialog
                // listener built with the activity.
                this.summaryText.setText(this.activity.getString(R.string.select_user));
                this.summaryLayout.setVisibility(View.VISIBLE);
                this.summaryLayout.setOnClickListener(new DialogClickListener(18, this.activity));
                this.userButton.setEnabled(true);
                this.userButton.setTextColor(this.activity.getColorStateList(R.color.button_text_color));
                this.userIcon.setVisibility(View.VISIBLE);
                this.detailLayout.setVisibility(View.VISIBLE);

                break;
        }

        // Runs after every branch, so the nobody button's state follows the event's current target
        // type rather than the branch taken.
        if (this.activity.presenter.event.targetType == Trigger.LocalizationEvent.TargetType.DEVICE) {
            this.nobodyButton.setEnabled(false);
            this.nobodyButton.setTextColor(this.activity.getColor(R.color.grey_text));
        } else {
            this.nobodyButton.setEnabled(true);
            this.nobodyButton.setTextColor(this.activity.getColorStateList(R.color.button_text_color));
        }
    }
}
