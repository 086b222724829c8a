package com.sylemex.zalnovel.invitations.invitation_groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;

import app.data.DayTime;
import app.data.UserInvitation;
import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitation.ui.LoadGroupsTask;
import app.widgets.EndlessScrollListener;

/**
 * Creates an invitation group for a new card ("card" extra, mode 1) or shows and edits an existing
 * group ("invitation_group" extra, mode 2). The whole screen is one list built by
 * {@link InvitationGroupCreationAdapter}; in edit mode the group's invitations are loaded page by page
 * while scrolling. Room selection comes back under request code 1 with "selected_rooms".
 */
public class InvitationGroupCreationActivity extends ZalnovelActivity implements GroupCreationHostView {

    public static final int DEFAULT_CODE = 0;

    // Request code of the room selection screen started from the form row.
    public static final int REQUEST_SELECT_ROOMS = 1;

    public GroupCreationPresenter presenter;
    public RecyclerView recyclerView;
    public EndlessScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass's onCreate, so that code already finds this
        // screen's views.
        setContentView(R.layout.activity_invitation_group_creation);
        super.onCreate(savedInstanceState);

        this.recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The presenter reads the intent and calls setupAdapter before it returns.
        this.presenter = new GroupCreationPresenter(this);

        if (getSupportActionBar() != null) {
            // The mode is known only once the presenter has read the intent, so the title is
            // chosen after it is built.
            getSupportActionBar().setTitle(this.presenter.mode == 2
                    ? getString(R.string.invitation_group_info_title)
                    : getString(R.string.invitation_group_creation_title));
        }

        if (this.presenter.mode == 2) {
            // The group's invitations are fetched in pages; the first page is asked for now and
            // the next ones when the list is scrolled near its end.
            this.scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void loadMore(int page) {
                    // Each scroll near the end starts another task thread; several can run at
                    // once.
                    new Thread(new LoadGroupsTask(presenter, 0)).start();
                }
            };
            this.recyclerView.addOnScrollListener(this.scrollListener);
            // The scroll listener fires only on scrolling, so the first page is requested here.
            new Thread(new LoadGroupsTask(this.presenter, 0)).start();
        }
    }

    /**
     * Builds the list for the group; mode 1 shows the creation form, mode 2 the group details.
     */
    public final void setupAdapter(UserInvitation group, int mode, Location location, Card card) {
        // The presenter can call back while the screen is closing; no adapter is set then.
        if (isFinishing()) {
            return;
        }
        this.recyclerView.setAdapter(new InvitationGroupCreationAdapter(this, mode, group, location, card));
    }

    /**
     * Shows a new invitation duration (null = unlimited) in the form row.
     */
    public final void updateHeader(DayTime duration) {
        // Before setupAdapter there is no adapter, and the update is dropped.
        InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.duration = duration;
            // Row 0 is the form row; it holds the duration, the sub-invitation settings and the
            // room selection.
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Shows the duration after a step up or down.
     */
    public final void showDuration(DayTime duration) {
        updateHeader(duration);
    }

    /**
     * Shows the sub-invitation settings of the group's invitation parameters.
     */
    public final void showCardInfo(Invitation invitation) {
        InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) this.recyclerView.getAdapter();
        if (adapter != null && invitation != null) {
            adapter.subinvitationsAllowedFlag = invitation.allowsSubinvitations;
            adapter.subinvitationsQuantity = invitation.subinvitations;
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Shows the names of the selected rooms, or the "select room" hint when there are none.
     */
    public final void setRooms(Room[] rooms) {
        InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) this.recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Null or empty both show the hint.
        if (rooms != null && rooms.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (Room room : rooms) {
                builder.append(room.name).append(", ");
            }
            // This strips the trailing ", ". For rooms "A" and "B", "A, B, " becomes "A, B". The
            // length check above guarantees those two characters exist.
            adapter.selectionText = builder.substring(0, builder.length() - 2);
        } else {
            adapter.selectionText = getString(R.string.select_room);
        }
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without the extra, leaves the current selection unchanged.
        if (requestCode == REQUEST_SELECT_ROOMS && resultCode == RESULT_OK && data != null
                && data.hasExtra("selected_rooms")) {
            ArrayList<Room> selected = data.getParcelableArrayListExtra("selected_rooms");
            // A null list becomes zero rooms, which clears the selection and shows the hint.
            Room[] rooms = selected == null ? new Room[0] : selected.toArray(new Room[0]);
            Invitation params = this.presenter.group.invitationParams;
            params.rooms = rooms;
            // roomUids is rebuilt parallel to rooms, so index i of both names the same room.
            params.roomUids = new String[rooms.length];
            for (int i = 0; i < rooms.length; i++) {
                params.roomUids[i] = rooms[i].uid;
            }
            setRooms(rooms);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
