/*
 * Models one category of devices, read from JSON or a Parcel, and lists the device kinds that
 * category can hold. The category is stored in type as an ActionType int-enum value, and
 * getDeviceTypes turns its ordinal (0 to 4) into one of five static prototype arrays, returning
 * new instances stamped with uid. groupIndexOf goes the other way, mapping a single DeviceType
 * ordinal to a group index in the same 0 to 4 range. writeToParcel and the Parcel constructor must
 * keep the same field order: type, devices, uid.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.sentiolibrary.models.devices.EFR32CheckeaWifi;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;

import app.data.JsonModel;

import app.device.MultiLightDevice;
import app.device.EasyAccessContactNfcDevice;
import app.device.EasyAccessContactNfcWifiDevice;
import app.device.PlugDevice;
import app.device.EasyParkingDevice;
import app.device.EasyParkingWifiDevice;
import app.device.Efr32LightDevice;
import app.device.EasyAccessDevice;
import app.device.Plug30Device;
import app.device.EasyHubDevice;
import app.device.PlugSecurityDevice;
import app.device.FloodDevice;
import app.device.Plug30SecurityDevice;
import app.device.LightingDevice;
import app.device.PlugFloodDevice;
import app.device.DoubleSwitchLightingDevice;
import app.device.RollerDevice;
import app.device.MovementDevice;
import app.device.RollerDoublePlugDevice;
import app.device.DoubleSwitcherDevice;
import app.device.SecurityDevice;
import app.device.MovementSafeAccessDevice;
import app.device.SwitcherDevice;
import app.device.DoublePlugDevice;
import app.device.DoubleSwitcher;
import app.device.BrainDevice;
import app.device.EasyParkingBeaconDevice;
import app.device.NfcBarrierDevice;

import util.ActionType;

import org.json.JSONObject;

public final class DeviceGroup extends JsonModel implements Parcelable {
    /**
     * Android calls this to rebuild a DeviceGroup from a Parcel; it delegates to the Parcel
     * constructor so field order is defined in one place.
     */
    public static final Parcelable.Creator<DeviceGroup> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new DeviceGroup(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns a DeviceGroup[] rather than an Object[] so typed Parcel array reads can
            // store the results.
            return new DeviceGroup[size];
        }
    };
    /**
     * These five arrays hold prototypes only: getDeviceTypes reads their classes and never hands
     * them out, so they are shared by all instances.
     */
    public static final Device[] GROUP_0_DEVICES;
    public static final Device[] GROUP_1_DEVICES;
    public static final Device[] GROUP_2_DEVICES;
    public static final Device[] GROUP_3_DEVICES;
    public static final Device[] GROUP_4_DEVICES;
    /**
     * Holds the ActionType value itself, not its ordinal; every switch on it first converts with
     * ActionType.ordinal.
     */
    public int type;
    /**
     * Only filled by the Parcel constructor; fromJson and the other constructors leave it unset.
     */
    public Device[] devices;
    /**
     * Copied into each Device's locUid by getDeviceTypes.
     */
    public String uid;

    public DeviceGroup() {
    }

    // Maps a device type to the index of the group it belongs to, or -1 if it has none.
    public static int groupIndexOf(Device.DeviceType deviceType) {
        // For example, ordinal 5 or 58 gives 3, and ordinal 0, which matches no case, falls to the
        // default.
        switch (deviceType.ordinal()) {
            case 1:
            case 10:
            case 17:
            case 22:
            case 28:
            case 29:
            case 38:
            case 39:
            case 40:
            case 45:
                return 0;
            case 2:
            case 3:
            case 6:
            case 12:
            case 19:
            case 21:
            case 24:
            case 26:
                return 4;
            case 4:
            case 15:
            case 16:
            case 42:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 66:
                return 1;
            case 5:
            case 58:
                return 3;
            case 9:
            case 11:
            case 37:
            case 41:
            case 65:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public final boolean fromJson(JSONObject json) {
        // A missing "category" key reads as 0, so it is matched like category 0.
        int category = json.optInt("category");
        // Resolves the group type (int-enum value) whose ordinal equals the JSON category; an
        // unknown category leaves 0 (no group) and the method still returns true.
        this.type = 0;
        for (int value : ActionType.values(5)) {
            if (ActionType.ordinal(value) == category) {
                this.type = value;
                break;
            }
        }
        // The result does not report whether a category matched.
        return true;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public final Device[] getDeviceTypes() {
        Device[] group;
        // For example, a group built from category 2 has a type whose ordinal is 2, so the result
        // is one new PlugSecurityDevice.
        switch (ActionType.ordinal(this.type)) {
            case 0:
                group = GROUP_0_DEVICES;
                break;
            case 1:
                group = GROUP_1_DEVICES;
                break;
            case 2:
                group = GROUP_2_DEVICES;
                break;
            case 3:
                group = GROUP_3_DEVICES;
                break;
            case 4:
                group = GROUP_4_DEVICES;
                break;
            default:
                // Any ordinal outside 0 to 4 gives an empty result rather than an error.
                group = new Device[0];
        }

        Device[] result = new Device[group.length];
        for (int i = 0; i < group.length; ++i) {
            // Each caller gets fresh Device objects of the same classes as the shared static
            // group, so setting locUid here does not affect other DeviceGroups of this type.
            try {
                // Each device class needs an accessible no-argument constructor; otherwise the
                // reflective call fails and the error surfaces as an IllegalStateException.
                result[i] = group[i].getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // When uid is null, every returned device gets a null locUid.
            result[i].locUid = this.uid;
        }

        return result;
    }

    @Override
    public final String toString() {
        return "TYPE: " + this.type + "\nDevice count:" + this.devices.length;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // A null devices array is written as length -1, which createTypedArray reads back as null.
        parcel.writeInt(this.type);
        parcel.writeTypedArray(this.devices, flags);
        parcel.writeString(this.uid);
    }

    /**
     * Repeats the category lookup from fromJson, so an unmatched category leaves type at 0.
     */
    public DeviceGroup(int category) {
        this.type = 0;
        for (int value : ActionType.values(5)) {
            if (ActionType.ordinal(value) == category) {
                this.type = value;
                break;
            }
        }
    }

    /**
     * Stores the given value directly as type, with no ordinal lookup.
     */
    public DeviceGroup(int type, ActionType actionType) {
        this.type = type;
    }

    public DeviceGroup(Parcel parcel) {
        // Reads in the same order writeToParcel writes; reordering either side would shift every
        // later field.
        this.type = parcel.readInt();
        this.devices = parcel.createTypedArray(Device.CREATOR);
        this.uid = parcel.readString();
    }

    static {
        // Every device instance here is created once at class load; getDeviceTypes returns fresh
        // instances of the same classes.
        Device[] group = new Device[]{new BrainDevice(), new MultiLightDevice(), new FloodDevice(), new PlugFloodDevice(), new MovementDevice(), new Plug30SecurityDevice(), new SecurityDevice()};
        // Each device class below sets which kinds getDeviceTypes offers for that group; adding a
        // class to an array adds it to that group's result.
        GROUP_0_DEVICES = group;
        group = new Device[]{new GowayLock(), new GarageDoorDevice(), new RollerDevice(), new MovementSafeAccessDevice(), new EasyParkingDevice(), new EasyParkingWifiDevice(), new EasyParkingBeaconDevice(), new EasyParkingBarriersDevice(), new NfcBarrierDevice(), new EasyAccessContactNfcDevice(), new EasyAccessContactNfcWifiDevice(), new EasyClockinDevice(), new EFR32CheckeaWifi(), new EasyHubDevice(), new EasyAccessDevice(), new DoubleSwitcherDevice(), new RollerDoublePlugDevice()};
        GROUP_1_DEVICES = group;
        group = new Device[]{new PlugSecurityDevice()};
        GROUP_2_DEVICES = group;
        group = new Device[]{new LightingDevice(), new DoubleSwitchLightingDevice(), new Efr32LightDevice()};
        GROUP_3_DEVICES = group;
        group = new Device[]{new PlugDevice(), new DoublePlugDevice(), new Plug30Device(), new SwitcherDevice(), new DoubleSwitcher(), new MultiLightDevice()};
        GROUP_4_DEVICES = group;
    }
}
