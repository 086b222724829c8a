/*
 * Changes one control flag on the activity's DevicePresenter per click, with index picking which:
 * 0 flips pendingSync, 1 sets stopped, and any other index sets pendingUpdate.
 */
package app.callbacks;

import android.view.View;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SettingsClickListener3 implements View.OnClickListener {

    public final int index;
    public final DeviceSettingsActivity activity;

    public SettingsClickListener3(DeviceSettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final int index = this.index;

        final DeviceSettingsActivity activity = this.activity;

        switch (index)
        {
            case 0:
            {

                final DevicePresenter presenter = activity.presenter;
                // Each click flips the flag, so two clicks return it to its starting value.
                presenter.pendingSync = !presenter.pendingSync;
                return;
            }

            case 1:
            {

                final DevicePresenter presenter = activity.presenter;
                // Only ever set to true here; DeviceDialogClickListener clears it when it starts a
                // knock test.
                presenter.stopped = true;
                return;
            }

            default:
            {
                final DevicePresenter presenter = activity.presenter;
                presenter.pendingUpdate = true;
            }
        }
    }
}
