/*
 * Models the contact-driven easy access device as a variant of the EFR32 garage door device. Most
 * members are fixed capability answers or fixed labels and icons. linkDevice does the real work.
 * It validates the device and links it through the device manager, then copies the first linked
 * result back into this object. Next it applies fixed radio and access settings, pushes the
 * transmit power over Bluetooth and saves the device remotely and locally. Progress steps are
 * posted to the connecting dialog on the main thread between stages.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Device.AccessType;
import com.sylemex.sentiolibrary.models.Device.AntennaSize;
import com.sylemex.sentiolibrary.models.Device.ButtonType;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import com.sylemex.sentiolibrary.models.Room;

import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class EasyAccessContactDevice extends GarageDoorEfr32Device {

    public EasyAccessContactDevice() {
        originalType = DeviceType.EFR32_EASY_ACCESS_CONTACT;
        type = originalType;
    }


    @Override
    public DeviceType[] getAllowedTypes(int kind){
        switch(kind) {
            case 0:
            case 2:
            case 3:
            case 4:
                return new DeviceType[]{};
            default:
                return new DeviceType[]{DeviceType.EFR32_EASY_ACCESS_CONTACT}; // can only be changed to another kind of itself
        }
    }


    @Override
    public final boolean validate(Context context, ContentValues params, int[] settings) throws FailureDeviceActionException {
        return super.validate(context, params, settings);
    }


    @Override
    public SupportLevel supportsIconStatus() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        return R.drawable.door_sensor_opened;
    }

    @Override
    public final String getDeviceStatus(Context context) {
        return context.getString(R.string.status_on);
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device device) {
        // Grouping is accepted only with an easy beacon, checked on the other device's current
        // type.
        return device.type == DeviceType.EFR32_EASY_BEACON;
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        // A single event is exposed: the localized "turns on" label mapped to code 1.
        HashMap<String, Integer> events = new HashMap<>();
        events.put(context.getString(R.string.turns_on), 1);
        return events;
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {
        throw new UnsupportedOperationException("Device has not actions");
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.easy_access_contact);
    }


    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.easy_access_contact);
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_ea_acceso_por_contacto;
    }

    @Override
    public boolean checkMakeGroup(Context context) {
        return true;
    }




    @Override
    public void linkDevice(Context context, ConnectingDialogFragment listener, int linkKind) throws FailureDeviceActionException {
        try {
            // Validation runs against the device's room before any key is stored or any radio
            // command is sent.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);


            // UI progress updates are posted to the main looper because the dialog may only be
            // touched on the main thread; the integer picks the message step.
            new Handler(Looper.getMainLooper()).post(new StatusMessageTask(context, listener, 2));

            final GPIOrderManager gpiOrderManager = GPIOrderManager.getInstance(context);

            gpiOrderManager.locate(this, 4);

            new Handler(Looper.getMainLooper()).post(new LinkingStatusRunnable(context, listener, 2));

            // Only the first linked device is used; parsing its JSON overwrites this object's
            // fields with the linked state.
            ArrayList<Device> linkedDevices = deviceManager.linkDevice(this, linkKind);

            if (!linkedDevices.isEmpty()) {

                Device device = linkedDevices.get(0);
                parse(device.toJSONObject());

                final DatabaseManager databaseManager = DatabaseManager.getInstance(context);

                // Clear the kit uid
                ContentValues deleteTokenParams = new ContentValues();
                // An empty kit_uid is written for rows whose kit equals this device's uid,
                // detaching them from the kit.
                deleteTokenParams.put("kit_uid", "");
                databaseManager.updateByKit(deleteTokenParams, new String[] {this.uid});

                new Handler(Looper.getMainLooper()).post(new ConfigStatusUpdater(context, listener, 2));

                // extender is 0, so the setTxPower call below always receives false for its
                // extender flag.
                extender = 0;
                // The antenna size is chosen by CalendarUtils.useLargeAntenna and then turned into
                // a power level by the override at the end of this class.
                txpower = getTxPowerValue(CalendarUtils.useLargeAntenna() ? AntennaSize.LARGE : AntennaSize.MEDIUM, false);

                beacon = Boolean.TRUE;
                timer = 1;
                accessType = AccessType.ENTRY;

                // If setting the power fails, the device is factory reset before the error is
                // rethrown. The outer catch then wraps that exception once more.
                try {
                    gpiOrderManager.setTxPower(this, extender == 1, txpower);
                }
                catch (Exception e) {
                    gpiOrderManager.resetFactory(this);
                    throw new FailureDeviceActionException(e);
                }

                // The device manager is updated before the local database save, so a remote
                // failure leaves the local record unchanged.
                deviceManager.updateDevice(this);

                databaseManager.saveDevice(this);

            }
            else throw new Exception("No devices linked");

        }
        catch (Exception exception) {
            // Every failure, including an empty link result, is printed and wrapped, so callers
            // see a single exception type.
            exception.printStackTrace();
            throw new FailureDeviceActionException(exception);
        }
    }



    @Override
    public final ButtonType[] getAllowedButtonTypes() {
        // Callers get null here, not an empty array, and must check for it.
        return null;
    }

    @Override
    public final ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    /**
     * The support methods below return fixed levels and never depend on device state.
     */
    @Override
    public SupportLevel supportsLimitedAccessControl() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsFactoryReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsExtender() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsOTAUpdates() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsWidget(){
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsAccessLevels(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public boolean supportsAutoConnect(){
        return false;
    }
    @Override
    public SupportLevel supportsProximityChange(){
        return SupportLevel.ADVANCED;
    }
    @Override
    public SupportLevel supportsRemainingUses(){
        return SupportLevel.SUPPORTED;
    }
    @Override
    public SupportLevel supportsRemainingUsesAlert(){
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsCalibrationAlert(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsNotifications(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsBrainReset(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsBleReset(){
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsBatteryRead(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsBatteryAlert(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsConsumption(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsKnockTest(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsLostSignalAlert(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsControlAccessDisable(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsButtonType(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsEntryExitSetting(){
        return SupportLevel.SUPPORTED;
    }
    @Override
    public SupportLevel supportsAccelerometer(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsUpdateTime(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsNFCListUpdate(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsRemovePermissions(){
        return SupportLevel.SUPPORTED;
    }
    @Override
    public SupportLevel supportsActivityRecognitionSetting(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsMovementConfiguration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsGowayLockConfiguration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsTimer(){
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsTripleStateButton(){
        return SupportLevel.NOT_SUPPORTED;
    }
    @Override
    public SupportLevel supportsDoubleStateButton(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsRemote(){
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsCalibration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsLocalize(){
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsPushButton() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsDeviceActivity() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public int getTxPowerValue(AntennaSize size, boolean featureCode){
        // Power levels by the antenna size's position in its enum
        switch(size.ordinal()){
            case 0:
                return 27;
            case 1:
                return 50;
            case 2:
                return 90;
        }
        return super.getTxPowerValue(size, featureCode);
    }
}
