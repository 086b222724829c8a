/*
 * Turns broadcasts of Bluetooth LE scan results into listener callbacks. BeaconDetectedReceiver
 * reads the result list from the intent and skips results weaker than -90 dBm. It records the
 * largest delivery delay on a shared instance created on first use, and stops at the first result
 * that is 10 seconds old or more. Each remaining result goes through postScanResult to the
 * instance's background handler thread. There ScanResultTask reads four bytes of the scan record
 * and calls onBeaconDetected on every registered listener. instanceLock guards the shared
 * instance, and handlerLock guards the thread and handler.
 */
package com.sylemex.everoulibrary.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;


import scan.BeaconListener;

import util.BoolParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class BeaconManager {
    private static final long MAX_SCAN_DELAY_MS = TimeUnit.SECONDS.toMillis(8);
    /**
     * Largest gap seen between a result's timestamp and its receipt, in nanoseconds; it starts at
     * 0 and only rises.
     */
    public long maxDelay;
    /**
     * The receiver creates this under instanceLock on first use, and every later broadcast reuses
     * it.
     */
    public static BeaconManager instance;
    public static final Object instanceLock = new Object();
    public final Context appContext;
    public HandlerThread handlerThread = null;
    public final Object handlerLock = new Object();
    public Handler handler = null;
    /**
     * Iterated on the handler thread without any lock held.
     */
    public final ArrayList<BeaconListener> listeners;

    public BeaconManager(Context context) {
        maxDelay = 0;
        appContext = context.getApplicationContext();
        new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * One task per posted result, run on the handler thread.
     */
    public final class ScanResultTask implements Runnable {
        public final ScanResult result;

        public ScanResultTask(ScanResult result) {
            this.result = result;
        }

        @Override
        public final void run() {
            BeaconManager sb = BeaconManager.this;
            ScanResult result = this.result;
            // Bytes 25 to 28 of the raw record are read, so the record must be at least 29 bytes
            // long or the indexing throws.
            byte[] bytes = result.getScanRecord().getBytes();
            String hex = BoolParser.toHexString(new byte[]{bytes[25], bytes[26], bytes[27], bytes[28]});
            if (hex.toUpperCase() == null) {
                return;
            }

            int rssi = result.getRssi();
            result.getRssi();
            Iterator<BeaconListener> iterator = sb.listeners.iterator();

            while(iterator.hasNext()) {
                BeaconListener listener = iterator.next();
                listener.onBeaconDetected();
            }
        }
    }

    public static class BeaconDetectedReceiver extends BroadcastReceiver {
        public static final long MAX_AGE_NANOS = TimeUnit.SECONDS.toNanos(10);

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT")) {
                return;
            }

            ArrayList results = intent.getParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT");
            if (results == null) {
                return;
            }

            Iterator iterator = results.iterator();

            // The outer loop makes one pass: once the inner loop drains the iterator, it returns.
            while(true) {
                while(iterator.hasNext()) {
                    ScanResult result = (ScanResult)iterator.next();

                    try {
                        int rssi = result.getRssi();
                        // A result at -95 dBm is skipped, while one at exactly -90 is kept.
                        if (rssi < -90) {
                            continue;
                        }
                        BluetoothDevice device = result.getDevice();
                        String address = device.getAddress();
                        long currentNanos = SystemClock.elapsedRealtimeNanos();
                        long delayNanos = currentNanos - result.getTimestampNanos();
                        BeaconManager sb;
                        synchronized(BeaconManager.instanceLock) {
                            if (BeaconManager.instance == null) {
                                BeaconManager.instance = new BeaconManager(context);
                            }

                            sb = BeaconManager.instance;
                        }

                        // The delay is recorded before the age check, so stale results still count
                        // toward maxDelay.
                        if (delayNanos > sb.maxDelay) {
                            sb.maxDelay = delayNanos;
                        }

                        // A result 12 s old gives 12,000,000,000 ns, which is at least
                        // MAX_AGE_NANOS, and the return ends the whole batch, so later results in
                        // the list are not posted.
                        if (delayNanos >= MAX_AGE_NANOS) {
                            long delayMillis = TimeUnit.NANOSECONDS.toMillis(delayNanos);
                            return;
                        }

                        BeaconManager.postScanResult(sb, result);
                    } catch (Exception e) {
                        // An exception for one result is printed and the loop moves on to the next
                        // result.
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    }

    /**
     * Starts the daemon, maximum-priority thread once per instance and binds a Handler to its
     * looper, both under handlerLock so concurrent callers share them. HandlerThread.getLooper
     * waits until the started thread has its looper, and the post itself happens after the lock is
     * released.
     */
    public static void postScanResult(BeaconManager sb, ScanResult scanResult) {
        BeaconManager.ScanResultTask task = sb.new ScanResultTask(scanResult);
        Handler handler;
        synchronized (sb.handlerLock) {
            if (sb.handlerThread == null) {
                HandlerThread thread = new HandlerThread("BEACON_DETECTOR_HANDLER");
                thread.setDaemon(true);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                sb.handlerThread = thread;
            }

            if (sb.handler == null) {
                HandlerThread thread = sb.handlerThread;
                sb.handler = new Handler(thread.getLooper());
            }

            handler = sb.handler;
        }

        if (handler != null) {
            handler.post(task);
        }
    }


}
