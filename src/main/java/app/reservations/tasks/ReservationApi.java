/*
 * Turns two reservation endpoints into blocking calls. Each method builds a request, enqueues it
 * on the application's queue, waits on a one-slot Pair array until a response is stored there, and
 * then parses it. The listener and error listener of each request are given that same array. The
 * calling thread stays blocked throughout, so callers should not be on the main thread.
 */
package app.reservations.tasks;

import account.PairResponseListener;

import android.content.Context;
import android.util.Pair;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;

import java.util.ArrayList;

import app.callback.LinkResponseHandler;
import app.data.Reservation;
import app.requests.ReservationCreateErrorListener;
import app.requests.ReservationListErrorListener;
import app.requests.ReservationGetRequest;
import app.requests.ReservationCreateRequest;
import database.MainApplication;

/**
 * Blocking calls to the reservation API.
 */
public final class ReservationApi {

    public final Reservation createReservation(Context context, Reservation reservation)
        throws ReservationManager.ReservationNotMeetSlotTimeException, ReservationManager.DayNotAllowedException,
        ReservationManager.ReservationAnticipationTooLargerException, ReservationManager.ReservationOverlapException,
        ReservationManager.ReservationNotComplyWithScheduleException, ReservationManager.UnusedReservationsException,
        ReservationManager.InvalidReservationLimitException, ReservationManager.UnknownErrorException,
        ReservationManager.ExcludeDayReserveException, ReservationManager.InvalidReservationBlockSizeException
    {
        ReservationManager manager = ReservationManager.getInstance(context);
        String roomUid = reservation.roomUid;
        String userUid = reservation.userUid;
        String begin = reservation.begin,
            end = reservation.end;
        // Single response slot shared with the listeners; the array also serves as the monitor for
        // the wait below.
        Pair[] requestResponse = new Pair[1];

        // The create path is joined to the api_url string resource through
        // StringHelpers.stringWithSuffix.
        String baseUrl = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.context, R.string.api_url, new StringBuilder(),
            "/api/1.0/reservation/create");
        LinkResponseHandler listener = new LinkResponseHandler(requestResponse, 9);

        ReservationCreateErrorListener data;
        data = new ReservationCreateErrorListener(manager.context, requestResponse);
        ReservationCreateRequest request = new ReservationCreateRequest(manager, baseUrl, listener, data, roomUid, userUid, begin, end);
        MainApplication.instance.enqueue(request);

        // The wait starts only after the request is enqueued, so the response slot is checked
        // before each wait in case the listener has already filled it.
        synchronized (requestResponse) {
            try {
                // wait() releases the monitor and can return without a notify, which is why the
                // slot is tested in a loop rather than after a single wait.
                while (requestResponse[0] == null) {
                    requestResponse.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interruption a Pair(-1, null) is stored, so the parse below still gets a
                // value instead of null.
                requestResponse[0] = new Pair(-1, null);
            }

            return ReservationManager.checkAndParseReservation(requestResponse[0]);
        }
    }

    public final ArrayList listReservations(Context context, String roomUid, String begin, String end)
        throws LocationManager.RoomNotExistsException, ReservationManager.UnknownErrorException {
        String url;
        ReservationManager manager = ReservationManager.getInstance(context);
        Pair[] requestResponse = new Pair[1];

        String baseUrl = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.context, R.string.api_url, new StringBuilder(),
            "/api/1.0/reservation/list?room_uid=%1$s");
        // roomUid fills %1$s; begin and end are appended as given only when non-null, e.g. roomUid
        // "r1", begin "b" and end null give ".../reservation/list?room_uid=r1&begin=b".
        url = String.format(baseUrl, roomUid);
        if (begin != null) {
            url = url + "&begin=" + begin;
        }
        if (end != null) {
            url = url + "&end=" + end;
        }

        PairResponseListener listener = new PairResponseListener(requestResponse, 10);
        ReservationListErrorListener data = new ReservationListErrorListener(manager.context, requestResponse);
        ReservationGetRequest request = new ReservationGetRequest(manager, url, listener, data);
        MainApplication.instance.enqueue(request);

        // Same wait as in createReservation: the loop exits once requestResponse[0] is non-null,
        // and an interrupt stores Pair(-1, null).
        synchronized (requestResponse) {
            try {
                while (requestResponse[0] == null) {
                    requestResponse.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                requestResponse[0] = new Pair(-1, null);
            }

            // The result is the list that ReservationManager.parseReservations returns for the
            // stored Pair.
            return ReservationManager.parseReservations(requestResponse[0]);
        }
    }
}
