/*
 * Moves the landing activity on to the main location screen and finishes the landing activity. It
 * either stores a location as the user's default first or opens the screen directly. It also owns
 * a UserAccountManager built around itself and can post a task for the activity to the main
 * thread.
 */
package account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.clockin.TaskRunnable;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Location;

/**
 * Routes the landing activity to the main location screen; the activity must also be a Context and
 * a ZalnovelActivity.
 */
public final class LocationNavigator implements LocationNavigatorContract {

    public final UserAccountManager helper;

    public final ContextHolder activity;

    public LocationNavigator(ContextHolder activity) {
        this.activity = activity;
        helper = new UserAccountManager(this);
    }

    public void postTaskOnMain() {
        // Posting lets a caller on any thread reach the activity on the UI thread.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(24, activity));
    }

    // Stores the location as the default one and opens it
    public void saveAndOpenLocation(final Location location, final Bundle bundle) {
        // The flag is set before saving so the stored copy is marked as the default; the caller's
        // Location object is changed too.
        location.defaultLocation = true;
        Context context = (Context) activity;
        DatabaseManager.getInstance(context).saveLocation(location, false);

        Intent main = new Intent(context, LocationMainActivity.class);
        // A null bundle opens the screen with no extras.
        if (bundle != null) {
            main.putExtras(bundle);
        }
        ZalnovelActivity zalnovelActivity = (ZalnovelActivity) activity;
        zalnovelActivity.startActivity(main);
        zalnovelActivity.finish();
    }

    public void openMainActivity() {
        Intent main = new Intent((Context) activity, LocationMainActivity.class);
        // With CLEAR_TOP, if a main screen is already in the task, the activities above it are
        // closed instead of stacking another one.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((ZalnovelActivity) activity).startActivity(main);
        ((ZalnovelActivity) activity).finish();
    }

}
