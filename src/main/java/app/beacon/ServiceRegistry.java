/*
 * Lazily created process-wide registry that maps device classes to their services and also holds a
 * device map. The first getInstance call creates it from the application context and registers a
 * BeaconService and a BackConnService, each keyed by its device class; later calls return the same
 * object. Separate locks guard the instance, the services map, the device map and event sending.
 */
package app.beacon;

import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
    public static ServiceRegistry instance;
    public static final Object instanceLock = new Object();

    public final Context context;

    public final Object connLock;
    public final HashMap<com.sylemex.sentiolibrary.models.Device, Device> devices;

    public final Object eventLock;

    public final Object serviceLock;
    public final HashMap<Class<? extends Device>, Service> servicesByClass;

    public ServiceRegistry(Context ctx) {
        super();
        this.context = ctx;

        this.connLock = new Object();
        this.devices = new HashMap();

        this.eventLock = new Object();

        this.serviceLock = new Object();
        this.servicesByClass = new HashMap();
    }

    public static ServiceRegistry getInstance(Context ctx) {

        synchronized (instanceLock) {
            if (instance == null) {
                // The application context is used, so the registry does not hold on to whatever
                // context the first caller passed.
                ServiceRegistry registry = new ServiceRegistry(ctx.getApplicationContext());

                instance = registry;

                registry.registerService(new BeaconService(ctx.getApplicationContext()), BeaconDevice.class);
                registry.registerService(new BackConnService(ctx.getApplicationContext()), BackConnDevice.class);

            }
            return instance;
        }
    }

    public final void registerService(Service service, Class deviceClass) {

        synchronized (serviceLock) {
            // The first service registered for a class wins; later ones are ignored and keep a
            // null registry.
            if (servicesByClass.containsKey(deviceClass)) {
                return;
            }

            servicesByClass.put(deviceClass, service);
            service.registry = this;

        }
    }

    public final void notifyDeviceDetected(BeaconDevice beaconDevice) {

        synchronized (this.eventLock) {
            BroadcastHelper.init(context);

            Intent intent = new Intent("DEVICE_DETECTED_BROADCAST");
            intent.putExtra("device_address", (String)null);

            throw null;
        }
    }

    public final ArrayList getDevices() {
        ArrayList result = new ArrayList();

        // Values are copied into a new list under connLock, so callers can iterate the result
        // without holding the lock.
        synchronized (connLock) {

            for (Map.Entry<com.sylemex.sentiolibrary.models.Device, Device> entry : this.devices.entrySet()) {
                result.add(entry.getValue());
            }

        }

        return result;
    }

    public final Service getService(Class<? extends Device> deviceClass) {
        // Returns null when no service is registered for the class.
        synchronized (serviceLock) {
            return servicesByClass.get(deviceClass);
        }
    }

}
