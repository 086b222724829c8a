/*
 * Runnable whose taskType picks one of three on/off updates, with enabled as the new value. Case 0
 * sends a lock command and saves openSpeedBrake on the server, case 1 saves share_position_enabled
 * to the user's profile and reloads friends when it is turned on, and every other type animates a
 * SettingsToggle toward its grey or blue oval. Case 0 reports back through main-looper Handler
 * tasks, while the default case changes views directly and needs the main thread.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import account.FriendsHost;
import account.FriendsLoader;
import account.ProfileUpdateErrorListener;
import account.ProfileUpdateRequest;
import account.UserUpdateListener;
import app.data.CursorUser;
import app.data.User;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToggleUpdateTask implements Runnable {
    public final boolean enabled;
    public final int taskType;
    public final Object payload;

    public ToggleUpdateTask(int taskType, Object payload, boolean enabled) {
        this.taskType = taskType;
        this.payload = payload;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        boolean enabled = this.enabled;
        int taskType = this.taskType;
        Object payload = this.payload;
        switch (taskType) {
            case 0: {
                var delegate = (LockPresenter) payload;
                EasyLockConfigRef viewRef = (EasyLockConfigRef) delegate.view;
                LockCommandSender helper = delegate.helper;
                try {
                    // The lock's current IR, buzzer and alarm values are sent back unchanged, with
                    // enabled as the last value.
                    helper.sendLockCommand((ZalnovelActivity) viewRef,
                            delegate.lock, delegate.lock.isIrEnabled, delegate.lock.buzzer,
                            delegate.lock.alarm, enabled);
                    // A bare GowayLock with only uid and openSpeedBrake set is the update body;
                    // the server's reply replaces delegate.lock.
                    GowayLock l = new GowayLock();
                    l.uid = delegate.lock.uid;
                    l.openSpeedBrake = enabled;
                    Context context = (Context) viewRef;
                    helper.getClass();
                    DeviceManager manager = com.sylemex.sentiolibrary.managers.DeviceManager
                            .getInstance(context);

                    delegate.lock = (GowayLock) manager.updateDevice(l);

                    new Handler(Looper.getMainLooper()).post(new EasyLockUpdatedTask(viewRef, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new EasyLockConfigTask(viewRef, 1));
                }
                return;
            }
            case 1: {
                FriendsHost friendsHost = (FriendsHost) payload;
                FriendsLoader friendsLoader = friendsHost.friendsLoader;
                Context context = (Context) friendsHost.host;
                friendsLoader.getClass();
                try {
                    CursorUser user = User.loadCurrentUser(context);
                    JSONObject json = new JSONObject();
                    json.put("uid", user.uid);
                    // Example body: the user's uid plus "share_position_enabled": true when the
                    // switch was turned on.
                    json.put("share_position_enabled", enabled);
                    String url = new StringBuilder(
                            String.valueOf(context.getString(R.string.api_url)))
                            .append("/api/1.0/user/profile").toString();
                    // The reply goes to UserUpdateListener, which also gets the loader, user and
                    // new value; failures go to ProfileUpdateErrorListener.
                    ProfileUpdateRequest request = new ProfileUpdateRequest(url, json,
                            new UserUpdateListener(friendsLoader, user, context, enabled),
                            new ProfileUpdateErrorListener(context), context);
                    ZalnovelAPP.instance.enqueue(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Friends load right away, without waiting for the server's reply, and also after
                // a JSONException.
                if (enabled) {
                    friendsLoader.loadFriends(context);
                }
                return;
            }
            default: {
                SettingsToggle.ToggleHolder toggle = ((SettingsToggle) payload).views;

                // Turning off: unless greyOval is already active, whichever of blueOvalSecond or
                // greyOvalSecond is visible (checked in that order) is swapped to greyOval,
                // otherwise blueOval is, and greyOval becomes active.
                if (!enabled) {
                    SettingsToggle settingsToggle = (SettingsToggle) payload;
                    if (settingsToggle.activeView != toggle.greyOval) {
                        View blueOvalView = toggle.blueOvalSecond;
                        if (blueOvalView.getVisibility() == View.VISIBLE) {
                            settingsToggle.swapViews(blueOvalView, toggle.greyOval, 1000);
                            settingsToggle.activeView = toggle.greyOval;
                        } else if (toggle.greyOvalSecond.getVisibility() == View.VISIBLE) {
                            settingsToggle.swapViews(toggle.greyOvalSecond, toggle.greyOval, 1000);
                            settingsToggle.activeView = toggle.greyOval;
                        } else {
                            settingsToggle.swapViews(toggle.blueOval, toggle.greyOval, 1000);
                            ((SettingsToggle) payload).activeView = toggle.greyOval;
                        }
                    }
                } else if (((SettingsToggle) payload).activeView != toggle.blueOval) {
                    View blueOvalView = toggle.blueOvalSecond;
                    if (blueOvalView.getVisibility() == View.VISIBLE) {
                        ((SettingsToggle) payload).swapViews(blueOvalView, toggle.blueOval, 1000);
                        ((SettingsToggle) payload).activeView = toggle.blueOval;
                    } else if (toggle.greyOvalSecond.getVisibility() == View.VISIBLE) {
                        ((SettingsToggle) payload).swapViews(toggle.greyOvalSecond, toggle.blueOval, 1000);
                        ((SettingsToggle) payload).activeView = toggle.blueOval;
                    } else {
                        ((SettingsToggle) payload).swapViews(toggle.greyOval, toggle.blueOval, 1000);
                        ((SettingsToggle) payload).activeView = toggle.blueOval;
                    }
                }
                return;
            }
        }
    }
}
