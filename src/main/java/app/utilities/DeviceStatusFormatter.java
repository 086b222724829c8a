/*
 * Maps a device model to the status text, card icon and action-button icons the UI shows, each by
 * instanceof checks tried in order, so a device matching several types gets the first branch.
 * getStatusText reads the numeric status, timestamps or network state depending on type and
 * returns a localized string, or null when the device reports no status support. getDeviceIcon and
 * getButtonIcon return drawable resource ids, with 0 when no branch matches.
 */
package app.utilities;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.devices.EFR32CheckeaWifi;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.device.BrainDevice;
import app.device.DoublePlugDevice;
import app.device.DoubleSwitcher;
import app.device.EasyAccessContactDevice;
import app.device.EasyAccessContactNfcWifiDevice;
import app.device.EasyAccessDevice;
import app.device.EasyHubDevice;
import app.device.EasyParkingBeaconDevice;
import app.device.EasyParkingWifiDevice;
import app.device.FloodDevice;
import app.device.MovementDevice;
import app.device.MultiLightDevice;
import app.device.Plug30Device;
import app.device.PlugDevice;
import app.device.PlugFloodDevice;
import app.device.RollerDevice;
import app.device.SecurityDevice;
import app.device.SwitcherDevice;

public final class DeviceStatusFormatter {

  public static String getStatusText(final Context context, final Device device) {

    // Only NOT_SUPPORTED short-circuits; every other support level goes on to the type checks.
    if (device.supportsStatusInfo() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
      return null;
    }

    if (device instanceof FloodDevice) {
      // Flood: status 1 means water, and any other value reads as idle.
      if (device.status == 1) {
        return context.getString(R.string.status_flood_water);
      }

      return context.getString(R.string.status_flood_idle);

    } else if (device instanceof SecurityDevice) {
      // Security: only 0 and 1 have texts, and any other status leaves the chain and gets the idle
      // text at the end.
      if (device.status == 0) {
        return context.getString(R.string.status_control_access_closed);

      } else if (device.status == 1) {
        return context.getString(R.string.status_control_access_opened);
      }

    } else if (device instanceof PlugFloodDevice) {

      // Plug flood reads status 1 as closed and every other value as opened.
      if (device.status == 1) {
        return context.getString(R.string.closed);
      }

      return context.getString(R.string.opened);

    } else if (device instanceof RollerDevice) {

      // Roller: 1 is opened, 2 is closed, and any other value is stopped.
      if (device.status == 1) {
        return context.getString(R.string.status_roller_opened);

      } else if (device.status == 2) {
        return context.getString(R.string.status_roller_closed);
      }

      return context.getString(R.string.status_roller_stopped);

    } else if ((device instanceof PlugDevice)
        || (device instanceof DoublePlugDevice)
        || (device instanceof Plug30Device)
        || (device instanceof SwitcherDevice)
        || (device instanceof DoubleSwitcher)
        || (device instanceof MultiLightDevice)
    ) {

      // Plugs and switches: status 1 is on, and any other value is off.
      if (device.status == 1) {
        return context.getString(R.string.status_on);
      }

      return context.getString(R.string.status_off);

    } else if (device instanceof GowayLock) {
      String      result = "";
      // open
      if (((device.status & 0x02) == 0x02)) {
        result = context.getString(R.string.opened);
        return result;
      } else {
        result += context.getString(R.string.closed);

        result += ", ";
      }

      // lock status
      if (((device.status & 0x01) == 0x01)) {
        result += context.getString( R.string.lock_status_opened).toLowerCase();


      }
      else {
        result += context.getString( R.string.lock_status_closed).toLowerCase();
      }

      return result;

    } else if (device instanceof MovementDevice) {
      // A fresh formatter per call avoids sharing SimpleDateFormat's mutable state, and both
      // strings are parsed as UTC in this pattern.
      final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        // Movement counts only when checkedDatetime is strictly earlier than lastChange, so equal
        // times read as idle.
        final boolean movementDetected = dateFormatter.parse(device.checkedDatetime).getTime() <
            dateFormatter.parse(device.lastChange).getTime();

        if (movementDetected) {
          return context.getString(R.string.status_movement_detected);
        }

      } catch (Exception e) {

      }

      // Reached when no movement was found or when parsing threw, so a null or malformed timestamp
      // shows the idle text instead of failing.
      return context.getString(R.string.status_senser_idle);

    } else if (device instanceof BrainDevice) {
      if (device.status == 1) {
        return context.getString(R.string.connected);
      }

      return context.getString(R.string.disconnected);

    } else if ((device instanceof EasyHubDevice)
        || (device instanceof EasyAccessContactNfcWifiDevice)
        || (device instanceof EasyParkingWifiDevice)
        || (device instanceof EFR32CheckeaWifi)) {

      // A null networkParameters counts as disconnected instead of throwing.
      if ((device.networkParameters != null) && device.networkParameters.connected) {
        return context.getString(R.string.connected);
      } else {
        return context.getString(R.string.disconnected);
      }
    }

    // Fallback for unmatched device types and for security statuses other than 0 and 1.
    return context.getString(R.string.status_senser_idle);
  }

  /**
   * Hub and brain devices share one icon, as do parking beacons and clock-in devices; the final 0
   * is never a valid Android resource id, so it means no icon.
   */
  public static int getDeviceIcon(final Device device) {
    if (device instanceof EasyParkingBarriersDevice) {
      return R.drawable.icon_barriers;

    } else if (device instanceof EasyHubDevice) {
      return R.drawable.ico_brain;

    } else if (device instanceof EasyParkingBeaconDevice) {
      return R.drawable.icon_beacon;

    } else if (device instanceof EasyClockinDevice) {
      return R.drawable.icon_beacon;

    } else if (device instanceof EasyAccessDevice) {
      return R.drawable.ico2_easy_access4;

    } else if (device instanceof EasyAccessContactDevice) {
      return R.drawable.ic_ea_acceso_por_contacto;

    } else if (device instanceof GarageDoorDevice) {
      return R.drawable.icon_garage_door_opened;

    } else if (device instanceof BrainDevice){
      return R.drawable.ico_brain;

    } else if (device instanceof RollerDevice){
      return R.drawable.blind;

    } else if ((device instanceof PlugDevice)
        || (device instanceof DoublePlugDevice)
        || (device instanceof Plug30Device)) {
      return R.drawable.plug;

    } else if ((device instanceof SwitcherDevice)
            || (device instanceof DoubleSwitcher)
            || (device instanceof MultiLightDevice)) {
      return R.drawable.light;

    } else if (device instanceof FloodDevice) {
      return R.drawable.icon_humidity;

    } else if (device instanceof MovementDevice){
      return R.drawable.icon_movement;

    } else if (device instanceof SecurityDevice){
      return R.drawable.door;

    } else if (device instanceof GowayLock){
      return R.drawable.ic_easy_lock;

    } else {
      return 0;

    }
  }

  /**
   * Picks the icon for button ONE, TWO or THREE on a device card; THREE has an icon only for
   * rollers, so for locks, plug floods, plugs and switches it gives 0, as does a null or unmatched
   * button or an unlisted device type.
   */
  public static int getButtonIcon(
          final DeviceCardView.ActionButtonId buttonId, final Device device) {

    if (device instanceof GowayLock) {

      if (DeviceCardView.ActionButtonId.ONE.equals(buttonId)) {
        return R.drawable.icon_unlock;
      }
      if (DeviceCardView.ActionButtonId.TWO.equals(buttonId)) {
        return R.drawable.icon_lock;
      }
      if (DeviceCardView.ActionButtonId.THREE.equals(buttonId)) {
      }
    } else if (device instanceof PlugFloodDevice) {
      if (DeviceCardView.ActionButtonId.ONE.equals(buttonId)) {
        return R.drawable.icon_humidity;
      }
      if (DeviceCardView.ActionButtonId.TWO.equals(buttonId)) {
        return R.drawable.icon_plug_flood_off;
      }
      if (DeviceCardView.ActionButtonId.THREE.equals(buttonId)) {
      }
    } else if (device instanceof RollerDevice) {

      if (DeviceCardView.ActionButtonId.ONE.equals(buttonId)) {
        return R.drawable.blind_up;

      } else if (DeviceCardView.ActionButtonId.TWO.equals(buttonId)) {
        return R.drawable.icon_pause;

      } else if (DeviceCardView.ActionButtonId.THREE.equals(buttonId)) {
        return R.drawable.blind_down;
      }

    } else if ((device instanceof PlugDevice)
        || (device instanceof DoublePlugDevice)
        || (device instanceof Plug30Device)) {
      if (DeviceCardView.ActionButtonId.ONE.equals(buttonId)) {
        return R.drawable.plug_connected;

      } else if (DeviceCardView.ActionButtonId.TWO.equals(buttonId)) {
        return R.drawable.plug_disconnected;

      } else if (DeviceCardView.ActionButtonId.THREE.equals(buttonId)) {
      }

    } else if ((device instanceof SwitcherDevice)
        || (device instanceof DoubleSwitcher)
        || (device instanceof MultiLightDevice)) {
      if (DeviceCardView.ActionButtonId.ONE.equals(buttonId)) {
        return R.drawable.light_filled;

      } else if (DeviceCardView.ActionButtonId.TWO.equals(buttonId)) {
        return R.drawable.light;

      } else if (DeviceCardView.ActionButtonId.THREE.equals(buttonId)) {
      }
    }

    return 0;
  }
}
