/*
 * Runs the create, remove and update calls for a room's reservation configuration synchronously.
 * Each method builds the endpoint URL from the api_url resource, gives the request a response
 * handler and an error listener that share one single-slot array, enqueues it on
 * MainApplication.instance, and then blocks on that array until the slot holds a status and body
 * pair. The filled pair goes to a ReservationConfigurationManager parse or check step. Because the
 * calling thread waits with no timeout, these methods belong on a worker thread, not the UI
 * thread.
 */
package app.reservations.tasks;

import android.content.Context;
import android.util.Pair;

import app.callback.CardResponseHandler;
import app.callback.ManagerResponseHandler;
import app.callback.ResponseHandler;
import app.requests.ReservationConfigurationCreateRequest;
import app.requests.ReservationConfigurationCreateErrorListener;
import app.requests.ReservationConfigurationRemoveCallRequest;
import app.requests.ReservationConfigurationRemoveErrorListener;
import app.requests.ReservationConfigurationUpdateRequest;
import app.requests.ReservationConfigurationUpdateErrorListener;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import database.MainApplication;

public final class ReservationConfigService {
    /**
     * Returns the RoomSchedule parsed from the create reply; the config fields are copied into
     * locals only to be passed one by one to the request.
     */
    public final RoomSchedule createConfiguration(Context context, RoomSchedule config)
            throws ReservationConfigurationManager.BeginSmallerThatEndException, ReservationConfigurationManager.UnknownErrorException, ReservationConfigurationManager.RoomAlreadyConfiguredException, ReservationConfigurationManager.LimitMinutesTooBigException, LocationManager.RoomNotExistsException, ReservationConfigurationManager.NoDaysSelectedException, ReservationConfigurationManager.BlockMinutesTooBigException, ReservationConfigurationManager.InvalidReservationBlockTimeException {
        // The manager supplies the application context used for the URL and for the error
        // listener.
        ReservationConfigurationManager manager = ReservationConfigurationManager.getInstance(context);
        String roomUid = config.roomUid;
        Integer limitMinutes = config.limitMinutes;
        Integer blockMinutes = config.blockMinutes;
        String begin = config.begin;
        String end = config.end;
        Boolean monday = config.monday;
        Boolean tuesday = config.tuesday;
        Boolean wednesday = config.wednesday;
        Boolean thursday = config.thursday;
        Boolean friday = config.friday;
        Boolean saturday = config.saturday;
        Boolean sunday = config.sunday;
        Boolean allDay = config.allDay;
        Integer numberOfUsers = config.numberOfUsers;

        // The one-element array is both the result slot and the monitor; the handler and the error
        // listener get the same array, and whichever fills result[0] must notify on it for the
        // wait below to wake.
        @SuppressWarnings("unchecked")
        Pair<Integer, String>[] result = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.appContext, R.string.api_url, new StringBuilder(),
                "/api/1.0/reservation/configuration/create");
        ManagerResponseHandler handler = new ManagerResponseHandler(result, 10);
        // Arguments are positional: limitMinutes and blockMinutes are both Integer and the seven
        // day flags plus allDay are all Boolean, so a swapped pair still compiles but sends the
        // wrong value.
        ReservationConfigurationCreateRequest request = new ReservationConfigurationCreateRequest(manager, url, handler,
                new ReservationConfigurationCreateErrorListener(manager.appContext, result),
                roomUid, limitMinutes, blockMinutes, begin, end, monday, tuesday, wednesday, thursday, friday, saturday, sunday, allDay, numberOfUsers);
        MainApplication.instance.enqueue(request);

        // The wait has no timeout; it ends once the listener has filled the slot, even when the
        // notify came before this point.
        synchronized (result) {
            try {
                // The loop also absorbs spurious wakeups: wait can return with the slot still
                // null, and the check sends the thread back to waiting.
                while (result[0] == null) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait fills the slot with status -1 and no body, and that pair
                // goes through the same parse step as a server reply.
                result[0] = new Pair<>(-1, null);
            }
            return ReservationConfigurationManager.parseReservationConfiguration(result[0]);
        }
    }

    /**
     * Removes the configuration for roomUid; it returns nothing and reports failure only through
     * the exceptions checkRoomConfigurationResponse throws.
     */
    public final void removeConfiguration(Context context, String roomUid)
            throws LocationManager.RoomNotExistsException, ReservationConfigurationManager.UnknownErrorException {
        ReservationConfigurationManager manager = ReservationConfigurationManager.getInstance(context);

        // Same slot-and-monitor pattern as createConfiguration, but the reply is read by a
        // CardResponseHandler.
        @SuppressWarnings("unchecked")
        Pair<Integer, String>[] responseHolder = (Pair<Integer, String>[]) new Pair[1];

        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.appContext, R.string.api_url, new StringBuilder(),
                "/api/1.0/reservation/configuration/remove");
        CardResponseHandler handler = new CardResponseHandler(responseHolder, 10);
        ReservationConfigurationRemoveCallRequest request = new ReservationConfigurationRemoveCallRequest(manager, url, handler,
                new ReservationConfigurationRemoveErrorListener(manager.appContext, responseHolder), roomUid);
        MainApplication.instance.enqueue(request);

        synchronized (responseHolder) {
            try {
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // After an interrupt the check sees status -1 instead of a server reply.
                responseHolder[0] = new Pair<>(-1, null);
            }
            ReservationConfigurationManager.checkRoomConfigurationResponse(responseHolder[0]);
        }
    }

    /**
     * Sends the edited config to the update endpoint; unlike createConfiguration it returns
     * nothing and does not declare RoomAlreadyConfiguredException.
     */
    public final void updateConfiguration(Context context, RoomSchedule config)
            throws ReservationConfigurationManager.BeginSmallerThatEndException, ReservationConfigurationManager.UnknownErrorException, ReservationConfigurationManager.LimitMinutesTooBigException, LocationManager.RoomNotExistsException, ReservationConfigurationManager.NoDaysSelectedException, ReservationConfigurationManager.BlockMinutesTooBigException, ReservationConfigurationManager.InvalidReservationBlockTimeException {
        ReservationConfigurationManager manager = ReservationConfigurationManager.getInstance(context);
        String roomUid = config.roomUid;
        Integer limitMinutes = config.limitMinutes;
        Integer blockMinutes = config.blockMinutes;
        String begin = config.begin;
        String end = config.end;
        Boolean monday = config.monday;
        Boolean tuesday = config.tuesday;
        Boolean wednesday = config.wednesday;
        Boolean thursday = config.thursday;
        Boolean friday = config.friday;
        Boolean saturday = config.saturday;
        Boolean sunday = config.sunday;
        Boolean allDay = config.allDay;
        Integer numberOfUsers = config.numberOfUsers;

        @SuppressWarnings("unchecked")
        Pair<Integer, String>[] responseHolder = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.appContext, R.string.api_url, new StringBuilder(),
                "/api/1.0/reservation/configuration/update");
        ResponseHandler responseHandler = new ResponseHandler(responseHolder, 10);
        ReservationConfigurationUpdateRequest request = new ReservationConfigurationUpdateRequest(manager, url, responseHandler,
                new ReservationConfigurationUpdateErrorListener(manager.appContext, responseHolder),
                roomUid, limitMinutes, blockMinutes, begin, end, monday, tuesday, wednesday, thursday, friday, saturday, sunday, allDay, numberOfUsers);
        MainApplication.instance.enqueue(request);

        synchronized (responseHolder) {
            try {
                // Waits as in createConfiguration: looping on a null slot covers spurious wakeups,
                // and only a notify on responseHolder ends the wait.
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                responseHolder[0] = new Pair<>(-1, null);
            }
            // Validation of the reply is left to checkSaveConfigurationResponse; this method
            // returns normally once that call returns.
            ReservationConfigurationManager.checkSaveConfigurationResponse(responseHolder[0]);
        }
    }
}
