/*
 * Clears the user's avatar in two steps across threads. Type 0, run on a worker thread, sends the
 * profile to the server, stores the copy the server returns, and then posts type 1 to the main
 * looper. Any other type tells the edit activity to show no avatar.
 */
package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.data.User;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

public final class UserSaveTask implements Runnable {
    public final int type;
    public final UserHolder presenter;

    public UserSaveTask(UserHolder presenter, int type) {
        super();
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Callback context = this.presenter.context;
                try {
                    User user = this.presenter.user;
                    // The avatar is cleared on the presenter's user object before the upload.
                    // After a failed upload, that object keeps the cleared avatar.
                    user.avatar = "";
                    this.presenter.cache.getClass();
                    (this.presenter.user = UserSessionManager.getInstance((Context) context).updateProfile(user)).insertUser((Context) context);
                    // The UI step is posted only after the upload and save both succeed. On
                    // UnknownErrorException the error is only logged and the screen is left
                    // unchanged.
                    new Handler(Looper.getMainLooper()).post(new UserSaveTask(this.presenter, 1));
                } catch(UserManager.UnknownErrorException err) {
                    err.printStackTrace();
                }
                break;

            default: {
                // The presenter's context must be a UserAccountEditActivity.
                UserAccountEditActivity vm = (UserAccountEditActivity) this.presenter.context;
                vm.applyAvatar(null);
            }
        }
    }
}
