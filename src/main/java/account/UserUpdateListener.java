/*
 * Handles a user-update reply: it parses the JSON into the user object, saves that user,
 * broadcasts the position-sharing state, and when load is true reloads the friend list.
 */
package account;

import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;
import geofence.GeofenceManager;

import org.json.JSONObject;

import app.data.CursorUser;
import app.data.User;
import com.android.volley.Response;

public final class UserUpdateListener implements Response.Listener {
    public final FriendsLoader request;
    public final User user;
    public final Context context;
    public final boolean load;

    public UserUpdateListener(FriendsLoader request, CursorUser user, Context context, boolean load) {
        super();
        this.request = request;
        this.user = user;
        this.context = context;
        this.load = load;
    }

    @Override
    public final void onResponse(Object result) {
        JSONObject responseBody = (JSONObject)result;
        FriendsLoader loader = this.request;
        // Throws NullPointerException here if the loader is null, before anything is parsed or
        // saved.
        loader.getClass();
        User user = this.user;
        // Parses into the user given at construction, changing it in place.
        user.parseJson(responseBody);
        Context context = this.context;
        user.insertUser(context);
        // The geofence manager starts or stops the shared position updates.
        BroadcastHelper.getInstance(context).sendBroadcast(new Intent(GeofenceManager.ACTION_POSITION_SHARING)
                .putExtra("share_position_enabled", user.sharePositionEnabled).putExtra("is_sharing_with_users", load));
        // The same flag is sent in the broadcast as "is_sharing_with_users" and decides whether
        // friends are reloaded.
        if (load) {
            loader.loadFriends(context);
        }
    }
}
