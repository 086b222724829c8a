/*
 * Describes the OTA device: fixed service, write and notify UUIDs, a scan filter on that service,
 * and the list of steps run for an update. For each of the two firmware images, getFilterList
 * queues a start command, the file transfer, an end command and a disconnect, which makes eight
 * steps in total. OtaCommand sends its byte once the connection reaches MTU_SET. The block helpers
 * split an image into 508-byte blocks, with the last block padded with 0xff up to a multiple of 4.
 */
package ota.ble;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import java.io.RandomAccessFile;
import java.util.LinkedList;

import app.callbacks.CallbackListener;
import app.firmware.ConnectionStep;
import app.firmware.DeviceProfile;

public final class OtaProfile extends DeviceProfile {
    /**
     * SendFileCommand looks these names up in the cache ota folder, and getFilterList sends them
     * in this order.
     */
    public static final String[] fileNames = new String[]{
        "OTA_Apploader_signed_encrypted.gbl",
        "OTA_Application_signed_encrypted.gbl"
    };

    /**
     * One-byte command step. Its outcome reaches the listener through advanceOtaStep: 1 after a
     * successful write, and 2 on failure or when the link ends.
     */
    public static class OtaCommand extends ConnectionStep {
        public Byte commandCode = null;

        public OtaCommand(String name, byte command) {
            super(name);
            this.commandCode = command;
        }

        /**
         * Returns false when the step cannot run at all. If the link is already at MTU_SET, the
         * command goes out now and its send result is returned. Otherwise it reports status
         * (unless the state is an error) and returns true, then waits for onConnectionState.
         */
        @Override
        public final boolean execute(Context context) {
            if(connection == null) {
                return false;
            }

            if(!(connection instanceof OtaBluetoothConnection)) {
                return false;
            }

            if(listener == null) {
                return false;
            }

            var state = connection.getState();

            if(state == ZalnovelBluetoothConnection.ConnectionState.MTU_SET) {
                return sendCommand();
            } else {
                if(!state.isError) {
                    connection.reportStatus("OTA", false, 0, 0, 0, 0);
                }

                return true;
            }
        }

        @Override
        public void onConnectionState(Context context, ZalnovelBluetoothConnection.ConnectionState state) {
            // A failed send is reported at once with 2, because pendingCallback was cleared and no
            // listener will hear about it.
            if(state==ZalnovelBluetoothConnection.ConnectionState.MTU_SET) {
                if (!sendCommand()) {
                    ((CallbackListener)listener).advanceOtaStep(2);
                }
            } else {
                if (state == ZalnovelBluetoothConnection.ConnectionState.END) {
                    ((CallbackListener)listener).advanceOtaStep(2);
                }
            }
        }

        public boolean sendCommand() {
            return ((OtaBluetoothConnection)connection).sendCommandByte(commandCode, new TransferResultListener(this));
        }
    }

    /**
     * Reads nothing from the parcel and builds a new profile through the int constructor.
     */
    public static final Parcelable.Creator<OtaProfile> CREATOR
            = new Parcelable.Creator<OtaProfile>() {
        public OtaProfile createFromParcel(Parcel in) {
            return new OtaProfile(0);
        }

        public OtaProfile[] newArray(int size) {
            return new OtaProfile[size];
        }
    };

    public OtaProfile() {
    }

    public OtaProfile(int unused) {
        super(0);
    }

    @Override
    public java.util.UUID getServiceUuid() {
        return java.util.UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    }

    @Override
    public java.util.UUID getWriteUuid() {
        return java.util.UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    }

    @Override
    public java.util.UUID getNotifyUuid() {
        return java.util.UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");
    }

    @Override
    public OtaBluetoothConnection createConnection(Context context, String address, Handler messageHandler)
            throws ZalnovelBluetoothConnection.DeviceException,
                   ZalnovelBluetoothConnection.ParametersException,
                   ZalnovelBluetoothConnection.BluetoothNotAvailableException {
        return new OtaBluetoothConnection(context, address, this, messageHandler);
    }

    @Override
    public ScanFilter.Builder createScanFilter() {
        return new ScanFilter.Builder().setServiceUuid(new ParcelUuid(getServiceUuid()));
    }

    /**
     * The count is the file size divided by 508, plus one for any remainder. A 1200-byte file
     * gives 2 full blocks with 184 bytes left over, so 3. An empty file gives 0, and a read error
     * gives -1.
     */
    @Override
    public int getFirmwareBlockCount(RandomAccessFile reader) {
        try {
            // Must match the block size in readFirmwareBlock, or block indexes would not line up.
            // The loop below turns 509 into 508.
            var blockSize = 509;

            // block size rounded down to a multiple of 4 bytes

            while((blockSize % 4) != 0) {
                blockSize--;
            }

            var fileSize = (int)reader.length();
            var blocksLen = fileSize / blockSize;

            if((fileSize % blockSize) > 0) {
                // leftover partial block

                blocksLen++;
            }

            return blocksLen;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public LinkedList getFilterList() {
        var list = new LinkedList();

        for(var fileName : fileNames) {
            // prepare to transmit BT OTA data

            list.add(new OtaCommand("START_OTA", (byte)0x00));

            list.add(new SendFileCommand(this, fileName));

            // close BT OTA transfer

            list.add(new OtaCommand("END_OTA", (byte)0x03));

            list.add(new DisconnectCommand());
        }

        return list;
    }

    @Override
    public void prepareConnection() {
    }

    /**
     * Reads block blockIndex from offset 508 times the index, reusing previousBuffer when its
     * length already equals the padded size. For a 1203-byte file, block 2 starts at 1016 and
     * holds 187 bytes, padded to 188 with one 0xff byte. Returns null on a read error.
     */
    @Override
    public byte[] readFirmwareBlock(RandomAccessFile reader, int blockIndex, byte[] previousBuffer) {
        try {
            var blockSize = 509;

            // block size rounded down to a multiple of 4 bytes

            while((blockSize % 4) != 0) {
                blockSize--;
            }

            var fileSize = (int)reader.length();
            var blockStart = blockSize*blockIndex;
            var blockEnd = Math.min(blockStart + blockSize, fileSize);
            var dataSize = (blockEnd - blockStart);

            // pad data up to a multiple of 4 bytes

            var paddedSize = dataSize;

            while((paddedSize % 4) != 0) {
                paddedSize++;
            }

            if((previousBuffer == null) || (previousBuffer.length != paddedSize)) {
                // no previous buffer, or it's size is incorrect, create new one

                previousBuffer = new byte[paddedSize];
            }

            reader.seek(blockStart);
            // Only dataSize bytes are read, so the padding loop below overwrites the tail of a
            // reused buffer rather than leaving stale data there.
            reader.read(previousBuffer, 0, dataSize);

            // fill the padding with 0xff

            var padding = paddedSize - dataSize;

            for(var i=0; i<padding; i++) {
                previousBuffer[dataSize+i] = (byte)0xff;
            }

            return previousBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
