package com.sylemex.everoulibrary.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;

import java.util.UUID;

import app.bluetooth.BluetoothApi;

/**
 * The binder of the GATT service: hands its BluetoothApi to the components bound to it
 * (BluetoothManager, the sensibility screen). Also keeps the phone's Bluetooth LE settings that the
 * superuser screen stores ("user_ble_shared_preferences").
 */
public final class BluetoothServices extends Binder {
    /** The service every component binds to for GATT work. */
    public static final Class<?> serviceClass = BluetoothLeService_NEW.class;
    /** The Zalnovel GATT service of the devices. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * The service's API object, handed to every component that binds to this service.
     */
    public final BluetoothApi api;

    public BluetoothServices(BluetoothApi api) {
        this.api = api;
    }

    /**
     * Bluetooth LE settings and the protocol version of a connection. mode 4 marks phones whose
     * scanner needs the legacy scan settings (MIUI); txPhy/rxPhy/phyOptions are the BLE 5 PHY
     * preferences.
     */
    public static final class BluetoothState {
        public int mode;
        public int txPhy;
        public int rxPhy;
        public int phyOptions;
        public int major;
        public int minor;
        public int patch;
    }

    /** The stored settings, or null when none were stored. */
    public static BluetoothState getBluetoothState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user_ble_shared_preferences", Context.MODE_PRIVATE);
        // Xiaomi phones always get a state, because they need mode 4 even with nothing stored.
        // Other phones get null until "ble5_txPhy" is stored. Only that key is checked, so the
        // other two values can still fall back to their defaults.
        if (!preferences.contains("ble5_txPhy") && !isMiui()) {
            return null;
        }
        BluetoothState state = new BluetoothState();
        state.mode = isMiui() ? 4 : 0;
        // The defaults are the 1M PHY in both directions with no coding preference.
        state.txPhy = preferences.getInt("ble5_txPhy", BluetoothDevice.PHY_LE_1M_MASK);
        state.rxPhy = preferences.getInt("ble5_rxPhy", BluetoothDevice.PHY_LE_1M_MASK);
        state.phyOptions = preferences.getInt("ble5_phyOptions", BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        return state;
    }

    public static boolean isMiui() {
        // The call is made on the constant, so a null MANUFACTURER gives false instead of
        // throwing.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
