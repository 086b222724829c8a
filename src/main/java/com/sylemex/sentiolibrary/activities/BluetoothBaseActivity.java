/*
 * Base activity that fetches the shared Bluetooth service off the main thread and gives subclasses
 * a local broadcast manager. onCreate sets lbm first and then starts a thread that reads the
 * service from the Bluetooth singleton. Until that thread finishes, getmBluetoothLeService returns
 * null. If initialization throws, the exception is only printed and the field stays null.
 */
package com.sylemex.sentiolibrary.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylemex.everoulibrary.managers.BluetoothManager;

import app.bluetooth.BluetoothApi;

import app.requests.BluetoothSingleton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BluetoothBaseActivity extends AppCompatActivity {
    private BluetoothApi mBluetoothLeService = null;
    protected LocalBroadcastManager lbm = null;

    private void bindBluetoothService() {
        try {
            this.mBluetoothLeService = BluetoothSingleton.getInstance(this).service;
        } catch (BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds activity's Bluetooth service; blocks, so it runs on a worker thread (what onCreate
     * starts).
     */
    public static void startBluetoothBinding(BluetoothBaseActivity activity) {
        activity.bindBluetoothService();
    }

    public BluetoothApi getmBluetoothLeService() {
        return this.mBluetoothLeService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lbm = LocalBroadcastManager.getInstance(this);
        new Thread(() -> bindBluetoothService()).start();
    }
}
