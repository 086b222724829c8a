/*
 * Handles a button press in a single-choice dialog. It finds the checked row, takes the Location
 * at that index in the given list, and starts a LocationTask with code 0 on a new thread for that
 * location, card and target.
 */
package app.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.data.CardInfo;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;

import java.util.List;

public final class CardLocationClickListener implements DialogInterface.OnClickListener {

    public final LocationMainActivity activity;

    public final List devices;

    public final CardInfo target;

    public final Card card;

    public CardLocationClickListener(LocationMainActivity activity, List devices, CardInfo target, Card card) {
        this.activity = activity;
        this.devices = devices;
        this.target = target;
        this.card = card;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CardInfo target = this.target;
        Card card = this.card;
        dialog.dismiss();
        ListView cardList = ((AlertDialog) dialog).getListView();
        // When no row is checked, ListView returns -1, and the guard below then skips the task.
        int position = cardList.getCheckedItemPosition();
        if (position >= 0) {
            // Assumes the list holds Location objects in the same order as the dialog's rows.
            Location die = (Location) devices.get(position);
            LocationMainPresenter presenter = activity.presenter;
            // The task runs off the UI thread and reaches the view only through the presenter.
            new Thread(new LocationTask(presenter, die, card, target, 0)).start();
        }
    }
}
