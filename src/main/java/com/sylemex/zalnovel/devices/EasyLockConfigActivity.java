/*
 * Edits a GowayLock's options through a LockPresenter built in onCreate. Four switches start from
 * the lock's Boolean fields, with null counting as off, and each hands its changes to its own
 * listener class. A seek bar shows the motor power and writes it only when the user releases the
 * bar. The write runs on a background LockPowerTask thread, which posts showUpdated or
 * showSaveFailed back to the main thread, and both close the loading dialog.
 */
package com.sylemex.zalnovel.devices;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.callbacks.CheckedChangeListener2;
import app.callbacks.CompoundCheckListener;
import app.callbacks.ConfigCheckedChangeListener;
import app.callbacks.EasyLockConfigRef;
import app.callbacks.LockPresenter;
import app.callbacks.ToggleCheckListener2;
import device.ui.ConnectingDialogFragment;

public class EasyLockConfigActivity extends ZalnovelActivity implements EasyLockConfigRef {
    /**
     * LockPowerTask reaches this activity through the presenter's view and may replace the
     * presenter's lock with the server's copy.
     */
    public LockPresenter lockController;
    /**
     * Created on each seek-bar release. showUpdated and showSaveFailed dismiss it without a null
     * check, and LockPowerTask only runs after it has been created.
     */
    public ConnectingDialogFragment loadingDialog;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gowaylock_config);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.configuration));
        }

        lockController = new LockPresenter(EasyLockConfigActivity.this);

        SwitchCompat swIR = this.findViewById(R.id.swIR);
        // isIrEnabled is a Boolean that may be null; null leaves the switch off. The same pattern
        // holds for the other switches.
        swIR.setChecked(lockController.lock.isIrEnabled != null && lockController.lock.isIrEnabled);
        swIR.setOnCheckedChangeListener(new ConfigCheckedChangeListener(2, this));

        SwitchCompat swBuzzer = this.findViewById(R.id.swBuzzer);
        swBuzzer.setChecked(lockController.lock.buzzer != null && lockController.lock.buzzer);
        swBuzzer.setOnCheckedChangeListener(new ToggleCheckListener2(0, this));

        SwitchCompat swAlarm = this.findViewById(R.id.swAlarm);
        swAlarm.setChecked(lockController.lock.alarm != null && lockController.lock.alarm);
        swAlarm.setOnCheckedChangeListener(new CompoundCheckListener(0, this));

        SwitchCompat swOpenSpeedBrake = this.findViewById(R.id.swOpenSpeedBrake);
        swOpenSpeedBrake.setChecked(lockController.lock.openSpeedBrake != null && lockController.lock.openSpeedBrake);
        swOpenSpeedBrake.setOnCheckedChangeListener(new CheckedChangeListener2(this, 0));

        TextView textView = this.findViewById(R.id.tvPower);
        SeekBar seekBar = this.findViewById(R.id.seekBarPower);
        // When no power is stored, both the label and the bar start at 64 (0x40).
        textView.setText(String.valueOf(lockController.lock.lockPower != null ? lockController.lock.lockPower : 0x40));
        seekBar.setProgress(lockController.lock.lockPower != null ? lockController.lock.lockPower : 0x40);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar while dragging. Nothing is sent to the lock until the
                // bar is released.
                textView.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each release opens a new dialog and thread. For example, releasing at 80 starts
                // LockPowerTask(80).
                loadingDialog = new ConnectingDialogFragment();
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new LockPowerTask(seekBar.getProgress(), lockController)).start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Up, closes the screen.
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    public void showUpdated() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(this, R.string.updated, Toast.LENGTH_SHORT).show();
    }

    public void showSaveFailed() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the lock motor power picked on the seek bar: the power is sent to the lock over BLE
     * (GPI state 6, as the device settings screen's lock-power row does), then stored on the server
     * through a partial GowayLock that carries only uid and lockPower, and cached. showUpdated or
     * showSaveFailed is posted to the main thread; both close the loading dialog.
     */
    public static final class LockPowerTask implements Runnable {
        public final int power;
        public final LockPresenter presenter;

        public LockPowerTask(int power, LockPresenter presenter) {
            this.power = power;
            this.presenter = presenter;
        }

        @Override
        public void run() {
            // The cast assumes the presenter's view is this activity. Both result methods are
            // called on it.
            EasyLockConfigActivity activity = (EasyLockConfigActivity) presenter.view;
            // Results are posted through a main-looper Handler because the dialogs and toasts must
            // be touched on the UI thread.
            Handler main = new Handler(Looper.getMainLooper());
            try {
                // Writes to the lock over BLE first. If that throws, the jump to the catch skips
                // the server update and cache entirely.
                GPIOrderManager.getInstance(activity).readLock(presenter.lock, 6, power);
                GowayLock update = new GowayLock();
                update.uid = presenter.lock.uid;
                update.lockPower = power;
                Device updated = DeviceManager.getInstance(activity).updateDevice(update);
                // Caches the server's returned device, not the partial update object.
                DatabaseManager.getInstance(activity).saveDevice(updated);
                // If the server returns a different type, only the power on the existing lock is
                // patched.
                if (updated instanceof GowayLock) {
                    presenter.lock = (GowayLock) updated;
                } else {
                    presenter.lock.lockPower = power;
                }
                main.post(activity::showUpdated);
            } catch (Exception e) {
                e.printStackTrace();
                main.post(activity::showSaveFailed);
            }
        }
    }
}
