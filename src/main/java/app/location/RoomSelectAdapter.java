/*
 * Supplies a `ListView` with rooms, each paired with a selected flag. Each row shows the room's
 * type name and icon plus a checkmark. Selected rows show the checkmark and a blue tint; the
 * others hide it and are tinted black. A click on a row goes to a `MultiActionClickListener` that
 * receives this adapter and the row's room.
 */
package app.location;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.devices.MultiActionClickListener;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;

public final class RoomSelectAdapter extends BaseAdapter {
    /**
     * Each pair holds the room and whether it is currently selected. Must be non-null, because
     * `getCount` reads its size directly.
     */
    public ArrayList<Pair<Room, Boolean>> rooms;
    public final LocationRoomCreateActivity activity;

    public RoomSelectAdapter(LocationRoomCreateActivity activity, ArrayList<Pair<Room, Boolean>> rooms) {
        this.activity = activity;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var ctx = activity;
        // Reuses the recycled row when one is offered and inflates a fresh one only otherwise.
        var v = (convertView == null) ? LayoutInflater.from(ctx).inflate(R.layout.list_item_location_create, null, true) : convertView;
        var check = (ImageView) v.findViewById(R.id.ivCheck);
        var name = (TextView) v.findViewById(R.id.tvLocationType);
        var icon = (ImageView) v.findViewById(R.id.ivLocationType);

        // Unchecked cast; `rooms` must only contain `Pair<Room, Boolean>` entries.
        var entry = (Pair<Room, Boolean>) getItem(position);
        var room = entry.first;
        var selected = entry.second;

        // The background is reset on every call so a reused row shows white.
        v.setBackground(new ColorDrawable(ctx.getColor(R.color.white)));
        name.setText(room.getTypeName(ctx));
        icon.setImageDrawable(room.getIcon(ctx));
        check.setImageDrawable(ctx.getDrawable(R.drawable.icon_checkmark));

        // A new listener is attached on every call, so a recycled row always acts on the room it
        // now shows.
        v.setOnClickListener(new MultiActionClickListener(4, this, room));

        // Unboxes the flag, so a null second value in a pair would throw here.
        if (selected) {
            check.setVisibility(View.VISIBLE);
            name.setTextColor(ctx.getColor(R.color.blue_actionbar));
            // `mutate` gives this icon its own drawable state, so the tint does not spread to
            // other uses of the same resource.
            icon.getDrawable().mutate().setColorFilter(ctx.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_IN);
        } else {
            check.setVisibility(View.GONE);
            name.setTextColor(ctx.getColor(R.color.black));
            icon.getDrawable().mutate().setColorFilter(ctx.getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }

        return v;
    }
}
