package app.invitation.ui;

import android.content.Intent;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;

public final class InvitationGroupPresenter {
    public final InvitationGroupAssociator associator;
    public final Card card;
    public final Location location;
    public final AddPackView activity;

    /**
     * activity must be a ZalnovelActivity; card comes from the "card" extra, and location from the
     * "location" extra or else the current location.
     */
    public InvitationGroupPresenter(AddPackView activity) {
        this.activity = activity;
        this.associator = new InvitationGroupAssociator();

        ZalnovelActivity activity1 = (ZalnovelActivity) activity;

        Intent intent = activity1.getIntent();
        this.card = intent.getParcelableExtra("card");
        if (intent.hasExtra("location")) {
            this.location = intent.getParcelableExtra("location");
        } else {
            this.location = Location.getLocation(activity1);
        }
    }
}
