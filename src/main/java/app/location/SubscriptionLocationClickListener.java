/*
 * When the dialog button is pressed, finds the checked row of the dialog's single-choice list and
 * reads the Location at that index in the given list. It writes that location's uid into the
 * AccessCode and opens SubscriptionInfoActivity with the code and mode 1.
 */
package app.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import app.data.AccessCode;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.List;

/**
 * Opens subscription info activity of the selected location
 */
public final class SubscriptionLocationClickListener implements DialogInterface.OnClickListener {

    public final LocationMainActivity activity;

    public final List devices;

    public final AccessCode subscription;

    public SubscriptionLocationClickListener(LocationMainActivity activity, List devices, AccessCode subscription){
        this.activity = activity;
        this.devices = devices;
        this.subscription = subscription;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LocationMainActivity view = activity;
        dialog.dismiss();
        ListView roomList = ((AlertDialog) dialog).getListView();
        // With no row checked the position is -1, which devices.get rejects with an exception.
        int position = roomList.getCheckedItemPosition();
        Location currentLocation = (Location) devices.get(position);
        // The passed AccessCode is changed in place, so the caller's object also carries the new
        // location uid.
        subscription.locationUid = currentLocation.uid;
        Intent showSubInfoIntent = new Intent(view, SubscriptionInfoActivity.class);
        // The subscription goes in as an extra, so AccessCode must be Parcelable or Serializable
        // for this overload to compile.
        showSubInfoIntent.putExtra("subscription", subscription);
        showSubInfoIntent.putExtra("mode", 1);
        view.startActivity(showSubInfoIntent);
    }
}
