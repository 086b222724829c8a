/*
 * Sends a firmware file to a device over BLE one block at a time, waiting for each write to be
 * acknowledged before sending the next. Another thread must set lastStatus and release
 * ackSemaphore when a write result arrives; status 0 lets the loop go on, and any other value
 * stops it. Every exit path sets finished, and the listener gets onComplete or onFailure.
 */
package app.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sylemex.sentiolibrary.ota.OTAUpdateException;
import ota.ble.OtaBluetoothConnection;

import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class FirmwareWriteThread extends Thread {
    public BleConnection connection = null;
    public boolean finished = false;
    public RandomAccessFile file = null;
    public OtaProgressListener listener = null;
    public int lastStatus = -1;
    /**
     * Starts with no permits, so each wait blocks until a release or the 20-second timeout.
     */
    public final Semaphore ackSemaphore = new Semaphore(0);

    public FirmwareWriteThread(OtaBluetoothConnection connection, RandomAccessFile file, OtaProgressListener listener) {
        this.connection = connection;
        this.file = file;
        this.listener = listener;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            DeviceProfile profile = this.connection.profile;
            BluetoothGatt gatt = this.connection.gatt;
            // Blocks go to the data characteristic, whose write acknowledgements OtaBluetoothConnection hands back.
            BluetoothGattCharacteristic characteristic = this.connection.getNotifyCharacteristic();
            int blockCount = profile.getFirmwareBlockCount(this.file);
            byte[] block = null;
            for (int i = 0; i < blockCount; i++) {
                block = profile.readFirmwareBlock(this.file, i, block);
                if (block == null) {
                    throw new OTAUpdateException(2, null);
                }
                // Write type 2 is Android's write with response and 1 is without;
                // writeWithResponse is always true in BleConnection.
                characteristic.setWriteType(this.connection.writeWithResponse ? 2 : 1);
                characteristic.setValue(block);
                this.lastStatus = -1;
                // A false return means the write was not started, and the transfer stops with
                // status -1.
                if (!gatt.writeCharacteristic(characteristic)) {
                    throw new OTAUpdateException(-1);
                }
                // wait for the write acknowledgement
                try {
                    // lastStatus is reset before each write, so a timeout after 20 seconds leaves
                    // it at -1 and ends the transfer.
                    this.ackSemaphore.tryAcquire(20L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new OTAUpdateException(3, null);
                }
                if (this.lastStatus != 0) {
                    throw new OTAUpdateException(this.lastStatus);
                }
                if (this.listener != null) {
                    // Progress after block i is i*100/blockCount, so for four blocks the values
                    // are 0, 25, 50 and 75; the end is signalled by onComplete.
                    this.listener.onProgress(i * 100 / blockCount);
                }
            }
            this.finished = true;
            this.listener.onComplete();
        } catch (OTAUpdateException e) {
            this.finished = true;
            if (this.listener != null) {
                this.listener.onFailure();
            }
        } catch (Exception e) {
            // Any other exception, such as one from a null characteristic or gatt, also ends in
            // onFailure.
            this.finished = true;
            if (this.listener != null) {
                this.listener.onFailure();
            }
        }
    }
}
