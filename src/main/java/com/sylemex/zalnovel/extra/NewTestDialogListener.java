/*
 * Handles the confirm click of the new-test dialog. It reads the autoconnect choice, the order
 * picked in the spinner and the delay field, then builds a BleOrderSession for that order and
 * starts a BleTestTask on the activity carried by the ButtonClickHandler. Any input that cannot be
 * read shows a toast and returns before a session or task is created. After the task is added to
 * the activity's test list and started, a BroadcastUpdateTask is posted to that activity's worker
 * handler.
 */
package com.sylemex.zalnovel.extra;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.callbacks.ButtonClickHandler;
import app.devices.BroadcastUpdateTask;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public final class NewTestDialogListener implements DialogInterface.OnClickListener {
    public final ZalnovelBluetoothTestActivity activity;

    public final View dialogView;
    public final ZalnovelBluetoothTestActivity.TestCallback testParams;

    public NewTestDialogListener(ZalnovelBluetoothTestActivity bluetoothTestActivity, View inflatedView, ButtonClickHandler testParams) {
        activity = bluetoothTestActivity;

        dialogView = inflatedView;
        this.testParams = testParams;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int autoconnect;

        // Autoconnect is read first, so a group with neither button checked aborts for both
        // orders, even though only the 0x1A branch uses the value.
        switch (((SegmentedGroup) dialogView.findViewById(R.id.segmentedGroup)).getCheckedRadioButtonId()) {
            case R.id.btnAutoconnectDisabled:
                autoconnect = 0;
                break;
            case R.id.btnAutoconnectEnabled:
                autoconnect = 1;
                break;
            default:
                Toast.makeText(activity, "Error checking autoconnect segmented group", Toast.LENGTH_SHORT).show();
                return;
        }

        BleOrderSession session;
        String testName = (String) ((Spinner) dialogView.findViewById(R.id.spinnerBleOrder)).getSelectedItem();

        // The order is chosen by a substring of the spinner label; 0x1A and 0x0B are the
        // hexadecimal forms of the action codes 26 and 11 set below.
        if (testName.contains("0x1A")) {
            int disableActionsTime;

            try {
                disableActionsTime = Integer.parseInt(((EditText) dialogView.findViewById(R.id.etDisableActionsTime)).getText().toString());
            } catch (Exception e) {
                Toast.makeText(activity, "Error parsing disable actions time", Toast.LENGTH_SHORT).show();
                return;
            }

            session = new BleOrderSession(activity);
            session.orderType = 2;
            session.action = 26;
            // Packs the time into a big-endian int: for 5 s, 5 << 8 = 0x500, and ORing in
            // 0x2000000 and 0x19 gives 0x02000519, which becomes the bytes 02 00 05 19.
            session.data = ByteBuffer.allocate(4).putInt(disableActionsTime << 8 | 0x2000000 | 0x10 | 9).array();

            // Only this order carries the autoconnect choice; when autoconnect is disabled the
            // session keeps its default state.
            if (autoconnect != 0)
                session.state = 4;

            // For example, a 5 second time appends " (5s)" to the label shown for the test.
            testName += " (" + disableActionsTime + "s)";
        } else if (testName.contains("0x0B")) {
            session = new BleOrderSession(activity);
            session.orderType = 2;
            session.action = 11;
            session.data = new byte[] {0, 0, 0, 0};
        } else {
            Toast.makeText(activity, "Unknown order", Toast.LENGTH_SHORT).show();
            return;
        }

        session.bluetoothService = activity.getmBluetoothLeService();

        EditText etDelayBetweenTests = dialogView.findViewById(R.id.etDelayBetweenTests);
        long delayBetweenTests;

        try {
            // Seconds from the field become milliseconds, so 3 gives 3000; text that is not a
            // whole number aborts the click.
            delayBetweenTests = TimeUnit.SECONDS.toMillis(Long.parseLong(etDelayBetweenTests.getText().toString()));
        } catch (Exception e) {
            Toast.makeText(activity, "Error parsing delay between tests", Toast.LENGTH_SHORT).show();
            return;
        }

        ButtonClickHandler params = (ButtonClickHandler) testParams;

        // This local hides the field: the task goes to the activity stored as the handler's owner,
        // and the handler's data is the target device.
        ZalnovelBluetoothTestActivity activity = (ZalnovelBluetoothTestActivity) params.owner;
        Device device = (Device) params.data;

        int newTestId;

        synchronized (ZalnovelBluetoothTestActivity.nextTestId) {
            // Each new test takes the current value of the shared counter as its id, and the
            // counter is then advanced.
            newTestId = ZalnovelBluetoothTestActivity.nextTestId++;
        }

        ZalnovelBluetoothTestActivity.BleTestTask task = activity.new BleTestTask(newTestId, device, session, testName, delayBetweenTests);
        activity.tests.add(task);
        task.start();

        activity.workerHandler.post(new BroadcastUpdateTask(activity));
    }
}
