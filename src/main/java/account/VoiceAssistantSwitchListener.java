/*
 * When the voice assistant switch changes, shows or hides its settings container and starts
 * DeviceActionTask code 1 on a new thread with the presenter and the new state.
 */
package account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.reservations.tasks.DeviceActionTask;
import com.sylemex.zalnovel.user.VoiceAssistantConfigurationActivity;

public final class VoiceAssistantSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final VoiceAssistantConfigurationActivity activity;
    public final LinearLayout container;

    public VoiceAssistantSwitchListener(VoiceAssistantConfigurationActivity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        this.activity.getClass();

        // The container is shown when the switch is on and removed from layout when it is off.
        this.container.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        SettingsHolder presenter = this.activity.presenter;
        // Throws NullPointerException here if the presenter is null, before the task starts.
        presenter.getClass();
        (new Thread(new DeviceActionTask(1, presenter, isChecked))).start();
    }
}
