/*
 * Lists the current location's devices so that one can be picked for a trigger, filtered by the
 * request code the caller passes. onCreate builds the filtered list, and the adapter sorts it and
 * draws one row per device with a header above each group. Each row gets a DeviceClickListener for
 * the pick. Whatever result the next screen returns is passed straight back to this screen's
 * caller, and this screen then closes.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.DeviceClickListener;
import compat.DeviceIcons;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.location.DeviceComparator;

public class ZalnovelTriggerDevicesActivity extends ZalnovelActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Read from the "requestCode" extra in onCreate. It defaults to 1, the branch that lists
     * devices offering events.
     */
    public int requestCode;

    /**
     * A device row: the group header (shown above the first device of each function), the
     * device's name, room and icon, and the arrow that shows the row can be picked.
     */
    public static final class DeviceRowHolder extends RecyclerView.ViewHolder {
        public final View header;
        public final TextView headerTitle;
        public final View itemLayout;
        public final ImageView icon;
        public final TextView deviceName;
        public final TextView roomName;
        public final View statusView;
        public final View controlView;
        public final ImageView arrowView;

        public DeviceRowHolder(View view) {
            super(view);
            this.header = view.findViewById(R.id.layoutHeader);
            this.headerTitle = view.findViewById(R.id.tvHeaderTitle);
            this.itemLayout = view.findViewById(R.id.layoutItem);
            this.icon = view.findViewById(R.id.ivIcon);
            this.deviceName = view.findViewById(R.id.tvDeviceName);
            this.roomName = view.findViewById(R.id.tvRoomName);
            this.statusView = view.findViewById(R.id.tvStatus);
            this.controlView = view.findViewById(R.id.layoutControl);
            this.arrowView = view.findViewById(R.id.ivArrow);
        }
    }

    /**
     * Keeps a reference to the caller's list, not a copy, and sorts it in place in the
     * constructor, so the list the activity built is reordered too.
     */
    public static final class DeviceAdapter extends RecyclerView.Adapter {
        public final Context context;
        public final List<Device> devices;

        public DeviceAdapter(Context context, ArrayList<Device> devices) {
            this.context = context;
            this.devices = devices;

            Collections.sort(devices, new DeviceComparator(0));
        }

        @Override
        public final int getItemCount() {
            return devices.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root's layout parameters from the XML. They
            // are set by hand below so that rows fill the width and wrap their height.
            final View container = LayoutInflater.from(context)
                                                 .inflate(R.layout.list_item_trigger_device, null);

            RecyclerView.LayoutParams containerLP = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            container.setLayoutParams(containerLP);

            return new DeviceRowHolder(container);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceRowHolder viewHolder = (DeviceRowHolder) holder;
            Context context = this.context;

            // The context is cast to ZalnovelActivity for its accent colour, so this adapter only
            // works when created by such an activity.
            int accentColor = ((ZalnovelActivity) context).getAccentColor();
            List<Device> devices = this.devices;

            Device device = devices.get(position);

            device.getBluetoothId();

            // A group header is shown above the first device of each group
            boolean showHeader = !(position > 0 && device.getItemPosition() == devices.get(position - 1).getItemPosition());
            View header = viewHolder.header;
            if (showHeader) {
                String title = Device.getFunctionDescription(context, device.type).toUpperCase();
                viewHolder.headerTitle.setText(title);
                header.setVisibility(View.VISIBLE);
                header.setBackgroundColor(accentColor);
            } else {
                // Holders are recycled, so a row that showed a header at another position must
                // hide it explicitly.
                header.setVisibility(View.GONE);
            }

            viewHolder.deviceName.setText(device.desc);
            String roomName = Room.getNameByUid(context, device.roomUid);
            viewHolder.roomName.setText(roomName);
            // The status and control parts of the shared row layout are hidden on every bind, so a
            // row shows only the name, room, icon and arrow.
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.controlView.setVisibility(View.GONE);

            int deviceIcon = device.getDeviceIcon();
            Drawable drawable = DeviceIcons.Loader.getDrawable(context, deviceIcon);
            ImageView icon = viewHolder.icon;
            icon.setImageDrawable(drawable);
            // mutate() gives this icon its own drawable state, so the accent tint does not spread
            // to other users of the same drawable resource.
            icon.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            icon.setVisibility(View.VISIBLE);

            // A new listener is made on each bind because the holder may have shown another device
            // before. It carries the device now at this position.
            DeviceClickListener clickListener = new DeviceClickListener(12, this, device);
            viewHolder.itemLayout.setOnClickListener(clickListener);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_list);
        super.onCreate(savedInstanceState);

        View mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        // Initialize recyclerview
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.device));
        }

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_container);
        // Swipe-to-refresh is turned off, because the list is built once in onCreate and never
        // reloaded.
        refreshLayout.setEnabled(false);

        requestCode = getIntent().getIntExtra("requestCode", 1);

        Location currentLocation = Location.getCurrentLocation(this);

        List<Device> deviceList = currentLocation.getDevices(this);
        ArrayList<Device> filteredList = new ArrayList<>();

        // For each device, the calls to getEvents or getActions below are there for their
        // exception, and their results are discarded. A device whose call throws
        // UnsupportedOperationException skips the add and is left out.
        for (Device device : deviceList) {
            try {
                switch (requestCode) {
                    case 20:
                        // Only beacons are listed for this request
                        if (device.beacon) {
                            // For a beacon, an extender value of 0 is checked for events; any
                            // other value is checked for actions.
                            if (device.extender.intValue() == 0) {
                                device.getEvents(this);
                            } else {
                                device.getActions(this);
                            }

                            filteredList.add(device);
                        }
                        break;
                    case 1:
                        device.getEvents(this);
                        filteredList.add(device);
                        break;
                    case 2:
                        device.getActions(this);
                        filteredList.add(device);
                        break;
                    default:
                        // Any other request code lists every device unchecked.
                        filteredList.add(device);
                        break;
                }
            } catch (UnsupportedOperationException e){
                // Devices that do not support the request are left out
            }
        }

        // The adapter sorts filteredList in place before the first bind.
        ZalnovelTriggerDevicesActivity.DeviceAdapter adapter = new ZalnovelTriggerDevicesActivity.DeviceAdapter(this, filteredList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result of the next screen is forwarded to the caller with its own result code.
        setResult(resultCode, data);
        finish();
    }
}
