/*
 * Runs a repeated GPIO write script against one chosen device on a background HandlerThread. The
 * user picks the device through LocationDeviceListActivity with request code 4, and executeScript
 * toggles between starting and stopping a run. Each call of scriptRunnable does one pass: it sends
 * a GPIO write order through the shared BluetoothManager, reports the action to DeviceManager,
 * updates the counters and reschedules itself after the chosen period. This repeats until
 * repetitions is reached or scriptRunning is cleared. Button and progress text changes made during
 * a pass are posted to the main looper, because passes run on the script thread.
 */
package com.sylemex.zalnovel.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ClickHandler2;
import app.callbacks.DeviceClickListener;
import app.callbacks.RadioGroupListener2;
import app.data.CursorUser;
import app.data.User;
import app.devices.MultiActionClickListener;
import app.devices.ScriptRadioListener;
import app.listeners.ActivityClickListener;
import app.utilities.AppUtils;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class ZalnovelDeviceScriptActivity extends ZalnovelActivity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Passes done in the current run; compared with repetitions to end the loop, and used to pick
     * the alternating GPIO value.
     */
    public int iterationCount;

    public int repetitions = 1;
    public Device selectedDevice;
    public long frequency = 1;
    /**
     * The delay between passes is frequency in frequencyUnit, which is 1 second by default, so
     * 1000 ms.
     */
    public TimeUnit frequencyUnit = TimeUnit.SECONDS;
    public CursorUser userKey;

    public TextView progressText;

    public Handler scriptHandler;

    public boolean scriptRunning = false;
    public int errorCount = 0;
    public int successCount = 0;
    /**
     * The value 2 selects the alternating GPIO value; any other type is sent as the GPIO value
     * itself.
     */
    public int scriptType = 2;

    /**
     * Started only on the first run, because a HandlerThread can be started only once; it is quit
     * in onDestroy.
     */
    public final HandlerThread scriptThread = new HandlerThread("ScriptThread");

    public void executeScript(View v) {
        // Stops when a run is already going, and also when no device is chosen, so a click without
        // a device only resets the button.
        if (scriptRunning || selectedDevice == null) {
            if (scriptHandler != null) {
                // Drops the pending delayed pass; a pass that is already executing ends at its
                // next scriptRunning check.
                scriptHandler.removeCallbacks(scriptRunnable);
            }
            Button btnExecute = findViewById(R.id.btnExecute);
            btnExecute.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_custom));
            btnExecute.setText("EJECUTAR");
            scriptRunning = false;
        } else {
            successCount = 0;
            errorCount = 0;
            scriptRunning = true;
            iterationCount = 0;
            Button btnExecute = findViewById(R.id.btnExecute);
            btnExecute.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_custom_error));
            btnExecute.setText("DETENER");

            if (!scriptThread.isAlive())
                scriptThread.start();

            if (scriptHandler == null)
                scriptHandler = new Handler(scriptThread.getLooper());
            // The first pass runs on the script thread after clearing any delayed pass left by an
            // earlier run, so an old pass does not start a second loop next to this one.
            scriptHandler.post(() -> {
                scriptHandler.removeCallbacks(scriptRunnable);
                scriptRunnable.run();
            });
        }
    }

    public final Runnable scriptRunnable = new Runnable() {
        @Override
        public final void run() {
            // Ends the run at the repetition limit: with repetitions 3, passes run for counts 0, 1
            // and 2, and the fourth call stops.
            if (!scriptRunning || iterationCount >= repetitions) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Button btnExecute = findViewById(R.id.btnExecute);
                    btnExecute.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_custom));
                    btnExecute.setText("EJECUTAR");
                    scriptRunning = false;
                });
                return;
            }

            try {
                // Script type 2 alternates the GPIO value on every iteration
                int gpioAction = scriptType;

                if (scriptType == 2) {
                    // Even counts send 1 and odd counts send 0, so passes 0, 1 and 2 send 1, 0 and
                    // 1.
                    gpioAction = iterationCount % 2 == 0 ? 1 : 0;
                }

                BleCommandSession session = new BleCommandSession(getApplicationContext());
                session.command = BleCommandSession.Command.GPIORDER;
                session.action = BleCommandSession.Action.WRITE;
                // Big-endian four-byte value, so 1 becomes 00 00 00 01.
                session.data = ByteBuffer.allocate(4).putInt(gpioAction).array();

                Context applicationContext = getApplicationContext();
                // Checks and creates the shared BluetoothManager under the class lock before
                // reading the instance below.
                synchronized (BluetoothManager.lock) {
                    if (BluetoothManager.instance == null) {
                        BluetoothManager.instance = new BluetoothManager(applicationContext);
                    }
                }
                BluetoothManager bluetoothManager = BluetoothManager.instance;

                try {
                    bluetoothManager.sendOrder(session, selectedDevice);
                    // The order is finished after a send, and also when the key check throws,
                    // before the run is stopped.
                    bluetoothManager.finishOrder(session);

                    DeviceManager.getInstance(getApplicationContext(), userKey).performAction(selectedDevice.uid, gpioAction, null, null);
                } catch (BluetoothManager.InvalidBluetoothKeyException validationException) {
                    bluetoothManager.finishOrder(session);

                    new Handler(Looper.getMainLooper()).post(() -> {
                        Button btnExecute = findViewById(R.id.btnExecute);
                        btnExecute.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_custom));
                        btnExecute.setText("EJECUTAR");
                        scriptRunning = false;
                    });
                    return;
                }
            } catch (Exception e) {
                // Other failures count as errors but the run goes on; the counters below still
                // advance, so successCount rises on every pass that was not stopped.
                errorCount++;
            }

            iterationCount++;
            successCount++;

            new Handler(Looper.getMainLooper()).post(() -> progressText.setText(getString(R.string.script_progress, successCount, repetitions, errorCount)));

            // Reposting itself is what makes the loop; neither stop path reposts.
            scriptHandler.postDelayed(this, frequencyUnit.toMillis(frequency));
        }
    };



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result for request code 4 from selectDevice, with RESULT_OK, sets the device
        // and its label.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            selectedDevice = data.getParcelableExtra("selected_device");
            TextView tvDevice = findViewById(R.id.tvDevice);
            tvDevice.setText(selectedDevice.desc);
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_script);

        userKey = User.loadCurrentUser(getApplicationContext());

        progressText = findViewById(R.id.tvScriptProgress);
        // Fills the progress text with the starting counts: 0 successes, 1 repetition and 0
        // errors.
        progressText.setText(getString(R.string.script_progress, successCount, repetitions, errorCount));

        TextView tvRepetitions = findViewById(R.id.tvRepetitions);
        tvRepetitions.setText(Integer.toString(repetitions));

        findViewById(R.id.btnIncreaseRepetitions).setOnClickListener(new MultiActionClickListener(1, this, tvRepetitions));

        findViewById(R.id.btnDecreaseRepetitions).setOnClickListener(new ActivityClickListener(3, this, tvRepetitions));



        SegmentedGroup segmentedGroupTest = findViewById(R.id.segTimeUnit);
        segmentedGroupTest.setOnCheckedChangeListener(new RadioGroupListener2(2, this));

        TextView tvFrequency = findViewById(R.id.tvFrequency);
        tvFrequency.setText(AppUtils.formatDouble(AppUtils.roundToDecimals(frequency, 2)));

        findViewById(R.id.btnIncreaseFrequency).setOnClickListener(new ClickHandler2(3, this, tvFrequency));

        findViewById(R.id.btnDecreaseFrequency).setOnClickListener(new DeviceClickListener(5, this, tvFrequency));

        SegmentedGroup segmentedScriptType = findViewById(R.id.segScriptType);
        segmentedScriptType.setOnCheckedChangeListener(new ScriptRadioListener(this, 0));
    }

    public void selectDevice(View v) {
        startActivityForResult(new Intent(getApplicationContext(), LocationDeviceListActivity.class), 4);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so a pass running now stops at its next check; then queued
        // passes are dropped and the looper is quit.
        scriptRunning = false;
        if (scriptHandler != null) {
            scriptHandler.removeCallbacksAndMessages(null);
        }
        scriptThread.quit();
        super.onDestroy();
    }
}
