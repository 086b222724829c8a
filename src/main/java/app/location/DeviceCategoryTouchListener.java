/*
 * Gives touch feedback on an adapter row for a device category and opens that category's device
 * list when the finger lifts. Pressing tints the row's name and count text with the given colour.
 * Lifting or any other later action restores the colour, which is grey when the item count is zero
 * and white otherwise. Only the lift also starts LocationKitDevicesActivity.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.widgets.ListItem;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.sentiolibrary.models.DeviceGroup;

public final class DeviceCategoryTouchListener implements View.OnTouchListener {

    public final RoomButtonAdapter adapter;
    public final RoomButtonAdapter.ViewHolder holder;
    public final int color;
    public final ListItem item;
    public final DeviceGroup category;

    public DeviceCategoryTouchListener(RoomButtonAdapter adapter, RoomButtonAdapter.ViewHolder holder, int color, ListItem item, DeviceGroup category) {
        this.adapter = adapter;
        this.holder = holder;
        this.color = color;
        this.item = item;
        this.category = category;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.adapter.getClass();
        int action = event.getAction();
        RoomButtonAdapter.ViewHolder holder = this.holder;
        // Action 0 is ACTION_DOWN, so only the first press applies the tint colour.
        if (action != 0) {
            ListItem listItem = this.item;
            Context context = this.adapter.context;
            // Action 1 is ACTION_UP; it navigates even when the category holds zero devices, and
            // only the text colour reflects the empty count.
            if (action == 1) {
                if (listItem.count == 0) {
                    holder.nameView.setTextColor(context.getColor(R.color.grey_text_disable));
                    holder.countView.setTextColor(context.getColor(R.color.grey_text_disable));
                } else {
                    holder.nameView.setTextColor(context.getColor(R.color.white));
                    holder.countView.setTextColor(context.getColor(R.color.white));
                }
                Intent intent = new Intent(context, LocationKitDevicesActivity.class);
                intent.putExtra("category", this.category);
                // The permission type travels as the enum constant's name, so the receiving
                // activity must turn it back with the same enum.
                intent.putExtra("permission_type", this.adapter.locationFilter.name());
                context.startActivity(intent);
            } else {
                // Moves and cancels reset the colour with the same count rule but never navigate,
                // so dragging off the row leaves it unpressed.
                if (listItem.count == 0) {
                    holder.nameView.setTextColor(context.getColor(R.color.grey_text_disable));
                    holder.countView.setTextColor(context.getColor(R.color.grey_text_disable));
                } else {
                    holder.nameView.setTextColor(context.getColor(R.color.white));
                    holder.countView.setTextColor(context.getColor(R.color.white));
                }
            }
        } else {
            holder.nameView.setTextColor(this.color);
            holder.countView.setTextColor(this.color);
        }
        // Returning false leaves the event unconsumed, so the view's own click and other touch
        // handling still run.
        return false;
    }
}
