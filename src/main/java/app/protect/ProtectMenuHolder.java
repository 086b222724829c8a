/*
 * Binds the protect menu's Item list to rows that each hold a title and a detail TextView in a
 * vertical LinearLayout. getItemViewType hands back the item's type, and onBindViewHolder switches
 * on it to fill the texts and attach the click listener; onCreateViewHolder builds the same layout
 * whatever the type. Because holders are recycled across types, every bind first resets the
 * detail's visibility and clears the click listener.
 */
package app.protect;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;

import app.callbacks.ActionClickListener2;
import app.callbacks.ClickHandler;
import app.callbacks.DeviceClickListener;
import app.callbacks.SemaphoreInsertTask;
import app.listeners.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the protect menu (built by LocationTaskHolder): the protection switch (arm:
 * ActionClickListener2 5, disarm: SemaphoreInsertTask 13), the alarm of an armed location (mute:
 * DialogClickListener 16), the users inside the zone, each device that sends alerts (opens it:
 * DeviceClickListener 10) and the location's log (ClickHandler 7). The rows are plain text views.
 */
public final class ProtectMenuHolder extends RecyclerView.Adapter<ProtectMenuHolder.RowHolder> {

    /**
     * Row types, used both as Item.type and as view types; any value other than 0 to 3 binds as
     * the log row.
     */
    public static final int TYPE_STATE = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_USERS_INSIDE = 2;
    public static final int TYPE_DEVICE = 3;
    public static final int TYPE_LOG = 4;

    /** One row: its type and what it shows (the location, the users inside, a device). */
    public static final class Item {
        public final int type;
        /**
         * Read by type: a Location for the state and alarm rows, a List for the users row, a
         * Device for a device row; the log row ignores it.
         */
        public final Object data;

        public Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView detail;

        RowHolder(LinearLayout row, TextView title, TextView detail) {
            super(row);
            this.title = title;
            this.detail = detail;
        }
    }

    /** The screen, under the names its callers use. */
    public final ProtectMenuActivity activity;
    public final ProtectMenuActivity host;
    /**
     * Each element is cast to Item when read, so any other object throws ClassCastException.
     */
    public List items;
    /**
     * Only gates the state row's click; the alarm, users, device and log rows stay clickable
     * either way.
     */
    public final boolean editable;

    public ProtectMenuHolder(ProtectMenuActivity activity, ArrayList items, boolean editable) {
        this.activity = activity;
        this.host = activity;
        this.items = items;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Item) items.get(position)).type;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // 16dp converted to pixels; at density 3.0 that is 48px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.START);
        TextView detail = new TextView(context);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(title);
        row.addView(detail);
        return new RowHolder(row, title, detail);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Item item = (Item) items.get(position);
        ProtectMenuActivity context = this.activity;
        // A recycled holder may come from a log row, whose detail was hidden; the listener is
        // cleared next so a read-only state row doesn't keep one from the row it was recycled
        // from.
        holder.detail.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(null);
        switch (item.type) {
            case TYPE_STATE: {
                Location location = (Location) item.data;
                // protect is a Boolean; null counts as disarmed.
                boolean armed = location.protect != null && location.protect;
                holder.title.setText(context.getString(R.string.protect_mode));
                // The detail names the action a tap would take: disable while armed, enable while
                // disarmed.
                holder.detail.setText(context.getString(armed ? R.string.disable_protect : R.string.enable_protect));
                if (editable) {
                    // The listener is chosen from the armed state at bind time and stays until the
                    // row is bound again.
                    holder.itemView.setOnClickListener(armed ? new SemaphoreInsertTask(13, this) : new ActionClickListener2(5, this));
                }
                break;
            }
            case TYPE_ALARM:
                holder.title.setText(context.getString(R.string.protect_alerts));
                holder.detail.setText(context.getString(R.string.muted));
                holder.itemView.setOnClickListener(new DialogClickListener(16, this));
                break;
            case TYPE_USERS_INSIDE: {
                List users = (List) item.data;
                holder.title.setText(context.getString(R.string.protect_users_inside_title));
                // Shows the size of the list captured when the rows were built, e.g. "2" for two
                // users.
                holder.detail.setText(String.valueOf(users.size()));
                // Opens the users-inside screen with no extras.
                holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ProtectUsersInsideActivity.class)));
                break;
            }
            case TYPE_DEVICE: {
                Device device = (Device) item.data;
                holder.title.setText(device.desc);
                holder.detail.setText(context.getString(R.string.added_devices));
                holder.itemView.setOnClickListener(new DeviceClickListener(10, this, device));
                break;
            }
            // Covers TYPE_LOG; the detail is hidden here, and the reset above brings it back if
            // the holder is reused for another type.
            default:
                holder.title.setText(context.getString(R.string.show_video_logs));
                holder.detail.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new ClickHandler(7, this));
                break;
        }
    }
}
