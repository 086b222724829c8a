/*
 * Holds a device with its parent and children, plus a pending flag that starts false. isMatch
 * returns false, so no JSON object ever matches a node.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Device;

public class DeviceTreeNode extends JsonModel {

    public boolean pending;
    public DeviceTreeNode() {
        pending = false;
    }

    public Device device;
    public Device parent;
    public ArrayList<Device> children;

    @Override
    public final boolean isMatch(JSONObject son) {
        return false;
    }

    /**
     * device must be set; a missing parent or child list prints as "null", and children print only
     * as a count.
     */
    @Override
    public final String toString() {
        return "Device: " + device.getBluetoothId() + "\nParent: "
                + (parent == null ? "null" : parent.getBluetoothId()) + "\nChildren: "
                + (children == null ? "null" : children.size());
    }
}
