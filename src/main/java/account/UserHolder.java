package account;

import android.content.Context;

import app.data.User;

public final class UserHolder {
    public User user;
    public final UserInfoFetcher cache;
    /**
     * The holder is cast to Context, so the callback passed in must also be a Context.
     */
    public final Callback context;

    public UserHolder(Callback context) {
        super();
        this.context = context;
        this.cache = new UserInfoFetcher();
        this.user = User.loadCurrentUser((Context) context);
    }

}
