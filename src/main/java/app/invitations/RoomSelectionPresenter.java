package app.invitations;

import android.content.Intent;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;

/**
 * Presenter of the room selection screen: the location whose rooms are offered ("location_uid",
 * else the current location), the rooms already chosen ("selected_rooms") and whether only one
 * room may be chosen ("unique_room": a new choice replaces the earlier one).
 */
public final class RoomSelectionPresenter {

    public final RoomSelectionView view;
    public final String locationId;
    public final ArrayList<Room> selectedRooms;
    public final boolean replaceSelection;

    public RoomSelectionPresenter(RoomSelectionView view) {
        this.view = view;
        ZalnovelActivity activity = (ZalnovelActivity) view;
        Intent intent = activity.getIntent();
        String uid = intent.getStringExtra("location_uid");
        // Without a "location_uid" extra, the rooms of the current location are offered.
        this.locationId = uid != null ? uid : Location.getCurrentLocationUID(activity);
        ArrayList<Room> selected = intent.getParcelableArrayListExtra("selected_rooms");
        // Never null: without the extra the screen starts with an empty selection.
        this.selectedRooms = selected != null ? selected : new ArrayList<>();
        // Defaults to false, so several rooms may be chosen unless the caller asks for one.
        this.replaceSelection = intent.getBooleanExtra("unique_room", false);
    }
}
