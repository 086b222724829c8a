/*
 * Step that streams one firmware image from the app cache's ota folder to the device. It opens the
 * file and, under the connection's lock, starts a FirmwareWriteThread to send it. The thread's
 * progress listener passes 1 to advanceOtaStep on completion and 2 on failure.
 */
package ota.ble;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

import app.callbacks.CallbackListener;
import app.firmware.ConnectionStep;
import app.firmware.FirmwareWriteThread;
import app.firmware.OtaProgressListener;

public final class SendFileCommand extends ConnectionStep {
    public final OtaProfile profile;
    public final String fileName;

    public SendFileCommand(OtaProfile profile, String fileName) {
        super("SEND_FILE");

        this.profile = profile;
        this.fileName = fileName;
    }

    @Override
    public final boolean execute(Context context) {
        if(connection == null) {
            return false;
        }

        if(!(connection instanceof OtaBluetoothConnection)) {
            return false;
        }

        // This local cast shadows the inherited field, so the connection's lock and otaThread can
        // be reached.
        var connection = (OtaBluetoothConnection)this.connection;

        if(listener == null) {
            return false;
        }

        var dir = new File(context.getCacheDir(), "ota");
        var file = new File(dir, fileName);

        if(!file.exists()) {
            return false;
        }

        try {
            var otaFile = new RandomAccessFile(file, "r");
            var progressListener = new OtaProgressListener() {
                @Override
                public void onComplete() {
                    ((CallbackListener) listener).advanceOtaStep(1);
                }

                @Override
                public void onFailure() {
                    ((CallbackListener) listener).advanceOtaStep(2);
                }
            };

            synchronized (connection.lock) {
                // A new thread starts only if none exists or the last one has finished. Otherwise
                // execute falls through and returns false.
                if (connection.otaThread == null || connection.otaThread.finished) {
                    connection.otaThread = new FirmwareWriteThread(connection, otaFile, progressListener);
                    connection.otaThread.start();

                    return true;
                }
            }
        } catch(Exception e) {
            // Opening the file can throw, and that case also returns false.
            return false;
        }

        return false;
    }
}
