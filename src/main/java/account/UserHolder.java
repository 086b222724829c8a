package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.data.User;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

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


    /**
     * Sets the user's first name and saves the profile, as TaskRunnable2 case 17 does for the last
     * name: the profile returned by the server replaces the local copy and is stored. Runs on the
     * calling thread; on error the name is set back and an error is shown.
     */
    public final void updateName(String name) {
        String previousName = this.user.name;
        try {
            User user = this.user;
            user.name = name;
            this.user = UserSessionManager.getInstance((Context) this.context).updateProfile(user);
            this.user.insertUser((Context) this.context);
        } catch (UserManager.UnknownErrorException e) {
            e.printStackTrace();
            this.user.name = previousName;
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) this.context, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        }
    }
}
