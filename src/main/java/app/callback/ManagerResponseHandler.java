/*
 * Acts as a Volley success listener that hands a server response back to a thread blocked on a
 * shared Pair array. The kind chosen at construction picks a delivery method, and each one stores
 * a (status, payload) pair in slot 0 and then notifies the array's monitor. Most deliveries pass
 * the response through unchanged as a String or JSONObject with status 200. The location-object
 * case first parses it into a Location and falls back to status -1 with a null payload if parsing
 * fails. The error listeners in this package write the same slot, so a waiter sees either a
 * success or a failure pair.
 */
package app.callback;

import android.util.Pair;

import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Location;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

//Untuk response dari server para Manaager
    public final class ManagerResponseHandler implements Response.Listener {
	/**
	 * Selects the delivery in onResponse; values 0 to 12 each have a case and anything else uses
	 * the session-object delivery.
	 */
	public final int kind;
	// Shared slot: the (status, payload) result is stored here and the waiting caller is notified
	public final Pair[] result;

	/**
	 * The array must have at least one slot and should be the one the caller waits on, because the
	 * result goes into index 0 and notify targets this array's monitor.
	 */
	public ManagerResponseHandler(Pair[] result, int i) {
		this.kind = i;
		this.result = result;
	}

	private final void deliverCardString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		CardManager manager = CardManager.instance;
		// Writing and notifying while holding the array's lock lets the waiter, which must also
		// hold it to wait, see the new pair once it wakes.
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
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

	private final void deliverDeviceCode(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		DeviceManager manager = DeviceManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverDeviceMessage(Object obj) {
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

	private final void deliverInvitationObject(Object obj) {
		Pair[] pairs = this.result;
		// The response must already be a JSONObject for this kind; any other type makes the cast
		// throw ClassCastException before anything is stored.
		JSONObject json = (JSONObject) obj;
		InvitationManager manager = InvitationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	private final void deliverInvitationString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		InvitationManager manager = InvitationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverLocationObject(Object obj) {
		Pair[] pairs = this.result;
		JSONObject json = (JSONObject) obj;
		LocationManager manager = LocationManager.instance;
		synchronized (pairs) {
			try {
				// Parsing happens inside the lock, so the waiter is woken only after slot 0 holds
				// either the parsed Location or the failure pair.
				Location location = new Location();
				location.parseCustomization(json);
				pairs[0] = new Pair(Integer.valueOf(200), location);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported as status -1 with no payload instead of 200, so
				// callers can tell it apart from a successful reply.
				pairs[0] = new Pair(Integer.valueOf(-1), null);
			}
			// Placed after the try so the waiter is notified on both the success and the failure
			// path.
			pairs.notify();
		}
	}

	private final void deliverLocationString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		LocationManager manager = LocationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverReservationString(Object obj) {
		Pair[] pairs = this.result;
		String str = (String) obj;
		ReservationConfigurationManager manager = ReservationConfigurationManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), str);
			pairs.notify();
		}
	}

	private final void deliverSubscriptionObject(Object obj) {
		Pair[] pairs = this.result;
		JSONObject json = (JSONObject) obj;
		SubscriptionManager manager = SubscriptionManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	private final void deliverTriggerObject(Object obj) {
		Pair[] pairs = this.result;
		JSONObject json = (JSONObject) obj;
		TriggerManager manager = TriggerManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	private final void deliverSessionObject(Object obj) {
		Pair[] pairs = this.result;
		JSONObject json = (JSONObject) obj;
		UserSessionManager manager = UserSessionManager.instance;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(200), json);
			pairs.notify();
		}
	}

	@Override
	public final void onResponse(Object obj) {
		switch (this.kind) {
			case 0:
				Pair[] pairs = this.result;
				// Kind 0 delivers the raw string without a helper, in the same (200, string) form
				// as the String deliveries.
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
				deliverDeviceString(obj);
				return;
			case 3:
				deliverDeviceCode(obj);
				return;
			case 4:
				deliverDeviceMessage(obj);
				return;
			case 5:
				deliverInvitationGroupString(obj);
				return;
			case 6:
				deliverInvitationObject(obj);
				return;
			case 7:
				deliverInvitationString(obj);
				return;
			case 8:
				deliverLocationObject(obj);
				return;
			case 9:
				deliverLocationString(obj);
				return;
			case 10:
				deliverReservationString(obj);
				return;
			case 11:
				deliverSubscriptionObject(obj);
				return;
			case 12:
				deliverTriggerObject(obj);
				return;
			// Any unlisted kind, including negative ones, falls through to the session-object
			// delivery.
			default:
				deliverSessionObject(obj);
				return;
		}
	}
}
