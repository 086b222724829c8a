/*
 * Shows one of two error messages on the trigger creation screen, using the owning model's context
 * for the string and its activity for display. TriggerCreationModel posts it to the main looper
 * when a save fails.
 */
package app.triggers;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;

public final class ShowErrorTask implements Runnable {
    public final int caseIndex;
    public final TriggerCreationModel owner;

    public ShowErrorTask(TriggerCreationModel trigger, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = trigger;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            // Index 0 shows the trigger-does-not-exist error; any other index shows the
            // location-does-not-exist error.
            case 0:
                TriggerCreationModel presenter = this.owner;
                String error = presenter.getAppContext().getString(R.string.error_206_trigger_not_exist);
                ((TriggerCreationActivity) presenter.activity).showError(error);
                return;
            default:
                TriggerCreationModel model = this.owner;
                String message = model.getAppContext().getString(R.string.error_201_location_not_exist);
                ((TriggerCreationActivity) model.activity).showError(message);
                return;
        }
    }
}
