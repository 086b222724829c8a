/*
 * Adds NFC card list support to the contact easy access device. Linking first runs the full
 * inherited sequence. After it succeeds, the device clock is optionally set and the NFC card list
 * is pushed, each announced to the connecting dialog on the main thread. The only type offered for
 * a change is this NFC type, whatever the kind.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;

public class EasyAccessContactNfcDevice extends EasyAccessContactDevice {

    public EasyAccessContactNfcDevice() {
        originalType = DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC;
        type = originalType;
    }

    @Override
    public DeviceType[] getAllowedTypes(int kind){
        return new DeviceType[]{DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC};
    }

    @Override
    public String getDeviceName(Context c) {
        return c.getString(R.string.global_device_type_easy_access_contact_nfc);
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.global_device_type_easy_access_contact_nfc);
    }

    @Override
    public SupportLevel supportsNFCListUpdate() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public void linkDevice(Context context, ConnectingDialogFragment listener, int linkKind) throws FailureDeviceActionException {
        // If the base link throws, the time and NFC steps never run.
        super.linkDevice(context, listener, linkKind);

        try {
            // supportsUpdateTime is inherited as NOT_SUPPORTED here, so this block runs only in a
            // subclass that overrides it.
            if(supportsUpdateTime() != SupportLevel.NOT_SUPPORTED) {
                new Handler(Looper.getMainLooper()).post(new LinkStatusRunnable(context, listener, 3));

                long unixTime = CalendarUtils.currentUnixTime();
                // The unix time is narrowed to int before it is sent.
                GPIOrderManager.getInstance(context).setTime(this, (int) unixTime);
            }

            if(supportsNFCListUpdate() == SupportLevel.SUPPORTED) {
                new Handler(Looper.getMainLooper()).post(new LinkProgressMessage(context, listener, 4));
                try {
                    // A failed card list update is printed and swallowed, so linking still counts
                    // as successful.
                    updateNfcList(context);
                }
                catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                }
            }

        }
        catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException exception) {
            // Bluetooth start-up or unknown order errors in these steps are printed and ignored,
            // so the method returns normally.
            exception.printStackTrace();
        }
    }
}
