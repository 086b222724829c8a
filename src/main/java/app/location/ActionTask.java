/*
 * Builds and maintains the device list for a screen whose intent names a category, a room or a
 * parent device. The constructor reads that choice once. reload queries the database for the
 * chosen source, stores the result back on the model object and then calls refreshItems.
 * refreshItems sorts the devices and groups consecutive ones that share a kitUid under the first.
 * It then re-registers deviceChangeReceiver with each device uid as an intent action and posts the
 * finished nodes to the main thread. A broadcast for any listed uid starts reload again on a new
 * thread, so the list refreshes whenever one of its devices changes.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;

import app.background.UiTask;
import app.data.DeviceTreeNode;
import util.ActionType;
import app.utilities.DeviceStatusFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ActionTask {
   public final LocationKitActivityRef activity;
   public final DeviceGroup category;
   public final Device deviceType;
   public final LocationDatabaseSync helper;
   public final Location.UserSettings.PermissionType permissionType;
   public Room room;

   public ActionTask(LocationKitActivityRef activity) {
      this.activity = activity;
      this.helper = new LocationDatabaseSync();
      Intent intent = ((ZalnovelActivity)activity).getIntent();
      // Enum.valueOf throws if the extra is absent or names no constant, so the launching intent
      // must always carry "permission_type".
      this.permissionType = Location.UserSettings.PermissionType.valueOf(intent.getStringExtra("permission_type"));
      // At most one source is kept, checked in the order category, room, device_type. An intent
      // carrying both "category" and "room" therefore uses the category. With none of the three,
      // all stay null and refreshItems builds an empty device list.
      if(intent.hasExtra("category")) {
         this.category = (DeviceGroup)intent.getParcelableExtra("category");
         this.room = null;
         this.deviceType = null;
      } else if(intent.hasExtra("room")) {
         this.category = null;
         this.room = (Room)intent.getParcelableExtra("room");
         this.deviceType = null;
      } else if(intent.hasExtra("device_type")) {
         this.category = null;
         this.room = null;
         this.deviceType = (Device)intent.getParcelableExtra("device_type");
      } else {
         this.category = null;
         this.room = null;
         this.deviceType = null;
      }
   }

   /**
    * Uses the same precedence as the constructor. A category's type goes through
    * ActionType.indexOf to one of five string resources, and any index outside 0 to 4 leaves the
    * title null. Without a category it falls back to the room name, then to the parent device's
    * name, then to null.
    */
   public final String getTitle() {
      String title = null;
      LocationKitActivityRef activity = this.activity;
      DeviceGroup category = this.category;
      if(category != null) {
         switch(ActionType.indexOf(category.type)) {
         case 0:
            title = ((Context)activity).getString(R.string.global_device_category_security);
            break;
         case 1:
            title = ((Context)activity).getString(R.string.global_device_category_accesses);
            break;
         case 2:
            title = ((Context)activity).getString(R.string.global_device_category_climate);
            break;
         case 3:
            title = ((Context)activity).getString(R.string.global_device_category_lighting);
            break;
         case 4:
            title = ((Context)activity).getString(R.string.global_device_category_onoff);
         }
      } else {
         Room room = this.room;
         if(room != null) {
            title = room.name;
         } else {
            DeviceInfo deviceInfo = this.deviceType;
            if(deviceInfo != null) {
               title = deviceInfo.getDeviceName((Context)activity);
            }
         }
      }

      return title;
   }

   /**
    * Builds one DeviceTreeNode per kit, then hands the list to the main looper as UiTask(9, this,
    * nodes). When reached through the receiver it runs on a worker thread, so the nodes reach the
    * UI only through that post.
    */
   public final void refreshItems() {
      BroadcastReceiver receiver = this.deviceChangeReceiver;
      // canAddDevices drives both the per-node "add to group" slot and the trailing add-device
      // item.
      LocationPermissions permissions = LocationPermissions.fromPermissionType(this.permissionType);
      List devices = new ArrayList();
      DeviceGroup category = this.category;
      if(category != null) {
         // Arrays.asList returns a list backed by the model array, so the sort below reorders
         // category.devices, room.devices or children in place.
         devices = Arrays.asList(category.devices);
      } else {
         Room room = this.room;
         if(room != null) {
            devices = Arrays.asList(room.devices);
         } else {
            Device deviceType = this.deviceType;
            if(deviceType != null) {
               devices = Arrays.asList(deviceType.children);
            }
         }
      }

      // Grouping below merges only adjacent devices with equal kitUid, so this sort must run first
      // for a kit's devices to end up under one parent.
      Collections.sort(devices, new DeviceComparator(3));
      ArrayList<DeviceTreeNode> nodes = new ArrayList<>();
      LocationKitActivityRef activity = this.activity;
      Context context = (Context)activity;

      // The inner loop advances index past each device it absorbs. Example: kitUids A, A, B give a
      // node for the first A with the second A as its child, then a node for B.
      for(int index = 0; index < devices.size(); index++) {
         DeviceTreeNode node = new DeviceTreeNode();
         Device device = (Device)devices.get(index);
         node.parent = device;
         device.statusDescription = DeviceStatusFormatter.getStatusText(context, device);
         node.parent.iconResource = DeviceStatusFormatter.getDeviceIcon(node.parent);
         // Starts from the permission and is narrowed at the end of the iteration by
         // checkMakeGroup.
         node.pending = permissions.canAddDevices;
         node.children = new ArrayList<>();
         // following devices of the same kit become children of the first one
         if(index + 1 < devices.size() && node.parent.kitUid.equals(((Device)devices.get(index + 1)).kitUid)) {
            // equals is called on the parent's kitUid, so every device that becomes a parent must
            // have a non-null kitUid.
            while(true) {
               int next = index + 1;
               if(next >= devices.size()) {
                  break;
               }

               Device child = (Device)devices.get(next);
               if(!node.parent.kitUid.equals(child.kitUid)) {
                  break;
               }

               child.statusDescription = DeviceStatusFormatter.getStatusText(context, child);
               child.iconResource = DeviceStatusFormatter.getDeviceIcon(child);
               node.children.add(child);
               // Moving index to the absorbed child makes the outer index++ resume at the first
               // device of the next kit.
               index = next;
            }
         }

         // The non-short-circuit & always runs checkMakeGroup. The node shows an "add to group"
         // row only when the permission and checkMakeGroup are both true.
         node.pending = node.parent.checkMakeGroup(context) & node.pending;
         nodes.add(node);
      }

      try {
         // Unregistering before the new registration makes the receiver's actions match the
         // current device list rather than an earlier one.
         context.unregisterReceiver(receiver);
      } catch (Exception e) {
         // the receiver may not be registered yet
      }

      IntentFilter filter = new IntentFilter();

      // Walks the whole sorted list, grouped children included, so a change to any shown device
      // triggers a reload. Null entries get no action.
      for(Iterator iterator = devices.iterator(); iterator.hasNext(); ) {
         Device device = (Device)iterator.next();
         if(device != null) {
            filter.addAction(device.uid);
         }
      }

      context.registerReceiver(receiver, filter);
      // The add-device item is appended after every device node, so it is always the last group.
      if(permissions.canAddDevices) {
         nodes.add(new AddDeviceItem());
      }

      (new Handler(Looper.getMainLooper())).post(new UiTask(9, this, nodes));
   }

   /**
    * Re-reads devices from the database into the model object of the chosen source, then rebuilds
    * the list. It is a no-op apart from refreshItems when no source was given.
    */
   public final void reload() {
      LocationKitActivityRef activity = this.activity;
      DeviceGroup category = this.category;
      if(category != null) {
         Context context = (Context)activity;
         Device[] deviceTypes = category.getDeviceTypes();
         category.devices = DatabaseManager.getInstance(context).getDevices(deviceTypes).toArray(new Device[0]);
      } else {
         Room room = this.room;
         if(room != null) {
            Context context = (Context)activity;
            // The room is wrapped in a single Device query entry, and the result is stored on the
            // room so refreshItems picks it up.
            ArrayList found = DatabaseManager.getInstance(context).getDevices(new Device[]{new RoomUidHolder(room)});
            this.room.devices = (Device[])found.toArray(new Device[0]);
         } else {
            Device deviceType = this.deviceType;
            if(deviceType != null) {
               Context context = (Context)activity;
               deviceType.children = DatabaseManager.getInstance(context).getDevices(new Device[]{deviceType}).toArray(new Device[0]);
            }
         }
      }

      this.refreshItems();
   }

   /** Hides the loading dialog the screen shows while a device action runs. */
   public final void hideProgress() {
      ((ZalnovelActivity) this.activity).hideLoadingDialog();
   }

   /**
    * onReceive runs on the main thread, so the database work in reload is moved to a new thread.
    * The intent action is the uid of the changed device.
    */
   public final BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         Device.getDevice(context, intent.getAction());
         // Every broadcast starts its own thread, and each reload ends by re-registering this
         // receiver for the fresh list.
         new Thread(ActionTask.this::reload).start();
      }
   };
}
