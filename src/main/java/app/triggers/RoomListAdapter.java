/*
 * A list adapter that shows each room as a row with its name and icon, both drawn in black on a
 * white background, plus a click listener for each row. A recycled view is reused when one is
 * passed in, so each bind resets the background, checkmark, colors and listener instead of relying
 * on the inflated defaults.
 */
package app.triggers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Room;

import java.util.List;

import app.callbacks.ActionClickListener;

public final class RoomListAdapter extends BaseAdapter {
    public final Context context;
    public final List<Room> rooms;

    @Override
    public final int getCount() {
        return this.rooms.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.rooms.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell rooms apart; positions must be used instead.
        return 0;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        // Inflated with a null parent, so no parent layout parameters are applied and attachToRoot
        // has no effect.
        View locationCardView = convertView != null ?
                convertView : LayoutInflater.from(context).inflate(
                R.layout.list_item_location_create, null, true);
        ImageView locationCheckmark = locationCardView.findViewById(R.id.ivCheck);
        TextView locationName = locationCardView.findViewById(R.id.tvLocationType);
        ImageView locationIcon = locationCardView.findViewById(R.id.ivLocationType);

        Room room = (Room)this.getItem(i);

        locationCardView.setBackground(new ColorDrawable(this.context.getColor(R.color.white)));
        // The checkmark is hidden on each bind, so a recycled row does not keep a checkmark shown
        // on it before.
        locationCheckmark.setVisibility(View.GONE);
        locationCheckmark.setImageDrawable(this.context.getDrawable(R.drawable.icon_checkmark));
        locationName.setText(room.name);
        locationName.setTextColor(this.context.getColor(R.color.black));

        locationIcon.setImageDrawable(room.getIcon(this.context));
        // mutate gives this row's drawable its own state, so the black tint does not spread to
        // other users of the same drawable.
        locationIcon.getDrawable().mutate().setColorFilter(
                this.context.getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        // The listener gets this adapter and the row's room. It is replaced on every bind, so a
        // recycled row acts on its current room.
        locationCardView.setOnClickListener(new ActionClickListener(7, this, room));

        return locationCardView;
    }

    public RoomListAdapter(Context context, List<Room> rooms) {
        this.context = context;
        this.rooms = rooms;
    }
}
