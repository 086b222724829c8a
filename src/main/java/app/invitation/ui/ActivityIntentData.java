/*
 * Reads an activity's launch intent into final fields: the "card" extra, the "code" extra or null
 * when it is absent, and the "location" extra or, without one, the location that
 * Location.getLocation returns for the activity.
 */
package app.invitation.ui;

import android.app.Activity;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;

import app.data.CardInfo;

public final class ActivityIntentData {
    public final Card card;
    public final ActivityHost activity;
    public final CardInfo code;
    public final Location location;

    public ActivityIntentData(ActivityHost activityHost) {
        this.activity = activityHost;
        // The host must also be an Activity, or this cast throws.
        Activity activity = (Activity)activityHost;
        Intent intent = activity.getIntent();

        // Read without a hasExtra check, so a missing extra leaves card null.
        this.card = intent.getParcelableExtra("card");

        if (intent.hasExtra("code")) {
            this.code = (CardInfo)intent.getParcelableExtra("code");
        } else {
            this.code = null;
        }

        if (intent.hasExtra("location")) {
            this.location = (Location)intent.getParcelableExtra("location");
        } else {
            this.location = Location.getLocation(activity);
        }
    }
}
