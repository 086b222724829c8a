/*
 * Handles a tap on the "add to group" row. At click time it reads the group at the stored position
 * from the adapter's current list and asks the devices activity to open scanning for that group's
 * parent device.
 */
package app.location;

import android.view.View;

import com.sylemex.zalnovel.location.LocationKitDevicesActivity;

public final class KitDeviceAddClickListener implements View.OnClickListener {
   public final DeviceStateMap adapter;
   public final int position;

   public KitDeviceAddClickListener(DeviceStateMap adapter, int positionGroup) {
      this.adapter=adapter;
      this.position=positionGroup;
   }

   @Override
   public final void onClick(View v) {
      DeviceStateMap devicesArrayAdapter = this.adapter;
      ((LocationKitDevicesActivity) devicesArrayAdapter.activity).openScanDevice(devicesArrayAdapter.groups.get(this.position).parent);
   }
}
