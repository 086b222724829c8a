/*
 * One listener type used in two roles, with its three fields read differently in each. As a Task
 * completion listener, the fields are a geofence manager, a geofence request and a text. A
 * successful task records the request in the manager's pending geofences, keyed by request id. As
 * a network response listener, the fields are a location check requester, a Context and a string.
 * The JSON reply is then processed on a new thread by ActionRunnable action 1.
 */
package app.location;

import android.content.Context;

import org.json.JSONObject;

import app.callbacks.ActionRunnable;
import geofencing.GeofenceManager;
import geofencing.GeofenceRequest;
import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ManagerCallback implements Response.Listener, OnCompleteListener {

    public final Object first;

    public final Object second;

    public final Object text;

    public ManagerCallback(Object first, Object second, String text) {
        this.first = first;
        this.second = second;
        this.text = text;
    }

    @Override
    public final void onComplete(Task task) {
        GeofenceManager geofenceManager = (GeofenceManager) this.first;
        GeofenceRequest geofenceRequest = (GeofenceRequest) this.second;
        // The text must be non-null, or NullPointerException is thrown before the task result is
        // checked.
        java.util.Objects.requireNonNull(this.text);
        Object obj = GeofenceManager.LOCK;
        geofenceManager.getClass();
        int requestId = geofenceRequest.requestId;
        if (task.isSuccessful()) {
            // A failed task records nothing. The pending map is locked while it is written,
            // because it is shared with other callers.
            synchronized (geofenceManager.pendingGeofences) {
                geofenceManager.pendingGeofences.put(geofenceRequest.requestId, geofenceRequest);
            }
        }
    }

    @Override
    public final void onResponse(Object obj) {
        LocationCheckRequester requester = (LocationCheckRequester) this.first;
        Context context = (Context) this.second;
        String string = (String) this.text;
        JSONObject jSONObject = (JSONObject) obj;
        requester.getClass();
        new Thread(new ActionRunnable(requester, jSONObject, context, string, 1)).start();
    }
}
