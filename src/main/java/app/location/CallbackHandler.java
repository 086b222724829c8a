/*
 * Handles two kinds of asynchronous completion, and `first` and `second` hold different payload
 * types for each. A Play services `Task` completion receives a `GeofenceManager` and a
 * `PositionRequest`. On success it marks the request active, may schedule its timeout, and
 * registers it in the manager's active map. A Volley response is routed by `type`: either a
 * `MultiTaskRunnable` starts on a new thread, or an invitation's status is changed.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Room;
import geofencing.GeofenceManager;
import geofencing.PositionRequest;
import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CallbackHandler implements Response.Listener, OnCompleteListener {

	/**
	 * Read only by `onResponse`; `onComplete` always treats the payloads as a manager and a
	 * request.
	 */
	public final int type;

	public final Object first;
	public final Object second;

	public CallbackHandler(int type, Object first, Object second) {
		this.type = type;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onComplete(Task task) {
		var gm = (GeofenceManager) first;
		var request = (PositionRequest) second;

		if (task.isSuccessful()) {
			// Locks the request while its state flags change and its timeout is posted.
			synchronized (request) {
				request.active = true;
				request.timedOut = false;

				// The timeout is only scheduled when the request has a duration and the manager
				// has a handler.
				if (request.duration != null && gm.handler != null) {
					gm.handler.postDelayed(request.timeoutTask, request.duration);
				}
			}

			synchronized (gm.activeRequests) {
				// Keyed by `requestId`, so a second success for the same id replaces the earlier
				// entry.
				gm.activeRequests.put(request.requestId, request);
			}
		}

		var listener = request.listener;
		if (listener != null) {
			task.isSuccessful();
		}
	}

	@Override
	public void onResponse(Object response) {
		switch (type) {
			// For type 0, `first` must be a `Room` and `second` a `Context`. Every other type
			// expects an `Invitation` in `second` and ignores `first`.
			case 0 -> {
				var room = (Room) first;
				var context = (Context) second;

				new Thread(new androidx.lifecycle.MultiTaskRunnable(17, room, context)).start();
			}

			default -> {
				var invitation = (Invitation) second;

				invitation.status = 5;
			}
		}
	}
}
