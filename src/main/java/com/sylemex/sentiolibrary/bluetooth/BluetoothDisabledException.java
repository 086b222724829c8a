package com.sylemex.sentiolibrary.bluetooth;

/**
 * <p>Raise this exception when bluetooth is not enabled in the device</p>
 */
public class BluetoothDisabledException extends Exception {
}
