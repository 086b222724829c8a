/*
 * Maps each device to a DeviceAction subclass and runs it, behind a process-wide singleton.
 * getInstance creates the single ActionManager while holding lockManager and keeps the application
 * context of the first caller. executeAction then picks the action class from the device's runtime
 * type, builds a fresh instance through its Context constructor by reflection, and calls execute
 * with the action code.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.content.Context;

import app.device.DoublePlugDevice;
import app.device.DoubleSwitcher;
import app.device.MultiLightDevice;
import app.device.Plug30Device;
import app.device.RollerDevice;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public class ActionManager {

    private final Context context;

    public static final Object lockManager = new Object();
    public static ActionManager instance;

    public enum CONNECTION_TYPE {
        API, BLUETOOTH
    }

    private ActionManager(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The instanceof checks run in order and the first match wins, so a device that matches none
     * of them gets GenericDeviceAction.
     */
    private Class<DeviceAction> getDeviceAction(Device d) {
        if (d instanceof GowayLock) {
            return (Class) EasyLockAction.class;
        } else if (d instanceof DoublePlugDevice || d instanceof DoubleSwitcher || d instanceof MultiLightDevice) {
            return (Class) GenericMultiDeviceAction.class;
        } else if (d instanceof RollerDevice) {
            return (Class) RollerAction.class;
        } else if (d instanceof Plug30Device) {
            return (Class) Plug30DeviceAction.class;
        } else if (d instanceof EasyClockinDevice) {
            return (Class)CheckeaAction.class;
        } else {
            return (Class) GenericDeviceAction.class;
        }
    }

    public static ActionManager getInstance(final Context context) {
        synchronized (lockManager) {
            if (instance == null)
                instance = new ActionManager(context);
            return instance;
        }
    }

    public void executeAction(Device d, int action) throws Exception {
        // Each action class needs a public constructor that takes only a Context; otherwise
        // getConstructor throws and the exception reaches the caller.
        DeviceAction deviceAction = getDeviceAction(d).getConstructor(Context.class).newInstance(context);
        deviceAction.execute(d, action);
    }
}
