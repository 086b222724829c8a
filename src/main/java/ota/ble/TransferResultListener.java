/*
 * Turns a command's write result into a call on its step listener: a successful write passes 1 to
 * advanceOtaStep and a failed one passes 2. OtaBluetoothConnection calls at most one of them for
 * each write.
 */
package ota.ble;

import app.callbacks.CallbackListener;
import app.firmware.ConnectionListener;

public final class TransferResultListener implements ConnectionListener {
    public final OtaProfile.OtaCommand command;

    public TransferResultListener(OtaProfile.OtaCommand command) {
        this.command = command;
    }

    @Override
    public final void onConnected() {
        ((CallbackListener) command.listener).advanceOtaStep(1);
    }

    @Override
    public final void onDisconnected() {
        ((CallbackListener) command.listener).advanceOtaStep(2);
    }
}
