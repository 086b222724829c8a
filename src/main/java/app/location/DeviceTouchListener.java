/*
 * Handles touches on a RoomButtonAdapter row. A press paints the holder's name and count text in
 * the given color. A release or any other action restores white when the ListItem's count is
 * positive, and a disabled grey otherwise. A release also opens LocationKitDevicesActivity,
 * passing the device and the name of the adapter's location filter.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.widgets.ListItem;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceTouchListener implements View.OnTouchListener {

    public final RoomButtonAdapter adapter;

    public final RoomButtonAdapter.ViewHolder holder;

    public final int color;

    public final ListItem state;

    public final Device device;

    public DeviceTouchListener(RoomButtonAdapter a, RoomButtonAdapter.ViewHolder holder, int color, ListItem filter, Device type) {
        this.adapter = a;
        this.holder = holder;
        this.color = color;
        this.state = filter;
        this.device = type;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        RoomButtonAdapter a = adapter;
        RoomButtonAdapter.ViewHolder h = holder;

        Context ctx = a.context;
        ListItem roomFilter = state;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                h.nameView.setTextColor(color);
                h.countView.setTextColor(color);
                break;
            case MotionEvent.ACTION_UP:
                // A count of zero or below shows the text greyed out; any positive count shows it
                // white.
                if (roomFilter.count > 0) {
                    h.nameView.setTextColor(ctx.getColor(R.color.white));
                    h.countView.setTextColor(ctx.getColor(R.color.white));
                } else {
                    h.nameView.setTextColor(ctx.getColor(R.color.grey_text_disable));
                    h.countView.setTextColor(ctx.getColor(R.color.grey_text_disable));
                }

                Device deviceType = device;
                Intent showKitListIntent = new Intent(ctx, LocationKitDevicesActivity.class);
                // The device goes in as an extra, so Device must be Parcelable or Serializable for
                // this overload to compile.
                showKitListIntent.putExtra("device_type", deviceType);
                // Only the filter's name() string travels in the intent, not the filter object.
                showKitListIntent.putExtra("permission_type", a.locationFilter.name());
                ctx.startActivity(showKitListIntent);
                break;
            // This branch covers every other action, such as ACTION_MOVE and ACTION_CANCEL. The
            // press color therefore lasts only until the finger moves or the gesture is cancelled.
            default:
                if (roomFilter.count > 0) {
                    h.nameView.setTextColor(ctx.getColor(R.color.white));
                    h.countView.setTextColor(ctx.getColor(R.color.white));
                } else {
                    h.nameView.setTextColor(ctx.getColor(R.color.grey_text_disable));
                    h.countView.setTextColor(ctx.getColor(R.color.grey_text_disable));
                }
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        return false;
    }
}
