/*
 * Works like the manager handler: a Volley success listener that, based on kind, writes a (200,
 * payload) pair into slot 0 of the shared array and notifies the thread waiting on it. Here kinds
 * 2, 7, 8 and 10 discard the response and deliver a null payload, which only signals that the call
 * succeeded. Kind 6 passes a JSONArray and kind 9 a JSONObject. The remaining kinds pass the
 * response string through unchanged.
 */
package app.callback;

import android.util.Pair;

import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PaymentsManager;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//Untuk response dari server
public final class ResponseHandler implements Response.Listener {
	/**
	 * Chooses the delivery in onResponse; any value outside 0 to 12 uses the session-message
	 * delivery.
	 */
	public final int kind;
	// Shared slot: the (status, payload) result is stored here and the waiting caller is notified
	public final Pair[] result;

	/**
	 * Takes the caller's array by reference, so the waiter reads its result from the same array it
	 * waits on; it needs at least one slot.
	 */
	public ResponseHandler(Pair[] result, int i) {
		this.kind = i;
		this.result = result;
	}

	private final void deliverCardString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		CardManager manager = CardManager.instance;
		// The pair is stored and notified under the array's lock, which the waiting thread must
		// also hold to call wait.
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverDeviceNull(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		DeviceManager manager = DeviceManager.instance;
		synchronized (pairs) {
			// The payload is null whatever the server sent, so the waiter gets only the 200 status
			// as a sign of success.
			pairs[0] = new Pair(Integer.valueOf(200), null);
			pairs.notify();
		}
	}

	private final void deliverDeviceString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		DeviceManager manager = DeviceManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverDeviceName(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		DeviceManager manager = DeviceManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverInvitationGroupString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		InvitationGroupManager manager = InvitationGroupManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverInvitationArray(Object obj) {
		Pair[] pairs = this.result;
		// The response must be a JSONArray for this kind, otherwise the cast throws before the
		// slot is written.
		JSONArray json = (JSONArray) obj;
		InvitationManager manager = InvitationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	private final void deliverInvitationNull(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		InvitationManager manager = InvitationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), null);
			pairs.notify();
		}
	}

	private final void deliverLocationNull(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		LocationManager manager = LocationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), null);
			pairs.notify();
		}
	}

	private final void deliverPaymentObject(Object obj) {
		Pair[] pairs = this.result;
		JSONObject json = (JSONObject) obj;
		PaymentsManager manager = PaymentsManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	private final void deliverReservationNull(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		ReservationConfigurationManager manager = ReservationConfigurationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), null);
			pairs.notify();
		}
	}

	private final void deliverSubscriptionString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		SubscriptionManager manager = SubscriptionManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverSessionString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		UserSessionManager manager = UserSessionManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverSessionMessage(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		UserSessionManager manager = UserSessionManager.instance;
		synchronized (pairs) {
			// Delivers the same (200, string) pair as deliverSessionString; only the kind that
			// selects it differs.
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	@Override
	public final void onResponse(Object obj) {
		// Each case returns right after its delivery, so exactly one pair is written per response.
		switch (this.kind) {
			case 0:
				Pair[] pairs = this.result;
				// Kind 0 stores the raw string directly, identical in form to the other String
				// deliveries.
				String str = (String) obj;
				synchronized (pairs) {
					pairs[0] = new Pair(Integer.valueOf(200), str);
					pairs.notify();
				}
				return;
			case 1:
				deliverCardString(obj);
				return;
			case 2:
				deliverDeviceNull(obj);
				return;
			case 3:
				deliverDeviceString(obj);
				return;
			case 4:
				deliverDeviceName(obj);
				return;
			case 5:
				deliverInvitationGroupString(obj);
				return;
			case 6:
				deliverInvitationArray(obj);
				return;
			case 7:
				deliverInvitationNull(obj);
				return;
			case 8:
				deliverLocationNull(obj);
				return;
			case 9:
				deliverPaymentObject(obj);
				return;
			case 10:
				deliverReservationNull(obj);
				return;
			case 11:
				deliverSubscriptionString(obj);
				return;
			case 12:
				deliverSessionString(obj);
				return;
			// Unlisted kinds, including negatives, end up here.
			default:
				deliverSessionMessage(obj);
				return;
		}
	}
}
