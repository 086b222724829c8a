/*
 * Handles user toggles of the protect schedule switch. It stores the flag on the controller's
 * location, enqueues an update naming protect_schedule, and shows or hides the begin and end time
 * rows to match. Unlike the enter and exit switches, this one has no coordinates check.
 */
package app.protect;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;


import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.sentiolibrary.models.Location;

public final class ProtectScheduleListener implements CompoundButton.OnCheckedChangeListener {

    public final ProtectConfigActivity activity;
    public final LinearLayout scheduleBeginLayout;
    public final LinearLayout scheduleEndLayout;

    public ProtectScheduleListener(ProtectConfigActivity activity, LinearLayout linearLayout, LinearLayout linearLayout2) {
        this.activity = activity;
        this.scheduleBeginLayout = linearLayout;
        this.scheduleEndLayout = linearLayout2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ProtectConfigActivity activity = this.activity;
        LinearLayout scheduleBeginLayout = this.scheduleBeginLayout;
        LinearLayout scheduleEndLayout = this.scheduleEndLayout;
        // Only presses by the user count; a checked state set from code changes neither the
        // location nor the rows.
        if(button.isPressed()) {
            ((Location) activity.controller.data).protectSchedule = isChecked;
            // The update is built from the location and activity held by the handler's owner, not
            // read from the controller's fields directly.
            ProtectConfigState owner = (ProtectConfigState) ((ViewCallbackHandler) activity.controller.service).owner;
            ZalnovelAPP.instance.enqueue(((Location) owner.data).apiUpdate((ProtectConfigActivity) owner.state, "protect_schedule"));
            // The begin and end rows always follow the new state together.
            if (isChecked) {
                scheduleBeginLayout.setVisibility(View.VISIBLE);
                scheduleEndLayout.setVisibility(View.VISIBLE);
            } else {
                scheduleBeginLayout.setVisibility(View.GONE);
                scheduleEndLayout.setVisibility(View.GONE);
            }
        }
    }
}
