// Stand-in for a Zalnovel Bluetooth LE device (lock, switch, plug, roller, sensor, hub): devices are
// not rebuilt here, so this small peer plays the device side of the app's GATT protocol for tests
// (wired to Robolectric's Bluetooth shadows: a test hands it what the app writes to the order
// characteristic 0000fff1 of service 0000fff0 and delivers its answer as a notification).
//
// Protocol, as the app's BleCommandSession builds and parses it:
//   order  = originId(4) | command(1) | AES-ECB(sessionKey, originId(4) | action(1) | data(4) |
//            random1(3) | random2(4)) | ... (further CBC frames of long orders are ignored here)
//   answer = command(1) | AES-ECB(sessionKey, bluetoothId(4) | action(1) | data(4) | random1(3) |
//            nextRandom2(4))
// originId is the origin the app took at the link (the device row's "origin"), sessionKey its key
// ("origin_key"); the answer names the device by its own bluetooth id (BleCommandSession.matches).
// The answer echoes random1 (the app checks it) and gives a fresh random2 for the next order.
// What the device answers to an action (its 4 data bytes, or an ERROR code) is chosen by a
// Responder; the default one executes every order and answers its data unchanged.
// The key exchange (DeviceLinkManager.exchangeKeys) writes the cloud's VALIDATION frames as they are:
//   bluetoothId(4) | 06 | step(1) | AES-ECB(deviceKey, ...); step 1 names the new origin, the device
//   answers 06 | AES-ECB(deviceKey, origin(4) | random(12)); step 2 holds the phone's 8 random bytes,
//   the origin and its new key, the device answers 06 | AES-ECB(random8 | bluetoothId | origin, key)
//   and from then on takes orders from that origin with that key. A hub's key fetch (BleOrderSession,
//   order 3) writes these frames behind newOrigin(4) | 03.
// A hub's network order (BleOrderSession, command 1, firmware before 2.3) carries its SSID and password
// in ECB blocks behind the head; the peer keeps them (network).
package devicepeer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ZalnovelBlePeer {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID ORDER_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /** BleCommandSession.Action.ERROR's code, and its error codes in data[3]. */
    public static final byte ACTION_ERROR = (byte) 0xF0;

    /** One decrypted order. */
    public static final class Order {
        public final byte command;
        public final byte action;
        public final byte[] data;
        public final byte[] random1;
        public final byte[] random2;

        Order(byte command, byte action, byte[] data, byte[] random1, byte[] random2) {
            this.command = command;
            this.action = action;
            this.data = data;
            this.random1 = random1;
            this.random2 = random2;
        }
    }

    /** The device's answer to an order: action and 4 data bytes. */
    public static final class Answer {
        public final byte action;
        public final byte[] data;

        public Answer(byte action, byte[] data) {
            this.action = action;
            this.data = Arrays.copyOf(data, 4);
        }

        /** An ERROR answer with the given error code (BleCommandSession.ErrorCode.code). */
        public static Answer error(byte code) {
            return new Answer(ACTION_ERROR, new byte[]{0, 0, 0, code});
        }
    }

    public interface Responder {
        Answer answer(Order order);
    }

    public final byte[] bluetoothId;
    public byte[] originId;
    public byte[] sessionKey;
    /** The device's own key (the key given at construction), which the key exchange is sealed with. */
    public final byte[] deviceKey;
    private byte[] newOrigin;
    public byte[] random2 = new byte[4];
    public Responder responder = order -> new Answer(order.action, order.data);
    public final List<Order> received = new ArrayList<>();
    /** The network (SSID, password) the last network order gave (BleOrderSession's pairing data). */
    public String[] network;
    private final ByteArrayOutputStream pairing = new ByteArrayOutputStream();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();

    /** bluetoothIdHex: the device's 4-byte bluetooth id; bluetoothKeyHex: its 16-byte key. */
    public ZalnovelBlePeer(String bluetoothIdHex, String bluetoothKeyHex) {
        this(bluetoothIdHex, bluetoothIdHex, bluetoothKeyHex);
    }

    /** originHex: the 4-byte origin the app orders from; keyHex: the origin's 16-byte key. */
    public ZalnovelBlePeer(String bluetoothIdHex, String originHex, String keyHex) {
        this.bluetoothId = hex(bluetoothIdHex);
        this.originId = hex(originHex);
        this.sessionKey = hex(keyHex);
        this.deviceKey = sessionKey;
        if (bluetoothId.length != 4 || originId.length != 4 || sessionKey.length != 16) {
            throw new IllegalArgumentException("bluetooth id and origin must be 4 bytes and key 16 bytes");
        }
    }

    /** The device's GATT service, for a shadow BluetoothGatt to offer. */
    public BluetoothGattService buildService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic order = new BluetoothGattCharacteristic(ORDER_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(order);
        return service;
    }

    /**
     * Takes one write of the app; returns the answer once a whole order head (21 bytes) is in,
     * null while more is expected or when the order is not for this device.
     */
    public synchronized byte[] onWrite(byte[] value) {
        pending.write(value, 0, value.length);
        byte[] all = pending.toByteArray();
        // a hub's key fetch (BleOrderSession, order 3) writes the same frames behind its new origin and 03
        if (all.length > 10 && all[4] == 3 && all[9] == 6) all = Arrays.copyOfRange(all, 5, all.length);
        if (all.length > 5 && all[4] == 6 && Arrays.equals(Arrays.copyOfRange(all, 0, 4), bluetoothId)) {
            if (all.length < (all[5] == 1 ? 22 : 38)) return null;
            pending.reset();
            return exchange(all);
        }
        if (all.length < 21) {
            return null;
        }
        pending.reset();
        if (!Arrays.equals(Arrays.copyOfRange(all, 0, 4), originId)) {
            return null;
        }
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(all, 5, 21));
            Order order = new Order(all[4], plain[4], Arrays.copyOfRange(plain, 5, 9),
                    Arrays.copyOfRange(plain, 9, 12), Arrays.copyOfRange(plain, 12, 16));
            received.add(order);
            // a hub's network (WIFI_CREDENTIALS, 1) behind the head: sequence(15) | index(1) | last(1) | AES-ECB(sessionKey, block(16)) ...
            for (int at = 36; all[4] == 1 && at + 18 <= all.length; at += 18) {
                pairing.write(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(all, at + 2, at + 18)));
                if (all[at] != all[at + 1]) continue;
                byte[] p = pairing.toByteArray();   // ssid length | ssid | password length | password
                pairing.reset();
                network = new String[]{new String(p, 1, p[0]), new String(p, 2 + p[0], p[1 + p[0]])};
            }
            Answer answer = responder.answer(order);
            random.nextBytes(random2);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bluetoothId);
            out.write(answer.action);
            out.write(answer.data);
            out.write(order.random1);
            out.write(random2);
            byte[] cipher = aes(Cipher.ENCRYPT_MODE, out.toByteArray());
            byte[] response = new byte[17];
            response[0] = order.command;
            System.arraycopy(cipher, 0, response, 1, 16);
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] exchange(byte[] frame) {
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, deviceKey, Arrays.copyOfRange(frame, 6, frame.length));
            byte[] reply;
            if (frame[5] == 1) {
                newOrigin = Arrays.copyOf(plain, 4);
                reply = new byte[16];
                random.nextBytes(reply);
                System.arraycopy(newOrigin, 0, reply, 0, 4);
                reply = aes(Cipher.ENCRYPT_MODE, deviceKey, reply);
            } else {
                if (!Arrays.equals(Arrays.copyOfRange(plain, 8, 12), newOrigin)) return null;
                ByteArrayOutputStream seal = new ByteArrayOutputStream();
                seal.write(plain, 0, 8);
                seal.write(bluetoothId);
                seal.write(newOrigin);
                originId = newOrigin;
                sessionKey = Arrays.copyOfRange(plain, 16, 32);
                reply = aes(Cipher.ENCRYPT_MODE, seal.toByteArray(), sessionKey);
            }
            byte[] answer = new byte[17];
            answer[0] = 6;
            System.arraycopy(reply, 0, answer, 1, 16);
            return answer;
        } catch (Exception e) {
            return null;
        }
    }

    /** Answers a write the app made: the write succeeds, then the answer arrives as a notification. */
    public void handleWrite(BluetoothGattCallback callback, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        byte[] answer = onWrite(value);
        // a hub's key fetch (order 3): the app reads the answer after its write (BleEventReceiver ACTION_GATT_WRITE)
        boolean read = value.length > 4 && value[4] == 3;
        if (answer != null && read) characteristic.setValue(answer);
        callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        if (answer != null && !read) {
            characteristic.setValue(answer);
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private byte[] aes(int mode, byte[] block) throws Exception {
        return aes(mode, sessionKey, block);
    }

    private static byte[] aes(int mode, byte[] key, byte[] block) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02X", b));
        return out.toString();
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
