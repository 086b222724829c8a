/*
 * Shows a list of Device objects in a RecyclerView, one row per device. onCreateViewHolder
 * inflates each row and caches its three text views in DeviceViewHolder. onBindViewHolder fills
 * them with the device's description, Bluetooth id and location name. It also attaches a
 * MultiActionClickListener with action 0, which opens DeviceInfoActivity for that device through
 * the adapter's context.
 */
package app.devices;

import android.view.LayoutInflater;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.extra.DeviceFinderActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * The constructor stores the caller's list reference. Replacing or changing the list needs a
     * notify call on the adapter before rows refresh.
     */
    public ArrayList<Device> devices;

    public DeviceListAdapter(DeviceFinderActivity context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        Device device = this.devices.get(position);
        viewHolder.topLeftText.setText(device.desc);
        viewHolder.rightText.setText(device.getBluetoothId());
        String locationName = Location.getLocationName(this.context, device.locUid);
        viewHolder.bottomLeftText.setText(locationName);
        // A new listener is set on every bind, so a recycled row never keeps the previous device's
        // click.
        viewHolder.itemView.setOnClickListener(new MultiActionClickListener(0, this, device));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflates the row layout for the parent without attaching it
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * Looks up the row's three text views once, so binding does not repeat findViewById.
     */
    public final static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final TextView topLeftText;
        public final TextView bottomLeftText;
        public final TextView rightText;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            topLeftText = (TextView) itemView.findViewById(R.id.tvLeftTop);
            bottomLeftText = (TextView) itemView.findViewById(R.id.tvLeftBottom);
            rightText = (TextView) itemView.findViewById(R.id.tvRight);
        }

    }
}
