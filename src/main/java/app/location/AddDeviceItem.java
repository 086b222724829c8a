/*
 * Node that refreshItems appends after the device nodes when adding is permitted. It is marked
 * pending and has an empty child list.
 */
package app.location;

import java.util.ArrayList;

import app.data.DeviceTreeNode;

public final class AddDeviceItem extends DeviceTreeNode {
   public AddDeviceItem() {
      this.pending=true;
      this.children=new ArrayList();
   }
}
