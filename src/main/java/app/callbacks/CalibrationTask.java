package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

import util.ActionType;

/**
 * Calibration rows of the settings screen's test section, run over Bluetooth off the main thread.
 * Kind 0 ("reset calibration") sends calibration order 1; any other kind ("calibration check")
 * sends order 3, whose answer must be state 2 (calibrated); Plug30Device's setup sends the same two
 * orders in that sequence. The outcome
 * goes to the screen through DeviceSettingsTask2: 0 success, 1 error (both close the loading
 * dialog the caller opened).
 */
public final class CalibrationTask implements Runnable {
    public final DevicePresenter presenter;
    public final int kind;

    public CalibrationTask(DevicePresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ConnectionTarget screen = this.presenter.activity;
        Context context = (Context) screen;
        boolean calibrated;
        try {
            GPIOrderManager manager = GPIOrderManager.getInstance(context);
            if (this.kind == 0) {
                // The answer to the reset is not checked; returning without an exception counts as
                // success.
                manager.calibrate(this.presenter.device, 1);
                calibrated = true;
            } else {
                // Order 3 answers with the calibration state; only state 2 gives success, any
                // other gives error.
                calibrated = ActionType.isEqual(2, manager.calibrate(this.presenter.device, 3));
            }
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            // Either exception ends as error 1, which also closes the loading dialog.
            calibrated = false;
        }
        // Posted to the main looper because the screen and its dialog are updated there; 0 is
        // success, 1 is error.
        new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(screen, calibrated ? 0 : 1));
    }
}
