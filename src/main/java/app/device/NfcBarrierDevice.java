/*
 * Barrier device that reports NFC list updates as supported and allows only the EFR32_BARRIERS_NFC
 * type. Linking runs the base link first, posts progress updates to the main thread around writing
 * the current time to the device, then tries to connect. A connect failure is only logged, while a
 * clock-write or Bluetooth initialization error aborts the link as FailureDeviceActionException.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;

import device.ui.ConnectingDialogFragment;

import database.CalendarUtils;

public class NfcBarrierDevice extends EasyParkingBarriersDevice {

    public static final int DEFAULT_STATUS = 0;

    public NfcBarrierDevice() { }

    @Override
    public final DeviceInfo.SupportLevel supportsNFCListUpdate() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceType[] getAllowedTypes(int connectionType) {
        return new DeviceType[]{ DeviceType.EFR32_BARRIERS_NFC };
    }

    @Override
    public final void linkDevice(final Context context, final ConnectingDialogFragment linkingDialog, int moduleIndex) throws FailureDeviceActionException {
        super.linkDevice(context, linkingDialog, moduleIndex);

        try {
            Handler handler = new Handler(Looper.getMainLooper());

            // Dialog updates go through the main looper and are only queued, so they can show
            // after the clock write below has already started.
            handler.post(new ConfigStatusUpdater(context, linkingDialog, 1));

            long currentTime = CalendarUtils.getCurrentTime();
            GPIOrderManager.getInstance(context).setTime(this, (int)currentTime);

            handler.post(new LinkStatusRunnable(context, linkingDialog, 2));

            // A failed connect is logged and swallowed, so linkDevice still returns normally.
            try {
                connectDevice(context);
            } catch (FailureDeviceActionException e) {
                e.printStackTrace();
            }
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }
}
