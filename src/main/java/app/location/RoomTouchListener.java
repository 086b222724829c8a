/*
 * Gives touch feedback on a room row and, when the finger lifts, opens that room's device list
 * with the adapter's permission type.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.sentiolibrary.models.Room;

public final class RoomTouchListener implements View.OnTouchListener {

    public final RoomButtonAdapter adapter;
    public final RoomButtonAdapter.ViewHolder holder;
    public final int color;
    public final Room room;

    public RoomTouchListener(RoomButtonAdapter adapter, RoomButtonAdapter.ViewHolder holder, int color, Room room) {
        this.adapter = adapter;
        this.holder = holder;
        this.color = color;
        this.room = room;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.adapter.getClass();
        int action = event.getAction();
        RoomButtonAdapter.ViewHolder holder = this.holder;
        // Action 0 (ACTION_DOWN) applies the tint colour. Every later action resets the text to
        // white, with no grey case for empty rooms.
        if (action != 0) {
            Context context = this.adapter.context;
            if (action == 1) {
                holder.nameView.setTextColor(context.getColor(R.color.white));
                holder.countView.setTextColor(context.getColor(R.color.white));

                Intent intent = new Intent(context, LocationKitDevicesActivity.class);
                // The room and the enum name of the adapter's location filter travel as extras, so
                // the devices screen opens filtered by room and not by category.
                intent.putExtra("room", this.room);
                intent.putExtra("permission_type", this.adapter.locationFilter.name());
                context.startActivity(intent);
            } else {
                // Moves and cancels only reset the colour, without navigating.
                holder.nameView.setTextColor(context.getColor(R.color.white));
                holder.countView.setTextColor(context.getColor(R.color.white));
            }
        } else {
            holder.nameView.setTextColor(this.color);
            holder.countView.setTextColor(this.color);
        }
        // The event stays unconsumed, so the view's normal click handling still runs.
        return false;
    }
}
