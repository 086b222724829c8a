/*
 * A RecyclerView adapter that sorts the caller's device list by item position on construction and
 * binds each device into a DeviceTypeViewHolder row. A header showing the upper-cased function
 * description of the device type appears on the first row and on every row whose item position
 * differs from the row before it. Each row shows the device name, the room name looked up from its
 * roomUid, and its icon tinted with the activity's accent color. A tap on a row goes to an
 * ActionClickListener with code 5.
 */
package app.location;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ActionClickListener;
import app.widgets.DeviceTypeViewHolder;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import compat.DeviceIcons;

/**
 * Adapter for rendering a devices list grouped by device type
 */
public final class DeviceListAdapter extends RecyclerView.Adapter {

    public final Context context;

    public final List<Device> devices;

    public DeviceListAdapter(Context context, List<Device> devices){
        this.context = context;
        this.devices = devices;
        Comparator comparator = new DeviceComparator(0);
       // The sort is done in place on the caller's list, so the caller sees the new order. The
       // header logic in onBindViewHolder needs equal item positions to sit next to each other.
       Collections.sort(devices, comparator);
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceTypeViewHolder viewHolder = (DeviceTypeViewHolder) holder;
        Context ctx = context;
        // The context must be a ZalnovelActivity, or the cast throws when the first row is bound.
        ZalnovelActivity context = (ZalnovelActivity) ctx;

        // The accent color is read on every bind and tints both the header background and the
        // icon.
        int accentColor = context.getAccentColor();
        List<Device> devices = this.devices;
        Device device = devices.get(position);
        device.getBluetoothId();
        boolean show;
        show = false;

        // A row shows a header when it is first or when its item position differs from the
        // previous row's. For example, positions [1, 1, 2] give headers on rows 0 and 2 only.
        if(position > 0) {
            Device lastDevice = devices.get(position - 1);

            if (device.getItemPosition() != lastDevice.getItemPosition()) {
                show = true;
            }

        } else {
            show = true;
        }

        View headerLayout = viewHolder.headerLayout;

        if (show) {
            String functionDescription = Device.getFunctionDescription(ctx, device.type).toUpperCase();
            viewHolder.deviceTypeText.setText(functionDescription);
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // The header is hidden with GONE rather than INVISIBLE, so grouped rows take no header
            // space. Recycled holders are reset here too.
            headerLayout.setVisibility(View.GONE);
        }

        viewHolder.leftTopText.setText(device.desc);
        String roomDevices = Room.getNameByUid(ctx, device.roomUid);
        viewHolder.leftBottomText.setText(roomDevices);
        viewHolder.rightText.setVisibility(View.GONE);
        viewHolder.leftBottomText2.setVisibility(View.GONE);
        Drawable bgDrawable = DeviceIcons.IconLoader.getDrawable(ctx, device.getDeviceIcon());
        ImageView backgroundImage = viewHolder.iconBackground;
        backgroundImage.setImageDrawable(bgDrawable);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        backgroundImage.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        backgroundImage.setVisibility(View.VISIBLE);
        // A new listener is made on each bind and holds this adapter and the row's device.
        ActionClickListener onDeviceClickListener = new ActionClickListener(5, this, device);
        viewHolder.itemHandleLayout.setOnClickListener(onDeviceClickListener);
        viewHolder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with no parent, which drops the layout root's params. Full width
        // and wrapped height are therefore set by hand below.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_device, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        return new DeviceTypeViewHolder(v);
    }
}
