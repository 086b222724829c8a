/*
 * Success callback that completes a result array shared with a waiting thread. onResponse uses the
 * responseType fixed at construction to choose a branch. Each branch casts the Volley response to
 * the type it expects, then, under the array's monitor, stores a pair of 200 and the payload in
 * element 0 and calls notify. The error listeners in this package fill an array of the same shape
 * with their error code instead.
 */
package app.requests;

import android.util.Pair;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PaymentsManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PairResponseListener implements Response.Listener {

    /**
     * Selects the branch: 0 to 3 and 8 expect a String; 4, 6, 7 and 10 expect a JSONObject; 5 and
     * 9 expect a JSONArray; every other value takes the null-payload path.
     */
    public final int responseType;

    /**
     * This array is both the result slot and the lock that waiters block on; it must have at least
     * one element.
     */
    public final Pair[] results;

    public PairResponseListener(Pair[] results, int responseType) {
        this.responseType = responseType;
        this.results = results;
    }

    /**
     * The cast runs before the lock is taken, so a non-String response throws ClassCastException,
     * and the slot is neither written nor notified.
     */
    private void respondWithDeviceAction(Object response) {
        Pair[] pairs = this.results;
        String text = (String) response;
        DeviceManager deviceManager = DeviceManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, text);
            pairs.notify();
        }
    }

    private void respondWithDeviceString(Object response) {
        Pair[] pairs = this.results;
        String text = (String) response;
        DeviceManager deviceManager = DeviceManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, text);
            pairs.notify();
        }
    }

    private void respondWithDeviceStatus(Object response) {
        Pair[] pairs = this.results;
        String text = (String) response;
        DeviceManager deviceManager = DeviceManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, text);
            pairs.notify();
        }
    }

    /**
     * Stores the parsed object unchanged, paired with 200.
     */
    private void respondWithInvitation(Object response) {
        Pair[] pairs = this.results;
        JSONObject json = (JSONObject) response;
        InvitationManager invitationManager = InvitationManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, json);
            pairs.notify();
        }
    }

    /**
     * Fits JSONObject replies, such as those of InvitationGroupUpdateJsonRequest when it is built
     * with type 4.
     */
    private void respondWithInvitationGroup(Object response) {
        Pair[] pairs = this.results;
        JSONObject json = (JSONObject) response;
        InvitationGroupManager invitationGroupManager = InvitationGroupManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, json);
            pairs.notify();
        }
    }

    /**
     * Stores the parsed array unchanged; array requests such as InvitationMyInvitationsRequest
     * need this type or type 9.
     */
    private void respondWithInvitationList(Object response) {
        Pair[] pairs = this.results;
        JSONArray array = (JSONArray) response;
        InvitationManager invitationManager = InvitationManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, array);
            pairs.notify();
        }
    }

    private void respondWithLocation(Object response) {
        Pair[] pairs = this.results;
        JSONObject json = (JSONObject) response;
        LocationManager locationManager = LocationManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, json);
            pairs.notify();
        }
    }

    /**
     * Reports success with a null payload. The response must still be a String, because the cast
     * runs even though its value is discarded.
     */
    private void respondWithNull(Object response) {
        Pair[] pairs = this.results;
        String text = (String) response;
        UserSessionManager userSessionManager = UserSessionManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, null);
            pairs.notify();
        }
    }

    private void respondWithPaymentsString(Object response) {
        Pair[] pairs = this.results;
        String text = (String) response;
        PaymentsManager paymentsManager = PaymentsManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, text);
            pairs.notify();
        }
    }

    private void respondWithReservations(Object response) {
        Pair[] pairs = this.results;
        JSONArray array = (JSONArray) response;
        ReservationManager reservationManager = ReservationManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, array);
            pairs.notify();
        }
    }

    private void respondWithSubscription(Object response) {
        Pair[] pairs = this.results;
        JSONObject json = (JSONObject) response;
        SubscriptionManager subscriptionManager = SubscriptionManager.instance;
        synchronized (pairs) {
            pairs[0] = new Pair<>(200, json);
            pairs.notify();
        }
    }

    /**
     * Every branch uses status 200, because a Volley success listener receives only the parsed
     * body and never the HTTP status code.
     */
    @Override
    public final void onResponse(Object response) {
        Pair[] pairs;
        // responseType selects which kind of request this listener completes
        switch (this.responseType) {
            // Handled inline, with the same outcome as cases 1, 2, 3 and 8: the String body paired
            // with 200. Returning from inside the block releases the monitor.
            case 0:
                pairs = this.results;
                String text = (String) response;
                synchronized (pairs) {
                    pairs[0] = new Pair<>(200, text);
                    pairs.notify();
                    return;
                }
            case 1:
                respondWithDeviceString(response);
                return;
            case 2:
                respondWithDeviceStatus(response);
                return;
            case 3:
                respondWithDeviceAction(response);
                return;
            case 4:
                respondWithInvitationGroup(response);
                return;
            case 5:
                respondWithInvitationList(response);
                return;
            case 6:
                respondWithInvitation(response);
                return;
            case 7:
                respondWithLocation(response);
                return;
            case 8:
                respondWithPaymentsString(response);
                return;
            case 9:
                respondWithReservations(response);
                return;
            case 10:
                respondWithSubscription(response);
                return;
            // Any type outside 0 to 10, such as -1 or 11, lands here.
            default:
                respondWithNull(response);
                return;
        }
    }
}
