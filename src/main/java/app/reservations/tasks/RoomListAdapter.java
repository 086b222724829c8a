/*
 * Lists rooms for reservation setup. The constructor turns each RoomHolder into a RoomItem, taking
 * its schedule as the configuration and its config as the reservation; getView then inflates a row
 * per item showing the room name, an icon tinted with the activity's accent colour, the configured
 * days or a not-configured note, and, when a reservation exists, its next reservation text.
 * Tapping a row hands the item's data to RoomClickListener.
 */
package app.reservations.tasks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.Reservation;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;
import com.sylemex.sentiolibrary.models.RoomSchedule.RoomHolder;

import java.util.ArrayList;
import java.util.List;

public final class RoomListAdapter extends BaseAdapter {
    public ArrayList<RoomItem> roomItems;
    public final Context context;

    public RoomListAdapter(Context context, List<RoomHolder> roomItems) {
        this.roomItems = null;
        this.context = context;

        ArrayList<RoomItem> items = new ArrayList<>();
        // The holders' order is kept, so position n in the list is holder n.
        for (RoomHolder roomHolder : roomItems) {
            items.add(new RoomItem(roomHolder.room, roomHolder.schedule, roomHolder.config));
        }
        this.roomItems = items;
    }

    @Override
    public int getCount() {
        return roomItems.size();
    }

    @Override
    public Object getItem(int position) {
        return roomItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not the room, so an item's id changes if the list order changes.
        return position;
    }

    /**
     * Every item has viewType CONFIGURED_ROOM (0), which fits the single view type BaseAdapter
     * reports by default; a second type needs getViewTypeCount overridden too.
     */
    @Override
    public int getItemViewType(int position) {
        RoomItem item = roomItems.get(position);
        return item.viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh row, and with a null root the
        // row's own layout_ parameters are dropped.
        Context context = this.context;
        LayoutInflater li = LayoutInflater.from(context);

        RoomItem item = (RoomItem) getItem(position);
        Room room = item.room;
        RoomSchedule configuration = item.configuration;
        Reservation reservation = item.reservation;
        // The context must be a ZalnovelActivity, which supplies the accent colour used for the icon
        // and second line.
        int color = ((ZalnovelActivity) context).getAccentColor();

        if (item.viewType == RoomItem.CONFIGURED_ROOM) {
            try {
                View view = li.inflate(R.layout.list_item_reservation_room, null, true);
                view.setOnClickListener(new RoomClickListener(this, configuration, room, reservation));
                ImageView ivRoomType = (ImageView) view.findViewById(R.id.ivRoomType);
                TextView tvRoomName = (TextView) view.findViewById(R.id.tvRoomName);
                TextView tvDescription = (TextView) view.findViewById(R.id.tvFirstLine);
                TextView tvSecondLine = (TextView) view.findViewById(R.id.tvSecondLine);

                tvSecondLine.setTextColor(color);

                tvRoomName.setText(room.name);

                Drawable icon = room.getIcon(context);
                ivRoomType.setImageDrawable(icon);
                ivRoomType.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                // Three outcomes: configured with a reservation shows days plus the next
                // reservation line; configured without one shows days and hides the line; not
                // configured shows the placeholder and hides the line.
                if (configuration != null) {
                    String desc = configuration.describeDays(context);
                    tvDescription.setText(desc);
                    if (reservation != null) {
                        tvSecondLine.setVisibility(View.VISIBLE);
                        String nextReservationText = reservation.getNextReservationText(context);
                        tvSecondLine.setText(nextReservationText);
                    } else {
                        tvSecondLine.setVisibility(View.GONE);
                    }
                } else {
                    tvDescription.setText(R.string.reservations_room_config_list_item_not_configured);
                    tvSecondLine.setVisibility(View.GONE);
                }
                return view;
            } catch (Exception e) {
                // Any exception while building the row makes getView return null, as does an item
                // of another view type.
                return null;
            }
        }

        return null;
    }

    /**
     * Row data for one room; viewType is fixed to CONFIGURED_ROOM in the constructor, so every
     * item uses the same layout.
     */
    public static final class RoomItem {
        public static final int CONFIGURED_ROOM = 0;

        public final int viewType;

        public Room room;

        public RoomSchedule configuration;

        public Reservation reservation;

        public RoomItem(Room room, RoomSchedule configuration, Reservation reservation) {
            this.room = null;
            this.configuration = null;
            this.reservation = null;
            viewType = CONFIGURED_ROOM;
            this.room = room;
            this.configuration = configuration;
            this.reservation = reservation;
        }
    }
}
