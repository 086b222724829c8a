/*
 * Lists devices for the NFC update screen. Each row shows the device's desc and, as details, the
 * text that uidToDescription maps from its uid, or the no_value string when the map has no entry.
 * Each row's download, update and clear buttons get new listeners on every bind, each given a mode
 * number, this adapter and the row's device, so a recycled row always acts on the device it shows.
 * The adapter keeps the activity in both activity and host and uses the lists it was given
 * directly.
 */
package app.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickHandler2;
import app.callbacks.DeviceClickListener;
import app.listeners.LocationClickListener;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;
import java.util.HashMap;

public final class NfcDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final NFCDeviceUpdateActivity activity;
    public final NFCDeviceUpdateActivity host;
    public final ArrayList<Device> devices;
    /**
     * Maps a device uid to the details text for that device; binding only looks up keys and never
     * changes the map.
     */
    public final HashMap<String, String> uidToDescription;

    public NfcDeviceAdapter(NFCDeviceUpdateActivity context, ArrayList<Device> devices, HashMap<String, String> uidToDescription) {
        super();
        this.activity = context;
        this.host = context;
        this.devices = devices;
        this.uidToDescription = uidToDescription;
    }

    @Override
    public int getItemCount() {
        // One row per device, with no header row, so position n binds devices.get(n).
        return devices.size();
    }

    // VIEW HOLDERS

    public static final class NfcDeviceViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView detailsText;
        public final ImageButton clearButton;
        public final ImageButton downloadButton;
        public final ImageButton updateButton;

        public NfcDeviceViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tvDeviceName);
            this.detailsText = view.findViewById(R.id.tvDetails);
            this.clearButton = view.findViewById(R.id.btnClear);
            this.downloadButton = view.findViewById(R.id.btnDownload);
            this.updateButton = view.findViewById(R.id.btnUpdate);
        }
    }

    // METHODS

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Device device = devices.get(position);
        NfcDeviceViewHolder deviceHolder = (NfcDeviceViewHolder) holder;
        deviceHolder.nameText.setText(device.desc);
        // A uid that is missing from the map, or that maps to null, shows the no_value string.
        String notRegistered = uidToDescription.get(device.uid);
        if (notRegistered == null) {
            deviceHolder.detailsText.setText(holder.itemView.getContext().getString(R.string.no_value));
        } else {
            deviceHolder.detailsText.setText(notRegistered);
        }
        // The listener objects are rebuilt on each bind so the captured device follows the
        // recycled row.
        deviceHolder.downloadButton.setOnClickListener(new LocationClickListener(5, this, device));
        deviceHolder.updateButton.setOnClickListener(new ClickHandler2(2, this, device));
        deviceHolder.clearButton.setOnClickListener(new DeviceClickListener(4, this, device));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nfc_device_update, parent, false);
        return new NfcDeviceViewHolder(view);
    }
}
