/*
 * Handles user toggles of the protect-on-exit switch on the protect config screen. When the
 * controller's location lacks coordinates, turning the switch on only shows an error. Every other
 * change writes protectOnExit and enqueues an update naming protect_on_exit. Afterwards the
 * details layout is visible exactly when at least one of the enter and exit switches is checked.
 */
package app.protect;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;


import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.sentiolibrary.models.Location;

public final class ProtectOnExitListener implements CompoundButton.OnCheckedChangeListener {

    public final ProtectConfigActivity activity;
    public final SwitchCompat enterSwitch;
    public final SwitchCompat exitSwitch;
    public final LinearLayout detailsLayout;

    public ProtectOnExitListener(ProtectConfigActivity activity, SwitchCompat enterSwitch, SwitchCompat exitSwitch, LinearLayout linearLayout) {
        this.activity = activity;
        this.enterSwitch = enterSwitch;
        this.exitSwitch = exitSwitch;
        this.detailsLayout = linearLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ProtectConfigActivity activity = this.activity;
        SwitchCompat enterSwitch = this.enterSwitch;
        SwitchCompat exitSwitch = this.exitSwitch;
        LinearLayout detailsLayout = this.detailsLayout;
        // Only a change made while the user is pressing the switch is handled; changes set from
        // code do nothing here.
        if(button.isPressed()) {
            // The coordinates check applies only when switching on; switching off goes straight to
            // the update.
            if (!((Location) activity.controller.data).hasCoordinates() && isChecked) {
                ((ProtectConfigActivity) activity.controller.state).showNoCoordinatesError();
            } else {
                ((Location) activity.controller.data).protectOnExit = isChecked;
                // The changed field is sent through the location held by the handler's owner
                ProtectConfigState owner = (ProtectConfigState) ((ViewCallbackHandler) activity.controller.service).owner;
                ZalnovelAPP.instance.enqueue(((Location) owner.data).apiUpdate((ProtectConfigActivity) owner.state, "protect_on_exit"));
            }
            // The state is checked after the change on both switches, so turning exit off keeps
            // the details open if enter is on.
            if (enterSwitch.isChecked() || exitSwitch.isChecked()) {
                detailsLayout.setVisibility(View.VISIBLE);
            } else {
                detailsLayout.setVisibility(View.GONE);
            }
        }
    }
}
