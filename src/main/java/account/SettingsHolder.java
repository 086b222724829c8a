/*
 * Keeps the settings activity, a new ProfileTask, and the current user, which is loaded once at
 * construction.
 */
package account;

import android.content.Context;

import app.data.User;

public final class SettingsHolder {
    public User user;
    public final AccountTask activity;
    public final ProfileTask store;

    public SettingsHolder(AccountTask activity) {
        super();
        this.activity = activity;
        this.store = new ProfileTask();
        // The activity must also be a Context; the user is read once here, and the field is never
        // reloaded in this class.
        this.user = User.loadCurrentUser((Context) activity);
    }
}
