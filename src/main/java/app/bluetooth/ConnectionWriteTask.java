/*
 * Runnable that prepares the connection for a write, passes the data to BoolParser.parse and then
 * hands the intent to the connection's intentListener, in that order.
 */
package app.bluetooth;

import android.content.Intent;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import util.BoolParser;

public final class ConnectionWriteTask implements Runnable {
    public final ZalnovelBluetoothConnection connection;
    public final byte[] data;
    public final Intent intent;

    public ConnectionWriteTask(ZalnovelBluetoothConnection connection, byte[] data, String str, Intent intent) {
        this.connection = connection;
        this.data = data;
        this.intent = intent;
    }

    @Override
    public final void run() {
        connection.prepareWrite();
        BoolParser.parse(this.data);
        connection.intentListener.onIntent(this.intent);
    }
}
