/*
 * Handles a tap on one entry of a device type picker by changing the adapter's device in place.
 * When kind is 4, the tap only picks a button type. Otherwise it picks a new device type, rebuilds
 * the Device object for that type, carries its fields over through a JSON snapshot, and refreshes
 * the adapter's name and icon lists. In every case the adapter is then told to redraw.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class ButtonTypeClickListener implements View.OnClickListener {
    public final DeviceTypeAdapter adapter;
    public final int index;
    public final int kind;

    /**
     * The second argument becomes kind and the third becomes index, which is the reverse of the
     * field declaration order.
     */
    public ButtonTypeClickListener(DeviceTypeAdapter deviceTypeAdapter, int i, int i2) {
        this.adapter = deviceTypeAdapter;
        this.kind = i;
        this.index = i2;
    }

    @Override 
    public final void onClick(View view) {
        DeviceTypeAdapter deviceTypeAdapter = this.adapter;
        int i = this.kind;
        int i2 = this.index;
        if (i == 4) {
            deviceTypeAdapter.device.buttonType = deviceTypeAdapter.allowedButtonTypes[i2];
        } else {
            Device device = deviceTypeAdapter.device;
            device.type = deviceTypeAdapter.allowedTypes[i2];
            // The snapshot is taken from the old instance before it is replaced, so parse below
            // can copy those field values into the newly created object.
            JSONObject json = device.toJSONObject();
            try {
                Device device2 = deviceTypeAdapter.device;
                deviceTypeAdapter.device = Device.createFromType(device2.type, device2.originalType);
            } catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
            deviceTypeAdapter.device.parse(json);
            deviceTypeAdapter.device.buttonType = deviceTypeAdapter.device.getDefaultButtonType();
            Device device3 = deviceTypeAdapter.device;
            // Because && short-circuits, allowedButtonTypes is reassigned only when the button
            // type is not UNKNOWN; if either check fails, the previous names and icons stay as
            // they were.
            if (device3.buttonType != Device.ButtonType.UNKNOWN && (deviceTypeAdapter.allowedButtonTypes = device3.getAllowedButtonTypes()) != null) {
                Context context = deviceTypeAdapter.context;
                List<String> allowedTypes = deviceTypeAdapter.device.getAllowedTypes(context, deviceTypeAdapter.deviceType);
                ArrayList arrayList = new ArrayList(Arrays.asList(deviceTypeAdapter.device.getAllowedTypesIcons(context, deviceTypeAdapter.deviceType)));
                // Button-type entries are appended after the type entries in both lists, so names
                // and icons stay aligned by position: with 3 types and 2 button types, positions 0
                // to 2 are types and 3 to 4 are button types.
                allowedTypes.addAll(deviceTypeAdapter.device.getAllowedButtonTypesDesc(context));
                arrayList.addAll(Arrays.asList(Device.getButtonTypeIcons(deviceTypeAdapter.allowedButtonTypes)));
                deviceTypeAdapter.typeNames = (String[]) allowedTypes.toArray(new String[0]);
                deviceTypeAdapter.typeIcons = (Drawable[]) arrayList.toArray(new Drawable[0]);
            }
        }
        deviceTypeAdapter.notifyDataSetChanged();
    }
}
