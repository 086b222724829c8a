/*
 * Marks sunset as the schedule's start reference when clicked. The third label takes the accent
 * color, the other two turn black, and only the third icon stays visible.
 */
package app.triggers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.sentiolibrary.models.Trigger;

public final class SunsetSelectListener implements View.OnClickListener
{
    public final ZalnovelTriggerScheduleActivity activity;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;

    public SunsetSelectListener(ZalnovelTriggerScheduleActivity activity, TextView labelOne, TextView labelTwo, TextView labelThree, ImageView iconOne, ImageView iconTwo, ImageView iconThree)
    {
        this.activity = activity;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
    }

    @Override
    public void onClick(View v)
    {
        // Labels and icons one, two and three stand for fixed time, sunrise and sunset, matching
        // TimeSetListener and SunriseSelectListener.
        labelOne.setTextColor(activity.getColor(R.color.black));
        labelTwo.setTextColor(activity.getColor(R.color.black));
        labelThree.setTextColor(activity.getAccentColor());

        iconOne.setVisibility(View.GONE);
        iconTwo.setVisibility(View.GONE);
        iconThree.setVisibility(View.VISIBLE);

        // Clearing begin drops any fixed time chosen earlier; a later switch to temporary makes
        // RecurrenceToggleListener rebuild begin from the calendar.
        activity.timeEvent.eventType = Trigger.TimeEvent.BeginReference.SUNSET;
        activity.timeEvent.begin = null;
    }
}
