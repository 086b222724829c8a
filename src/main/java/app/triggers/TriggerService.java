package app.triggers;

import android.content.Context;
import android.util.Pair;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Trigger;

import app.callback.ManagerResponseHandler;
import app.requests.ObjectTriggerModel;
import app.requests.TriggerFromJson;
import app.requests.TriggerUpdateCallRequest;
import app.requests.TriggerUpdateErrorListener;
import database.MainApplication;

import org.json.JSONException;

/**
 * Handle requests to the trigger service API.
 */
public final class TriggerService
{

    /**
     * Create a new trigger.
     *
     * @param context The application context
     * @param trigger A trigger object with all settings not null
     * @return The response object depending on the web request result.
     * @throws UnknownErrorException An unknown error occurred
     * @throws DeviceManager.DeviceNotExistsException The device to perform the action on does not exist
     * @throws UserManager.UserNotExistsException The user that invoked the trigger does not exist
     * @throws TriggerManager.LocationWithoutActiveBrainsException The location to perform the action at does not have active brains
     * @throws LocationManager.RoomNotExistsException The room to perform the action in does not exist
     */
    public ObjectTriggerModel addTrigger(Context context, Trigger trigger) throws TriggerManager.UnknownErrorException, DeviceManager.DeviceNotExistsException, UserManager.UserNotExistsException, TriggerManager.LocationWithoutActiveBrainsException, LocationManager.RoomNotExistsException, LocationManager.LocationNotExistException
    {
        // add a new trigger to the trigger manager
        return TriggerManager.getInstance(context).createTrigger(trigger);
    }

    /**
     * Update a trigger.
     *
     * @param context The application context
     * @param trigger The trigger which has to be updated (has to have the same uid as the one which has to be updated)
     * @return Response data depending on the web request result.
     * @throws TriggerManager.TriggerNotExistsException The trigger does not exist
     * @throws TriggerManager.UnknownErrorException An unknown error occurred
     * @throws DeviceManager.DeviceNotExistsException The device to perform the action on does not exist
     * @throws UserManager.UserNotExistsException The user that invoked the trigger does not exist
     * @throws TriggerManager.TriggerWithEditPreventionSetException Editing was prevented for the trigger
     * @throws LocationManager.RoomNotExistsException The room to perform the action in does not exist
     */
    public TriggerFromJson updateTrigger(Context context, Trigger trigger) throws TriggerManager.TriggerNotExistsException, TriggerManager.UnknownErrorException, DeviceManager.DeviceNotExistsException, UserManager.UserNotExistsException, TriggerManager.TriggerWithEditPreventionSetException, LocationManager.RoomNotExistsException, LocationManager.LocationNotExistException
    {
        // send an update trigger request to the trigger manager
        TriggerManager triggerManager = TriggerManager.getInstance(context);

        // A one-element array used as both lock and result slot, which the response handlers fill
        // in before they notify.
        final Pair[] resultPair = {null};

        // This blocks the calling thread until the response arrives, so it must not run on the
        // main thread.
        try {
            TriggerUpdateCallRequest request = new TriggerUpdateCallRequest(
                    triggerManager,
                    triggerManager.appContext.getString(R.string.api_url) + "/api/1.0/trigger/update",
                    trigger.toJsonObject(),
                    new ManagerResponseHandler(resultPair, 12),
                    new TriggerUpdateErrorListener(
                            triggerManager.appContext,
                            resultPair
                    )
            );

            // add the request to the global request queue
            MainApplication.instance.enqueue(request);

            // The wait repeats until the slot is filled, so a notify that comes before this block
            // takes the lock (or a spurious wakeup) does not lose the response.
            synchronized (resultPair) {
                // wait for the web api to respond
                try {
                    while (resultPair[0] == null) resultPair.wait();
                } catch (InterruptedException e) {
                    // An interruption is treated as a result with code -1 and no body; the
                    // interrupt flag is not restored.
                    resultPair[0] = new Pair<>(-1, null);
                }

                return TriggerManager.parseTriggerResult(resultPair[0]);
            }
        } catch (JSONException e) {
            throw new TriggerManager.UnknownErrorException(e);
        }
    }

    /**
     * Creates the trigger on the server (trigger/create) and returns its answer.
     */
    public ObjectTriggerModel createTrigger(Context context, Trigger trigger) throws TriggerManager.UnknownErrorException, UserManager.UserNotExistsException, LocationManager.LocationNotExistException, DeviceManager.DeviceNotExistsException, LocationManager.RoomNotExistsException, TriggerManager.LocationWithoutActiveBrainsException
    {
        return TriggerManager.getInstance(context).createTrigger(trigger);
    }
}
