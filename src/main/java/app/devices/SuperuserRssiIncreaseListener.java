/*
 * Handles two superuser settings buttons by action code. Code 0 copies the stored current user's
 * id, names, avatar, modification time and position into a Friend. It serialises that Friend to
 * JSON and opens ZalnovelUserLogsActivity with it. Any other code raises the scan detection RSSI
 * limit by 1, saves it and shows it.
 */
package app.devices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;

import app.data.Friend;
import app.data.User;

public final class SuperuserRssiIncreaseListener implements View.OnClickListener {

    public final int action;

    public final ZalnovelSuperuserSettingsActivity activity;

    public SuperuserRssiIncreaseListener(final ZalnovelSuperuserSettingsActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        SharedPreferences.Editor editor;
        switch (this.action) {
            case 0:
                UserAccount account = User.loadCurrentUser(activity.getApplicationContext());
                // The Friend is built only so that its toJson can serialise the account's fields
                // for the logs screen.
                Friend loggedInUser = new Friend();
                loggedInUser.uid = account.uid;
                loggedInUser.name = account.name;
                loggedInUser.lastName = account.lastName;
                loggedInUser.avatar = account.avatar;
                loggedInUser.lastModified = account.lastModified;
                loggedInUser.lat = account.lat;
                loggedInUser.lng = account.lng;
                loggedInUser.accuracy = account.accuracy;
                Intent intent = new Intent(activity.getApplicationContext(), ZalnovelUserLogsActivity.class);
                intent.putExtra("current_position", loggedInUser.toJson().toString());
                // The JSON string, a true my_position flag and the uid are the extras passed to
                // the logs screen.
                intent.putExtra("my_position", true);
                intent.putExtra("uid", loggedInUser.uid);
                activity.startActivity(intent);
                return;
            default:
                // Example: -70 becomes -69 dBm, with no upper bound. The value is saved under the
                // same key the decrease listener uses.
                activity.scanDetectionRssiLimit = activity.scanDetectionRssiLimit + 1;
                editor = activity.getPreferences().edit();
                editor.putInt("scan_detection_rssi_limit", activity.scanDetectionRssiLimit);
                editor.apply();
                activity.detectionModeExtraValue.setText(String.format("%sdBm", activity.scanDetectionRssiLimit));
        }
    }
}
