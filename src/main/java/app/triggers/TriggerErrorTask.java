package app.triggers;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;

/**
 * Shows on the trigger screen why saving or deleting the trigger failed: kind 0 the trigger is
 * protected against edits, 1 the user it notifies no longer exists, 3 the location has no active
 * brain to run it, any other kind a device of the trigger no longer exists. Runs on the main thread.
 */
public final class TriggerErrorTask implements Runnable {
    public final int kind;
    public final TriggerCreationModel owner;

    public TriggerErrorTask(TriggerCreationModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int message;
        // Kind 2 has no case of its own and shows the device message, like any unlisted kind.
        switch (this.kind) {
            case 0:
                message = R.string.error_trigger_edit_prevention;
                break;
            case 1:
                message = R.string.error_205_user_not_exist;
                break;
            case 3:
                message = R.string.error_598_creating_trigger_without_brain;
                break;
            default:
                message = R.string.error_203_device_not_exist;
                break;
        }
        ((TriggerCreationActivity) owner.activity).showError(owner.getAppContext().getString(message));
    }
}
