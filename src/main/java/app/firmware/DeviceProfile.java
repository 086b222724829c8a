/*
 * Describes one kind of device for firmware updates: how to build its OTA connection and scan
 * filter, which UUIDs it uses, and how to split firmware into blocks. The static helpers read scan
 * results: hasMatchingService matches advertised services, and two getters take an id and a
 * version from the same manufacturer data.
 */
package app.firmware;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import database.CalendarUtils;
import ota.ble.OtaBluetoothConnection;
import ota.ble.OtaProfile;

import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public abstract class DeviceProfile implements Parcelable {
    public DeviceProfile() {
    }

    public DeviceProfile(int i) {
    }

    public abstract OtaBluetoothConnection createConnection(Context context, String str, Handler handler) throws ZalnovelBluetoothConnection.DeviceException, ZalnovelBluetoothConnection.ParametersException, ZalnovelBluetoothConnection.BluetoothNotAvailableException;

    public abstract ScanFilter.Builder createScanFilter();

    public abstract int getFirmwareBlockCount(RandomAccessFile firmware);

    public abstract LinkedList getFilterList();

    public abstract UUID getNotifyUuid();

    public abstract UUID getServiceUuid();

    public abstract UUID getWriteUuid();

    public abstract void prepareConnection();

    /**
     * FirmwareWriteThread calls this for indexes 0 up to getFirmwareBlockCount minus one, in
     * order. It passes back the array from the previous call, null the first time, and a null
     * return ends the transfer with an error.
     */
    public abstract byte[] readFirmwareBlock(RandomAccessFile firmware, int _block, byte[] previous);

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and because the method is final, no subclass adds fields, so a parcelled
     * profile carries no state.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
    }

    public static final boolean hasMatchingService(ScanResult scanResult) {
        List<ParcelUuid> uuidList;
        if (scanResult == null) {
            return false;
        }
        // The map holds only OtaProfile's service UUID, so this is true only when the
        // advertisement lists that UUID.
        HashMap<UUID, DeviceProfile> deviceProfiles = new HashMap<>();
        OtaProfile ep = new OtaProfile();
        deviceProfiles.put(ep.getServiceUuid(), ep);
        
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null || (uuidList = scanRecord.getServiceUuids()) == null) {
            return false;
        }
        for (ParcelUuid uuidPu : uuidList) {
        	if (deviceProfiles.get(uuidPu.getUuid()) != null) {
                return true;
            }
        }
        return false;
    }

    public static final String getDeviceIdFromScan(ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        try {
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord == null) {
                return null;
            }
            // Needs at least five bytes of manufacturer data under ID 767, though only bytes 0 to
            // 3 form the id, which is upper-cased. Any exception yields null.
            byte[] deviceID2 = scanRecord.getManufacturerSpecificData(767);
            if (deviceID2 != null && deviceID2.length >= 5) {
                return CalendarUtils.bytesToHex(new byte[]{deviceID2[0], deviceID2[1], deviceID2[2], deviceID2[3]}).toUpperCase();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final Integer getVersionFromScan(ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        try {
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord == null) {
                return null;
            }
            byte[] versionAndFlags = scanRecord.getManufacturerSpecificData(767);
            if (versionAndFlags != null && versionAndFlags.length >= 5) {
                // Byte 4 is the version; Java bytes are signed, so a raw 0x85 comes back as -123.
                int iTemp = versionAndFlags[4];
                return iTemp;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
