/*
 * Runnable that passes the stored intent to the connection's intentListener when run, so delivery
 * can be posted to a thread or handler.
 */
package app.bluetooth;

import android.content.Intent;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

public final class ConnectionIntentTask implements Runnable {
    public final ZalnovelBluetoothConnection connection;
    public final Intent intent;

    public ConnectionIntentTask(ZalnovelBluetoothConnection connection, Intent intent) {
        this.connection = connection;
        this.intent = intent;
    }

    @Override
    public final void run() {
        connection.intentListener.onIntent(intent);
    }
}
