/*
 * Runs repeated BLE order tests against chosen devices and counts their outcomes. Picking a device
 * opens LocationDeviceListActivity, and its result opens a parameter dialog whose listener gets a
 * ButtonClickHandler built from that device. Each BleTestTask owns a worker thread that sends its
 * order, blocks on a semaphore until its ResultReceiver lets it continue, and then repeats. The
 * receiver updates the shared counters under the task's lock and posts a BroadcastUpdateTask to a
 * background HandlerThread. The activity's own resultReceiver is registered only between onResume
 * and onPause; it redraws the list and removes tests on request.
 */
package com.sylemex.zalnovel.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;


import app.callbacks.ButtonClickHandler;
import app.devices.BroadcastUpdateTask;
import app.devices.UpdateDeviceListTask;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ZalnovelBluetoothTestActivity extends ZalnovelActivity
{
    public interface TestCallback {
    }

    public ListView listView = null;

    public static Integer nextTestId = 0;

    public final class BleTestTask
    {
        public Device device = null;
        public BleOrderSession order = null;
        public String label = null;
        public long intervalMillis = 0;
        /**
         * stopped ends the worker loop at its next check. While running is true, the worker pauses
         * after each round until ackPending is set.
         */
        public boolean running = false;
        public boolean stopped = true;
        public final ResultReceiver receiver;
        public final int index;

        /**
         * Set from outside the worker to let a paused round continue; the worker clears it when it
         * consumes it.
         */
        public boolean ackPending = false;
        /**
         * Starts with zero permits, so the worker's acquire blocks until a permit is released. The
         * receiver, a SemaphoreReleaser or the activity's removal handler can release one.
         */
        public final java.util.concurrent.Semaphore responseSignal = new java.util.concurrent.Semaphore(0);

        /**
         * Guards startTime and the counters, which the worker thread and the receiver touch from
         * different threads.
         */
        public final Object lock = new Object();

        public long finishedCount = 0;
        public long successCount = 0;
        public long failureCount = 0;
        public long startTime = 0;
        /**
         * Nanoseconds from elapsedRealtimeNanos. For example, a start of 2_000_000_000 and a
         * finish of 2_350_000_000 give 350_000_000, which is 350 ms.
         */
        public long lastDuration = 0;
        public boolean lastSucceeded = true;

        /**
         * Each round records the start time and fills the order with three fresh random bytes. It
         * gives the order a new session id, which serves as the broadcast action, and registers
         * the receiver for it. Then it sends, waits for a permit, sleeps intervalMillis and may
         * pause.
         */
        public final Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                while(true)
                {
                    if(stopped) return;

                    synchronized(lock)
                    {
                        startTime = SystemClock.elapsedRealtimeNanos();
                    }

                    order.random1 = new byte[3];
                    Random random = new Random();
                    random.nextBytes(order.random1);

                    order.intentAction = BleOrderSession.nextSessionId();

                    // Registered before sending so that an early reply is not missed. Since the id
                    // changes, each round listens on a different action.
                    getManagerForSend(ZalnovelBluetoothTestActivity.this).registerReceiver(receiver, new IntentFilter(order.intentAction));

                    // Send the order
                    device.sendBleOrder(order);

                    // Wait for the completion signal
                    try
                    {
                        // An interrupt is swallowed, so the round then carries on as if it had
                        // been answered.
                        responseSignal.acquire();
                    }
                    catch(Exception e)
                    {}

                    // Zero or a negative value means no delay between rounds.
                    if(intervalMillis > 0)
                    {
                        try
                        {
                            Thread.sleep(intervalMillis);
                        }
                        catch(Exception e)
                        {}
                    }

                    // Wait for continuance
                    while(true)
                    {
                        // With running false this breaks at once, so rounds follow each other
                        // without pausing.
                        if(stopped || !running) break;

                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        if(ackPending)
                        {
                            ackPending = false;
                            break;
                        }
                    }
                }
            }
        });

        /**
         * The receiver is created here because it needs this task. index is what removal
         * broadcasts match against.
         */
        public BleTestTask(int index, Device device, BleOrderSession order, String label, long intervalMillis)
        {
            receiver = new ResultReceiver(this);
            this.index = index;

            this.device = device;
            this.order = order;
            this.label = label;
            this.intervalMillis = intervalMillis;
        }

        // Starts the worker thread unless it is already running.
        public final void start()
        {
            // Locking on the thread object stops two concurrent calls from both passing the
            // stopped check.
            synchronized(workerThread)
            {
                if(!stopped) return;

                stopped = false;
                // Resetting running and ackPending lets the first round run without a pause.
                running = false;
                ackPending = false;
                workerThread.start();
            }
        }

        public final class ResultReceiver extends BroadcastReceiver
        {
            private final BleTestTask task;
            public ResultReceiver(BleTestTask task)
            {
                super();
                this.task = task;
            }

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getStringExtra("action");
                // A missing status reads as 999 and counts as a failure; only 30 counts as a
                // success.
                int status = intent.getIntExtra("status", 999);

                int state = task.order.state;

                // For order states other than 4 and 8, only the finished action matters: it
                // unregisters, counts and releases the worker at once. In states 4 and 8, a
                // finished report is counted but the worker keeps waiting. Only the
                // manual-disconnect branch, which is reachable only in those states, unregisters
                // and releases it.
                if(state != 4 && state != 8)
                {
                    if(!"com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) return;

                    // Every getManagerFor method returns the same lbm, so this unregisters from
                    // the manager the worker registered with.
                    getManagerForRegister(ZalnovelBluetoothTestActivity.this).unregisterReceiver(this);
                    synchronized(task.lock)
                    {
                        task.finishedCount++;
                        // Read under the same lock that the worker uses to write startTime.
                        task.lastDuration = (SystemClock.elapsedRealtimeNanos() - task.startTime);
                        if(status == 30)
                        {
                            task.successCount++;
                            task.lastSucceeded = true;
                        }
                        else
                        {
                            task.failureCount++;
                            task.lastSucceeded = false;
                        }
                    }

                    // workerHandler belongs to the activity's HandlerThread, not to this task's
                    // workerThread.
                    workerHandler.post(new BroadcastUpdateTask(ZalnovelBluetoothTestActivity.this));
                    task.responseSignal.release();
                }
                else if("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action))
                {
                    // In states 4 and 8, statuses 900, 901 and 902 are neither counted nor acted
                    // on.
                    if(status == 900 || status == 901 || status == 902) return;

                    synchronized(task.lock)
                    {
                        task.finishedCount++;
                        task.lastDuration = (SystemClock.elapsedRealtimeNanos() - task.startTime);
                        if(status == 30)
                        {
                            task.successCount++;
                            task.lastSucceeded = true;
                        }
                        else
                        {
                            task.failureCount++;
                            task.lastSucceeded = false;
                        }
                    }

                    workerHandler.post(new BroadcastUpdateTask(ZalnovelBluetoothTestActivity.this));
                }
                else if("BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED".equals(action))
                {
                    getManagerForReceiver(ZalnovelBluetoothTestActivity.this).unregisterReceiver(this);
                    // The release is deferred 200 ms on workerHandler, so the next round starts no
                    // sooner than that after the disconnect.
                    workerHandler.postDelayed(new SemaphoreReleaser(this), 200);
                }
            }


            public final class SemaphoreReleaser implements Runnable
            {
                private final ResultReceiver receiver;
                public SemaphoreReleaser(ResultReceiver receiver)
                {
                    this.receiver = receiver;
                }
                @Override
                public void run()
                {
                    receiver.task.responseSignal.release();
                }
            }
        }


    }

    /**
     * Tests shown in the list; resultReceiver removes entries by their index.
     */
    public final ArrayList<BleTestTask> tests = new ArrayList<>();

    /**
     * This is separate from each BleTestTask's workerThread. Its handler runs the posted
     * BroadcastUpdateTasks so they stay off the main thread.
     */
    public HandlerThread workerThread = null;
    public Handler workerHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_bluetooth_test);
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Bluetooth test");
        }

        this.workerThread = new HandlerThread("BT_TEST_BROADCAST_HANDLER");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());

        listView = (ListView) findViewById(R.id.listView);

        // Draws the list once at start; later redraws come through DEVICE_TEST_UPDATE_UI.
        runOnUiThread(new UpdateDeviceListTask(ZalnovelBluetoothTestActivity.this));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A worker ends only when it next checks stopped. One blocked in acquire stays blocked
        // until a permit is released.
        for(BleTestTask t: this.tests) {
            if(t.stopped) continue;
            t.stopped = true;
        }

        // quit() drops any BroadcastUpdateTasks still queued on the looper.
        this.workerThread.quit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, not just Up, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void selectDevice(View view)
    {
        Intent intent = new Intent(getApplicationContext(), LocationDeviceListActivity.class);

        // Send what kind of device-list we want.
        Device.DeviceType[] types = new Device.DeviceType[] {
            Device.DeviceType.ACCESS_DOOR,
            Device.DeviceType.PLUG,
            Device.DeviceType.SWITCHER,
            Device.DeviceType.PLUG_30,
        };

        intent.putExtra("device_types", types);

        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // If the user canceled we return back.
        if(resultCode != RESULT_OK) return;

        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            // The picked device arrives as a Parcelable extra. It is bound to the click handler
            // that is passed, with the dialog view, to the Start test listener.
            Device device = data.getParcelableExtra("selected_device");

            ButtonClickHandler clickHandler = new ButtonClickHandler(this, device);

            LayoutInflater inflater = (LayoutInflater) ZalnovelBluetoothTestActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_bluetooth_test_ble_order, null);

            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(ZalnovelBluetoothTestActivity.this);

            alertBuilder.setMessage("Select Test params:");

            alertBuilder.setView(view);

            alertBuilder.setPositiveButton("Start test", new NewTestDialogListener(this, view, clickHandler));

            alertBuilder.setNegativeButton(R.string.global_cancel, AppUtils.looperExecutor);

            alertBuilder.show();
        }
    }

    public final BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch(intent.getAction())
            {
            case "DEVICE_TEST_UPDATE_UI":
                runOnUiThread(new UpdateDeviceListTask(ZalnovelBluetoothTestActivity.this));
                break;

            case "DEVICE_TEST_REMOVED_BROADCAST":

                // A missing test_id reads as -1.
                int index = intent.getIntExtra("test_id", -1);

                for(BleTestTask t: ZalnovelBluetoothTestActivity.this.tests)
                {
                    if(t.index != index) continue;

                    // Uses the same lbm that the worker registered this receiver with.
                    ZalnovelBluetoothTestActivity.getManagerForCancel(ZalnovelBluetoothTestActivity.this).unregisterReceiver(t.receiver);
                    // The stopped test's thread may wait for an answer this receiver no longer gets: wake it so it ends.
                    t.responseSignal.release();

                    // Breaking right after remove matters, because continuing the for-each over
                    // the changed list would throw ConcurrentModificationException.
                    ZalnovelBluetoothTestActivity.this.tests.remove(t);
                    break;
                }

                runOnUiThread(new UpdateDeviceListTask(ZalnovelBluetoothTestActivity.this));
                break;
            }
        }
    };

    /**
     * All six getters return the activity's lbm; the name only labels the call site.
     */
    public static LocalBroadcastManager getManagerForRegister(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }
    public static LocalBroadcastManager getManagerForSend(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }
    public static LocalBroadcastManager getManagerForReceiver(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }
    public static LocalBroadcastManager getManagerForUnregister(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }
    public static LocalBroadcastManager getManagerForCancel(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }
    public static LocalBroadcastManager getManagerForPause(ZalnovelBluetoothTestActivity activity) { return activity.lbm; }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paired with onResume: while the activity is paused, update and removal broadcasts are
        // not received.
        this.lbm.unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        IntentFilter recieverFilter = new IntentFilter();

        recieverFilter.addAction("DEVICE_TEST_REMOVED_BROADCAST");
        recieverFilter.addAction("DEVICE_TEST_UPDATE_UI");

        this.lbm.registerReceiver(resultReceiver, recieverFilter);
    }
}
