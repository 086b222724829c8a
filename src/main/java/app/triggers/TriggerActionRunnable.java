package app.triggers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Trigger;

/**
 * Perform a trigger action (e.g. delete a trigger) threaded.
 */
public final class TriggerActionRunnable implements Runnable
{
    /**
     * Runs one of three actions chosen by actionType. Case 0 does blocking manager calls, while
     * cases 1 and 2 touch the UI directly.
     */
    public final int actionType;

    public final TriggerCreationModel host;

    /**
     * Constructor.
     *
     * @param host The host
     * @param actionType 0 to delete the trigger, 1 to show the invalid room error, otherwise show the update error
     */
    public TriggerActionRunnable(TriggerCreationModel host, int actionType)
    {
        this.actionType = actionType;
        this.host = host;
    }

    @Override
    public void run()
    {
        switch (actionType) {
            case 0:
                // get the old trigger (the trigger to delete)
                Trigger oldTrigger = host.trigger;

                // The host's activity must be a ZalnovelActivity, or this cast throws.
                final ZalnovelActivity activity = (ZalnovelActivity) host.activity;

                try {
                    // remove the trigger from the trigger manager
                    TriggerManager.getInstance(host.getAppContext()).deleteTrigger(oldTrigger.uid, false);

                    // return the result back to the trigger view
                    Intent data = new Intent();
                    data.putExtra("deleted", true);
                    data.putExtra("trigger", oldTrigger);
                    activity.setResult(Activity.RESULT_OK, data);
                    // setResult and finish are called from this worker thread.
                    activity.finish();
                } catch (TriggerManager.TriggerNotExistsException e) {
                    e.printStackTrace();

                    // the trigger is already deleted
                    new Handler(Looper.getMainLooper()).post(new ShowErrorTask(host, 0));

                    // return the result back to the trigger view
                    Intent data = new Intent();
                    data.putExtra("deleted", true);
                    data.putExtra("trigger", oldTrigger);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } catch (TriggerManager.TriggerWithEditPreventionSetException e) {
                    e.printStackTrace();

                    // edit prevention was set for the trigger
                    new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(host, 0));
                } catch (TriggerManager.UnknownErrorException e) {
                    e.printStackTrace();

                    new Handler(Looper.getMainLooper()).post(new TriggerActionRunnable(host, 2));
                }

                break;
            // The activity must be a TriggerCreationActivity, and this view call has to run on the
            // UI thread.
            case 1:
                // an invalid room error occurred
                ((TriggerCreationActivity) host.activity).showError(host.getAppContext().getString(R.string.error_202_invalid_room));
                break;
            default:
                // show the error for a failed update
                ((TriggerCreationActivity) host.activity).showError(host.getAppContext().getString(R.string.an_error_occurred_while_updating_automated_action));
                break;
        }
    }
}
