/*
 * Access-door device that is driven over GPIO and whose NFC card list it keeps in sync.
 * executeAction checks the action policy first, then switches the GPIO output and reports the
 * device's location to the beacon manager; a policy rejection becomes a device action exception.
 * connectDevice gets the card list from the server, or for superusers from packets stored in the
 * local database, and writes it to the device. After a successful write it records the sync; after
 * a failed write it stores the packet again. getAllowedTypes narrows the selectable types by
 * firmware version, and validate runs a two-step check that can resume from a state array.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.BarriersErrorDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import app.data.PacketQueryResult;
import app.data.User;
import broadcast.BroadcastHelper;
import database.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GarageDoorEfr32Device extends GarageDoorDevice {
    
    @Override
    public void executeAction(Context context) throws FailureDeviceActionException {
        
        try {
            // The policy is enforced before anything is sent, so a reservation or barrier
            // restriction stops the action before the GPIO write.
            PolicyDeviceActionManager.getInstance(context).enforcePolicy(this, accessType.code);
            
            enableViaGpio(context, false);
    
            BeaconManager beaconManager = BeaconManager.getInstance(context);
    
            // A null BeaconManager only skips the location notice; the GPIO action has already
            // been sent by then.
            if(beaconManager != null)
                beaconManager.onDeviceInLocation(this);
        } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e) {
            // Only the cause is carried over; the policy exception itself is dropped when it is
            // wrapped.
            throw new ReservationErrorDeviceActionException(e.getCause());

        } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e){
            throw new BarriersErrorDeviceActionException(e.getCause());
        }
    }

    /**
     * Synchronizes the device's NFC card list and throws FailureDeviceActionException on any path
     * where the list cannot be obtained or written.
     */
    public final void connectDevice(Context context) throws FailureDeviceActionException {
    
        DeviceManager deviceManager = DeviceManager.getInstance(context);
        // Stays null when the server reports that the device does not exist; that null is still
        // passed on to updateNfcCardList.
        PacketQueryResult packet_nfc = null;
    
    
        try {
            packet_nfc = deviceManager.getNfcList(uid);
        } catch(com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
            // On a server failure, superusers fall back to the card packets stored in the local
            // database; any other user gets a connection error and nothing is written.
            e.printStackTrace();
        
            // Falla DeviceManager al obtener tarjetas, mirar en BD
            if(User.isSuperuser(context)) {
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            
                // Double-brace initialization builds an anonymous PacketQueryResult whose
                // deviceUid is this device's uid; it serves only as the lookup key.
                packet_nfc = databaseManager.loadCardList(new PacketQueryResult() {{
                    deviceUid = GarageDoorEfr32Device.this.uid;
                }});
            
                // The loaded list gets resultCode 2. The stored packets are deleted right after
                // loading, before the device write is tried; if that write then fails, the catch
                // below saves the packet again.
                packet_nfc.resultCode = 2;
            
                // Borrar paquetes guardados en BD
                databaseManager.deleteCardPackets(new PacketQueryResult() {{
                    deviceUid = GarageDoorEfr32Device.this.uid;
                }});
            }
            else
                throw new FailureDeviceActionException(context.getString(R.string.check_internet_connection));
        
        } catch(com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
            // An unknown device is only logged; packet_nfc stays null and the GPIO update still
            // runs.
            e.printStackTrace();
        }
    
        try {
            GPIOrderManager.getInstance(context).updateNfcCardList(this, packet_nfc);
        
            // Conseguida la lista entonces se actualiza la fecha
            try {
                // Only the last argument is set, and per the comment above it updates the date. A
                // failure here is logged only, so a card list that was already written still
                // counts as synchronized.
                deviceManager.updateDeviceFields(
                    uid, null, null, null, null, null, null, null, null, null, null, true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        
            // Set only after the GPIO write succeeded; cache then stores this flag along with the
            // other values.
            synchronizedNFCCards = true;
        
            // Guardar valores
            cache(context);
        } catch(GPIOrderManager.GPIOrderNotSupportedException | BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
            e.printStackTrace();
        
            // Nothing is saved for non-superusers, or when packet_nfc is null because the server
            // reported no such device.
            if(User.isSuperuser(context) && packet_nfc != null) {
                // Fallo al enviar, guardar en BD
                packet_nfc.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                DatabaseManager.getInstance(context).saveCardPackets(packet_nfc);
            }
        
            // Thrown for every user after a failed write, whether or not a packet was saved.
            throw new FailureDeviceActionException(context.getString(R.string.failed_to_connect));
        }
    }
    
    /** GENERAL **/
    
    
    @Override
    public Device.ButtonType[] getAllowedButtonTypes() {
        // Returns null rather than an empty array.
        return null;
    }
    
    @Override
    public Device.ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }
    
    // Tipos de dispositivo compatibles según la versión del firmware
    @Override
    public Device.DeviceType[] getAllowedTypes(int order) {
        // Order values 0, 2, 3 and 4 allow no types at all; any other order, such as 1, goes on to
        // the kit and version checks.
        switch (order)
        {
            case 0:
            case 2:
            case 3:
            case 4:
                return new DeviceType[0];
                
            default:
            {
                // When kitUid is set and differs from this device's uid, only the easy beacon type
                // is offered, whatever the firmware version.
                if(kitUid != null && !kitUid.isEmpty() && !uid.equals(kitUid))
                    return new Device.DeviceType[] {
                        DeviceType.EFR32_EASY_BEACON
                    };
                
                // Each firmware tier adds types. Below 3.2.0 there are five base types; from 3.2.0
                // light is added; from 4.0.33 the two NFC types are added; from 4.0.37 NFC WiFi is
                // added. Example: version 4.0.35 is below 4.0.37 but not below 4.0.33, so eight
                // types are returned.
                if (CalendarUtils.compareVersions(version, "4.0.37") < 0)
                {
                    return CalendarUtils.compareVersions(version, "4.0.33") < 0 ?
                        (CalendarUtils.compareVersions(version, "3.2.0") < 0 ?
                            new DeviceType[] {
                                DeviceType.EFR32_EASY_PARKING,
                                DeviceType.EFR32_EASY_PARKING_BARRIERS,
                                DeviceType.EFR32_EASY_ACCESS_CONTACT,
                                DeviceType.EFR32_CHECKEA,
                                DeviceType.EFR32_ELEVATOR
                            } :
                            new DeviceType[] {
                                DeviceType.EFR32_EASY_PARKING,
                                DeviceType.EFR32_EASY_PARKING_BARRIERS,
                                DeviceType.EFR32_EASY_ACCESS_CONTACT,
                                DeviceType.EFR32_CHECKEA,
                                DeviceType.EFR32_ELEVATOR,
                                DeviceType.EFR32_LIGHT
                            }) :
                        new DeviceType[] {
                            DeviceType.EFR32_EASY_PARKING,
                            DeviceType.EFR32_EASY_PARKING_BARRIERS,
                            DeviceType.EFR32_EASY_ACCESS_CONTACT,
                            DeviceType.EFR32_CHECKEA,
                            DeviceType.EFR32_ELEVATOR,
                            DeviceType.EFR32_LIGHT,
                            DeviceType.EFR32_BARRIERS_NFC,
                            DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC
                        };
                }
                else
                    return new Device.DeviceType[] {
                        DeviceType.EFR32_EASY_PARKING,
                        DeviceType.EFR32_EASY_PARKING_BARRIERS,
                        DeviceType.EFR32_EASY_ACCESS_CONTACT,
                        DeviceType.EFR32_CHECKEA,
                        DeviceType.EFR32_ELEVATOR,
                        DeviceType.EFR32_LIGHT,
                        DeviceType.EFR32_BARRIERS_NFC,
                        DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC,
                        DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI
                    };
            }
        }
    }
    
    
    // NAME, STATUS
    
    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.plug_efr32);
    }
    
    @Override
    public String getDeviceStatus(Context context)
    {
        // Always the on text; no status value is consulted.
        return context.getString(R.string.status_on);
    }

    //ICON
    @Override
    public int getDeviceIcon () {
        // The opened-door icon is used both here and for every index in getDeviceIconStatus.
        return R.drawable.icon_garage_door_opened;
    }
    //ICON STATUS
    @Override
    public int getDeviceIconStatus(int index)
    {
        return R.drawable.icon_garage_door_opened;
    }
    
        // FUNCTION
    
    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.access_door);
    }
    
    /** ACTION (INTERACTUAR EN GRID) **/
    
    
    @Override
    public HashMap<String, Integer> getActions(Context context) {
        // Este dispositivo no soporta interactuar desde grid
        throw new UnsupportedOperationException("Device has not actions");
    }
    
    /** EVENT (INTERACTUAR EN CALENDARIO) **/
    
    
    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        // Calendar events offer only turns on, mapped to value 1.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.turns_on), 1);
        
        return hashMap;
    }
    
    /** VALIDACIÓN **/
    
    
    // Comprobar el relé con un dispositivo de inundación y resetear de fábrica
    @Override
    public boolean validate(Context context, ContentValues preferences, int[] state) throws FailureDeviceActionException {
        // state[0] selects the step and is advanced after each one, so a later call resumes where
        // an earlier call stopped. Step 0 checks the relay through a flood device, step 1 resets
        // to factory settings, and both fall through to return true.
        BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);
    
        try {
            switch (state[0])
            {
                case 0:
                {
                    sendDialogUpdate(context, "Write multi open close one");
    
                    // Flood devices at the current location serve as the relay check; with none
                    // present, validation fails at once.
                    List<Device> list = Location.getLocation(context).getDevicesByType(context, DeviceType.FLOOD);
    
                    if(list.isEmpty())
                        throw new FailureDeviceActionException("No hay dispositivos de comprobación añadidos a la localización");
    
                    IntentFilter intentFilter = new IntentFilter();
    
                    // Each flood device's uid becomes a broadcast action, so a broadcast from any
                    // of them reaches the receiver.
                    for(Device checkDevice : list)
                        intentFilter.addAction(checkDevice.uid);
    
                    // The check passes only when slot 0 holds 0 after the wait; the starting -1
                    // makes it fail if nothing arrives.
                    final int[] resultHolder = new int[] { -1 };
    
                    // Esperar a señal del dispositivo de comprobación.
                    FloodLogReceiver receiver = new FloodLogReceiver(broadcastManager, resultHolder);
                    // Registered before the action is triggered, so a signal that comes straight
                    // after the action still reaches the receiver.
                    broadcastManager.registerReceiver(receiver, intentFilter);

                    // Accionar aparato
                    executeAction(context);
        
                    synchronized (resultHolder)
                    {
                        // Waits at most 5000 ms. A notify ends the wait early, and a signal that
                        // arrived before the wait began is still seen through slot 0.
                        resultHolder.wait(TimeUnit.SECONDS.toMillis(5));
        
                        try {
                            // The receiver is unregistered whether or not a signal came; any error
                            // while doing so is ignored.
                            broadcastManager.unregisterReceiver(receiver);
                        } catch (Exception ignored) {}

                        if(resultHolder[0] != 0)
                            throw new FailureDeviceActionException("Fallo en el relé del dispositivo");
                    }
    
                    // There is no break, so a passed relay check falls straight into the reset
                    // step.
                    state[0]++;
                }
    
                // Resetear aparato
                case 1:
                {
                    sendDialogUpdate(context, "Reset factory");
        
                    // If resetFactory throws, state[0] stays at 1 and the next call resumes at the
                    // reset.
                    resetFactory(context);
        
                    state[0]++;
                }
                
                default:
                {
                    // Reached by fall-through after both steps, or directly when state[0] is
                    // already 2 or more, or negative.
                    return true;
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait makes validation return false with state[0] still at 0.
            e.printStackTrace();
            
            return false;
        }
    }

    /** OBTENER INFORMACIÓN **/

    // Obtener si soporta o no actualizaciones OTA locales
    @Override
    public DeviceInfo.SupportLevel supportsLocalOTAUpdates()
    {
        // Local OTA updates and factory reset are supported; lost-signal alerts are not.
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }


}
