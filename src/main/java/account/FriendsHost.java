/*
 * Drives the friends screen: it loads the current user's settings, then either fetches friends
 * through FriendsLoader or, when position sharing is off, shows an empty list right away.
 */
package account;

import android.content.Context;

import app.data.CursorUser;
import app.data.User;
import com.sylemex.zalnovel.user.UserFriendsActivity;

import java.util.ArrayList;

public final class FriendsHost implements FriendsCallback {

    public final FriendsLoader friendsLoader;
    public final CursorUser settings;

    public final FriendsView host;

    public FriendsHost(FriendsView host) {
        this.host = host;
        friendsLoader = new FriendsLoader(this);

        // The host must also be a Context and a UserFriendsActivity, because both casts here
        // depend on it.
        Context context = (Context) host;
        settings = User.loadCurrentUser(context);

        if (settings.sharePositionEnabled) {
            friendsLoader.loadFriends(context);
        } else {
            ArrayList emptyList = new ArrayList<>();
            ((UserFriendsActivity) host).showFriends(emptyList, false);
        }
    }

}
