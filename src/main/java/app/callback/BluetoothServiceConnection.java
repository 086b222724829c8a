/*
 * Takes a bound BluetoothServices binder and hands its API to a thread waiting on a shared
 * one-element array, writing the slot and notifying while holding the array's lock.
 */
package app.callback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.bluetooth.BluetoothApi;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;

public final class BluetoothServiceConnection implements ServiceConnection
{
    public final BluetoothApi[] connections;

    @SuppressWarnings("unused")
    public BluetoothServiceConnection
        (final BluetoothApi[] connections)
    {
        this.connections = connections;
    }

    @Override
    public void onServiceConnected(
        final ComponentName componentName, final IBinder service)
    {
        // Any other binder type is ignored, which leaves the slot unchanged and the waiter asleep.
        if (service instanceof BluetoothServices)
        {
            BluetoothApi connection = ((BluetoothServices)service).api;
            // An unusable API is handed over as null.
            if (!connection.isBluetoothEnabled())
            {
                connection = null;
            }
            synchronized (connections)
            {
                connections[0] = connection;
                connections.notify();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName)
    {
        synchronized (connections)
        {
            // Wakes the waiter without touching the slot, so it reads whatever was stored earlier,
            // possibly null.
            connections.notify();
        }
    }
}
