package app.requests;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.automated_actions.AccessDoorAutomatedAction;
import com.sylemex.sentiolibrary.automated_actions.AutomatedAction;
import com.sylemex.sentiolibrary.automated_actions.CheckeaAutomatedAction;
import com.sylemex.sentiolibrary.automated_actions.EasyLockAutomatedAction;
import com.sylemex.sentiolibrary.automated_actions.GenericAutomatedAction;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.MaxConnectionsReachedException;
import com.sylemex.sentiolibrary.exceptions.NeedsInternetConnectionDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

/**
 * Runs the action of a trigger when a beacon (arriving at a device, leaving it) or a push
 * ("TRIGGER_LOCAL_OPEN_ACTION") asks for it: picks the AutomatedAction of the trigger's device
 * (EasyLock, clock-in, access door/barrier, or the generic GPIO order) and runs it. Reservation and
 * barrier policy failures reach the caller as they are; a missing internet link, a reservation
 * error and a full Bluetooth connection table come as the matching device-action exceptions; any
 * other failure is a FailureDeviceActionException, which the beacon path retries.
 */
public final class AutomatedActionRunner {

    /**
     * Guards creation of the single instance against beacon and push threads calling at once.
     */
    public static final Object lock = new Object();
    public static AutomatedActionRunner instance;

    public final Context context;

    private AutomatedActionRunner(Context context) {
        // The static instance outlives any screen, so only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public static AutomatedActionRunner getInstance(Context context) {
        synchronized (lock) {
            // Later calls get the first instance, whatever context they pass.
            if (instance == null)
                instance = new AutomatedActionRunner(context);
            return instance;
        }
    }

    /** The action that drives the device of a trigger; the first matching kind wins. */
    AutomatedAction actionFor(Device device) {
        // Order matters. The class checks come before the type switch, so a GowayLock or
        // EasyClockinDevice never reaches it, whatever its type.
        if (device instanceof GowayLock)
            return new EasyLockAutomatedAction(context);
        if (device instanceof EasyClockinDevice)
            return new CheckeaAutomatedAction(context);
        // originalType wins when set. A null or unlisted type falls through to the generic GPIO
        // action.
        Device.DeviceType type = device.originalType != null ? device.originalType : device.type;
        if (type != null) {
            switch (type) {
                case ACCESS_DOOR:
                case CONTROL_ACCESS:
                case EASY_ACCESS:
                case MOVEMENT_SAFE_ACCESS:
                case EFR32_EASY_ACCESS_CONTACT:
                case EFR32_EASY_ACCESS_CONTACT_NFC:
                case EFR32_EASY_ACCESS_CONTACT_NFC_WIFI:
                case EFR32_EASY_PARKING:
                case EFR32_EASY_PARKING_WIFI:
                case EFR32_EASY_PARKING_BARRIERS:
                case EFR32_BARRIERS_NFC:
                case EFR32_ELEVATOR:
                    return new AccessDoorAutomatedAction(context);
                default:
                    break;
            }
        }
        return new GenericAutomatedAction(context);
    }

    public final void executeAction(Trigger trigger)
            throws PolicyDeviceActionManager.ReservationRestrictionInflictedException,
            PolicyDeviceActionManager.BarrierRestrictionInflictedException,
            NeedsInternetConnectionDeviceActionException, ReservationErrorDeviceActionException,
            MaxConnectionsReachedException, FailureDeviceActionException {
        // A trigger that names its action's device by uid only (as a push carries it) acts on the stored device.
        if (trigger != null && trigger.action != null && trigger.action.device == null)
            trigger.action.device = Device.getDevice(context, trigger.action.deviceUid);
        // This check comes after the uid lookup, so a uid with no stored device also ends here as
        // a FailureDeviceActionException, which the beacon path retries.
        if (trigger == null || trigger.action == null || trigger.action.device == null)
            throw new FailureDeviceActionException("Trigger without device action");
        AutomatedAction action = actionFor(trigger.action.device);
        try {
            action.execute(trigger);
        } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException
                 | PolicyDeviceActionManager.BarrierRestrictionInflictedException
                 | FailureDeviceActionException e) {
            throw e;
        } catch (BluetoothManager.MaxBluetoothConnectionReachedException e) {
            throw new MaxConnectionsReachedException(e);
        } catch (DeviceManager.DeviceNotConnectedToInternetException | DeviceManager.ActiveBrainNotAvailableException e) {
            // A device without internet and a missing active brain both reach the caller as the
            // same exception.
            throw new NeedsInternetConnectionDeviceActionException(e);
        } catch (ReservationManager.ReservationNotExistException e) {
            throw new ReservationErrorDeviceActionException(e);
        } catch (Exception e) {
            // Anything else, runtime exceptions included, becomes a generic failure.
            throw new FailureDeviceActionException(e);
        }
    }
}
