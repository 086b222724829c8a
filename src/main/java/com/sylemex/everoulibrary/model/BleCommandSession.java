/*
 * Holds the state of one exchange with a BLE device: it builds the byte packets to write, decodes
 * the device's 16-byte encrypted reply, and passes GATT broadcast events on to registered
 * listeners. The credentials from withCredentials (origin, session key and second random value),
 * together with action and data, are packed into one 16-byte block and encrypted with AES/ECB.
 * Larger payloads in plainData are first prefixed with the iv, then cut into 16-byte blocks and
 * chained with AES/CBC through encryptCbc. The iv, pendingPackets and cipherBlock fields carry
 * state from one call to the next. Building works only on the first pending chunk and moves iv
 * forward to the last ciphertext block, so dropFirstPacket must run before the next chunk is
 * built.
 */
package com.sylemex.everoulibrary.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.BaseColumns;

import app.bluetooth.BluetoothApi;
import app.bluetooth.OrderConnectionListener;

import com.sylemex.everoulibrary.managers.BluetoothManager;

import util.BoolParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A mutable holder: buildPackets, buildPayload and parseResponse overwrite public fields such as
 * cipherBlock, iv, originId and the command fields in place.
 */
public class BleCommandSession implements BaseColumns {

    /**
     * Shared by every session; nextId reads and increments idCounter only while holding this lock,
     * so sessions created at the same time get distinct ids.
     */
    public static final Object idLock = new Object();
    public static long idCounter;

    public final ActionReceiver actionReceiver = new ActionReceiver();
    public final Context context;
    /**
     * Passed to gatt.getService in findCharacteristic; the one-argument constructor fills it with
     * a hex counter string from nextId.
     */
    public final String bluetoothId;
    /**
     * ActionReceiver notifies these for every broadcast it handles.
     */
    public final ArrayList<OrderConnectionListener> listeners = new ArrayList<>();
    public BluetoothApi gatt;

    //////////////// Campos de processamento  /////////////////////


    public byte[] cipherBlock;

    /**
     * Fifteen zero bytes appended after the cipher block in the KEY_RECEIVER header, so that
     * header is 4 + 1 + 16 + 15 = 36 bytes.
     */
    public byte[] tail;

    /**
     * Chunks waiting to be encrypted and sent. Building reads only element 0; the list is filled
     * only when it is empty, so later calls reuse the same split until dropFirstPacket has emptied
     * it.
     */
    public ArrayList<byte[]> pendingPackets;

    /**
     * Must stay exactly 4 bytes: GPIORDER and KEY_RECEIVER throw InvalidBluetoothKeyException
     * otherwise, and it fills bytes 0 to 3 of both the packet header and the plain block.
     */
    public byte[] originId = new byte[]{0x00, 0x00, 0x00, 0x00};

    /**
     * Selects the branch in buildPackets, and its code becomes byte 4 of every built header.
     */
    public Command command = Command.NULL;

    /**
     * The long payload for KEY_RECEIVER and WIFI_EFR32. It is sent after the 16-byte iv, so the iv
     * itself is the first plain block.
     */
    public byte[] plainData;

    /**
     * A ready-made packet (the key exchange step DeviceManager.DeviceKeys gives): when set, it is
     * sent as it is instead of a packet built from command, action and data.
     */
    public byte[] packet;

    /**
     * The CBC chaining value. After each encryption it is replaced by the last ciphertext block,
     * so the next chunk continues the same chain.
     */
    public byte[] iv;

    /**
     * GPIORDER and KEY_RECEIVER require exactly 16 bytes. It is also the key parseResponse
     * decrypts with.
     */
    public byte[] sessionKey;


    ////////////
    /// Campo de comandos
    //////////////

    public Action action = Action.NO_ACTION;

    /**
     * Bytes 5 to 8 of the plain block. Any length other than 4 makes the block stop being 16
     * bytes, and the unpadded ECB cipher then throws.
     */
    public byte[] data = new byte[]{0x00, 0x00, 0x00, 0x00};;

    /**
     * Three random bytes set by the constructor, placed at bytes 9 to 11 of the plain block, and
     * compared by matches against another session's value.
     */
    public byte[] random1 = new byte[3];

    /**
     * Bytes 12 to 15 of the plain block; withCredentials replaces it with a stored or fresh 4-byte
     * value.
     */
    public byte[] random2 = new byte[]{0x00, 0x00, 0x00, 0x00};;

    public int counter = 0;



    /**
     * Ids come from the shared counter, so two sessions built this way never share a bluetoothId.
     */
    public BleCommandSession(Context context) {
        this(context, nextId());
    }


    /**
     * Returns the counter in hex and then increments it: the first calls give "0", "1", and so on,
     * and the eleventh gives "a".
     */
    private static String nextId() {
        synchronized (idLock) {
            return Long.toString(idCounter++, 16);
        }
    }

    public BleCommandSession(Context context, String id) {
        super();
        this.context = context;
        new SecureRandom().nextBytes(random1);
        this.bluetoothId = id;
        // Left all zero; it is only used as padding in the KEY_RECEIVER header.
        tail = new byte[0x0F];
        iv = new byte[0x10];
        // A fresh random value per session, used both as the CBC IV and as the first plain block
        // of the payload.
        new SecureRandom().nextBytes(iv);
        pendingPackets = new ArrayList<byte[]>();
    }

    /**
     * Returns the packets to write for the current command; commands with no case here give an
     * empty list. Key or origin errors are thrown, while some other failures end with an empty
     * list or an empty packet.
     */
    public final ArrayList<byte[]> buildPackets() throws BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.UnknownErrorException {
        var result = new ArrayList<byte[]>();
        if (packet != null) {
            result.add(packet);
            return result;
        }
        switch (command) {
            case GPIORDER:
                byte[] temp;
                try {
                    // Checked before encrypting, so a wrong-length origin or key fails with
                    // InvalidBluetoothKeyException rather than producing a short or malformed
                    // packet.
                    if (this.originId == null || this.originId.length != 4) {
                        throw new BluetoothManager.InvalidBluetoothKeyException();
                    }
                    if (this.sessionKey == null ||
                            this.sessionKey.length != 16) {
                        throw new BluetoothManager.InvalidBluetoothKeyException();
                    }

                    // Plain block layout: origin 4 + action 1 + data 4 + random1 3 + random2 4 =
                    // 16 bytes, exactly one AES block, which the NoPadding cipher needs.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(originId);
                    stream.write(this.action.code);
                    stream.write(this.data);
                    stream.write(this.random1);
                    stream.write(this.random2);
                    try {
                        byte[] key = this.sessionKey;
                        byte[] rawDataByte = stream.toByteArray();
                        if (key.length != 0) {
                            SecretKeySpec aes = new SecretKeySpec(key, "AES");
                            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                            cipher.init(Cipher.ENCRYPT_MODE, aes);
                            rawDataByte = cipher.doFinal(rawDataByte);
                        }
                        // Kept on the session so that CREATE_USER and VALIDATION can send the same
                        // block again without re-encrypting.
                        this.cipherBlock = rawDataByte;
                    } catch (Exception e) {
                        throw new BluetoothManager.UnknownErrorException(e);
                    }

                    // Packet of 21 bytes: origin 4, command code 1 and the 16-byte encrypted
                    // block.
                    var arrayOutputStream = new ByteArrayOutputStream();
                    arrayOutputStream.write(this.originId);
                    arrayOutputStream.write(this.command.code);
                    arrayOutputStream.write(this.cipherBlock);
                    temp = arrayOutputStream.toByteArray();
                } catch (IOException e) {
                    throw new BluetoothManager.UnknownErrorException(e);
                }
                result.add(temp);
                break;
            // Nothing is encrypted here: cipherBlock must already have been set by an earlier
            // build or by parseResponse.
            case CREATE_USER:
            case VALIDATION:
                try {
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    arrayOutputStream.write(originId);
                    arrayOutputStream.write(command.code);
                    arrayOutputStream.write(cipherBlock);
                    result.add(arrayOutputStream.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case KEY_RECEIVER:
                // This local is what gets returned; the packet field of the same name is left
                // unchanged, so the next call builds again instead of resending.
                byte[] packet;
                try {
                    if (this.originId == null || this.originId.length != 4) {
                        throw new BluetoothManager.InvalidBluetoothKeyException();
                    }
                    if (this.sessionKey == null ||
                            this.sessionKey.length != 16) {
                        throw new BluetoothManager.InvalidBluetoothKeyException();
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(originId);
                    stream.write(this.action.code);
                    stream.write(this.data);
                    stream.write(this.random1);
                    stream.write(this.random2);
                    BoolParser.toHex(this.random1);
                    try {
                        byte[] key = this.sessionKey;
                        byte[] rawDataByte = stream.toByteArray();
                        if (key.length != 0) {
                            SecretKeySpec aes = new SecretKeySpec(key, "AES");
                            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                            cipher.init(Cipher.ENCRYPT_MODE, aes);
                            rawDataByte = cipher.doFinal(rawDataByte);
                        }
                        this.cipherBlock = rawDataByte;
                    } catch (Exception e) {
                        throw new BluetoothManager.UnknownErrorException(e);
                    }

                    var buffer = new ByteArrayOutputStream();
                    // The payload is split only on the first call, or after every chunk has been
                    // dropped. In the second case the split uses the iv as it stands after the
                    // previous encryptions.
                    if (pendingPackets.isEmpty()) {
                        buffer.write(this.iv);
                        buffer.write(this.plainData);
                        var plain = buffer.toByteArray();
                        buffer = new ByteArrayOutputStream();

                        // Rounds up. For example, a 40-byte plainData gives 16 + 40 = 56 bytes,
                        // which is 3 full blocks plus 8 bytes, so 4 blocks.
                        int totalBlocks = plain.length / 16;
                        if (plain.length % 16 != 0)
                            totalBlocks++;

                        // Split into 16-byte blocks, at most three frames per packet;
                        // each frame is prefixed with its index and the last block index
                        {
                            int remainingBlocks = totalBlocks;
                            int currentBlock = 0x00;
                            // With 4 blocks: steps = 4 / 3 = 1, plus 1 for the remainder, so 2
                            // chunks. Chunk 0 holds blocks 0 to 2 (54 bytes) and chunk 1 holds
                            // block 3 (18 bytes).
                            int stepLength = 3;
                            int steps = remainingBlocks / stepLength;
                            if (remainingBlocks % stepLength != 0)
                                steps++;
                            // Every frame carries the index of the last block: 3 in the 4-block
                            // example.
                            byte[] sizeByte = new byte[]{(byte) (totalBlocks - 1)};
                            for (int step = 0; step < steps; step++) {
                                int written = 0;
                                while (currentBlock < totalBlocks && written < stepLength) {
                                    buffer.write(new byte[]{(byte) currentBlock});
                                    buffer.write(sizeByte);
                                    // Arrays.copyOfRange pads with zeros past the end, so the last
                                    // block of the 56-byte example is bytes 48 to 55 followed by 8
                                    // zero bytes.
                                    buffer.write(Arrays.copyOfRange(plain, currentBlock * 16, (currentBlock * 16) + 16));
                                    currentBlock++;
                                    written++;
                                }
                                pendingPackets.add(buffer.toByteArray());
                                buffer = new ByteArrayOutputStream();
                            }

                        }
                    }
                    // The 36-byte header goes first, followed by the frames of the current chunk.
                    buffer.write(this.originId);
                    buffer.write(this.command.code);
                    buffer.write(this.cipherBlock);
                    buffer.write(this.tail);

                    // Frames are 18 bytes: 2 header bytes followed by a 16-byte block
                    byte[] firstPacket = pendingPackets.get(0);
                    // Only chunk 0 is encrypted on this call, and its frame count follows from its
                    // length, for example 54 / 18 = 3.
                    int frameCount = firstPacket.length / 18;
                    var blockList = new ArrayList<byte[]>();
                    for (int i = 0; i < frameCount; i++) {
                        var frame = Arrays.copyOfRange(firstPacket, i * 18, (i + 1) * 18);
                        // Only the 16-byte block after the two plain header bytes is encrypted;
                        // those header bytes are copied back unencrypted below.
                        blockList.add(Arrays.copyOfRange(frame, 2, frame.length));
                        BoolParser.toHex(frame);
                    }

                    try {
                        var encryptedBlocks = encryptCbc(this.sessionKey, blockList, this.iv);
                        for (int i = 0; i < frameCount; i++) {
                            buffer.write(Arrays.copyOfRange(Arrays.copyOfRange(firstPacket, i * 18, (i + 1) * 18), 0, 2));
                            // Each ciphertext block is written to the packet and also stored in
                            // iv, so after the loop iv holds the last block for the next chunk's
                            // chain.
                            BoolParser.toHex(this.iv = encryptedBlocks.get(i));
                            buffer.write(this.iv);
                        }
                        packet = buffer.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An encryption failure adds an empty byte array to the result instead of
                        // throwing.
                        packet = new byte[0];
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    packet = new byte[0];
                }
                result.add(packet);
                break;
            case NFC_CARD_LIST:
                // The chunks are returned exactly as they were queued, without encryption or a
                // header.
                result.addAll(pendingPackets);
                break;
            case WIFI_EFR32:
                try {
                    // If buildPayload throws, the exception is printed and the result stays empty.
                    result.add(buildPayload());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds the packet for WIFI_EFR32: origin 4 + command code 1, then every block of chunk 0
     * CBC-encrypted. With no plainData and no queued chunk, pendingPackets.get(0) throws.
     */
    public final byte[] buildPayload() throws Exception {
        var buffer = new ByteArrayOutputStream();
        if (this.plainData != null) {
            if (pendingPackets.isEmpty()) {
                buffer.write(this.iv);
                buffer.write(this.plainData);
                var temp = buffer.toByteArray();
                buffer = new ByteArrayOutputStream();

                // Example: 20 bytes of plainData give 36 bytes, so 3 blocks. The queued chunk is
                // 48 bytes with the last 12 zero-filled, and the packet is 5 + 48 = 53 bytes.
                int totalBlocks = temp.length / 16;
                if (temp.length % 16 != 0)
                    totalBlocks++;

                for (int currentBlock = 0; currentBlock < totalBlocks; currentBlock++) {
                    buffer.write(Arrays.copyOfRange(temp, currentBlock * 16, (currentBlock * 16) + 16));
                }
                pendingPackets.add(buffer.toByteArray());
            }
        }

        buffer = new ByteArrayOutputStream();
        buffer.write(this.originId);
        buffer.write(this.command.code);

        BoolParser.toHex(buffer.toByteArray());

        // Blocks here have no index header, so the count is simply the length divided by 16.
        var totalPendings = pendingPackets.get(0).length / 16;
        var blockList = new ArrayList<byte[]>();

        for (int i = 0; i < totalPendings; i++) {
            var targetBlock = pendingPackets.get(0);
            var temp = Arrays.copyOfRange(targetBlock, i * 16, (i * 16) + 16);
            blockList.add(Arrays.copyOfRange(temp, 0x00, temp.length));
            BoolParser.toHex(temp);
        }

        blockList = encryptCbc(this.sessionKey, blockList, this.iv);
        for (int i = 0; i < totalPendings; i++) {
            // As in KEY_RECEIVER, iv ends up as the last ciphertext block, continuing the chain
            // into the next chunk.
            buffer.write(this.iv = blockList.get(i));
            BoolParser.toHex(this.iv);
        }

        buffer.size();

        return buffer.toByteArray();
    }

    /**
     * Decrypts whole blocks with no IV or padding; the text length must be a multiple of 16, and
     * the key must be a valid AES length.
     */
    public static byte[] decryptAes(byte[] key, byte[] cipherText) throws Exception {
        SecretKeySpec aes = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aes);
        return cipher.doFinal(cipherText);
    }

    /**
     * Encrypts the blocks as one CBC stream and returns one ciphertext array for each input block.
     * Every block must be 16 bytes, and an empty list fails on the final get.
     */
    public static ArrayList<byte[]> encryptCbc(byte[] key, ArrayList<byte[]> plainTextBlocks, byte[] initializationVector) throws Exception {
        // An empty key means no encryption: the input list itself is returned.
        if (key.length == 0)
            return plainTextBlocks;
        var cipherTextBlock = new ArrayList<byte[]>();

        SecretKeySpec aes = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        BoolParser.toHex(initializationVector);
        IvParameterSpec iv = null;
        // With a null IV, the cipher is set up without one, so the provider picks its own IV,
        // which this method does not return.
        if (initializationVector != null) {
            iv = new IvParameterSpec(initializationVector);
            cipher.init(Cipher.ENCRYPT_MODE, aes, iv);
        } else
            cipher.init(Cipher.ENCRYPT_MODE, aes);

        // update is used for all blocks but the last, so chaining carries across them; with
        // 16-byte blocks and no padding, each call returns exactly one block.
        for (int i = 0; i < plainTextBlocks.size() - 1; i++) {
            cipherTextBlock.add(cipher.update(plainTextBlocks.get(i)));
        }
        cipherTextBlock.add(cipher.doFinal(plainTextBlocks.get(plainTextBlocks.size() - 1)));
        return cipherTextBlock;
    }

    /**
     * Looks up the service with 16-bit id FFF0 on the Bluetooth base UUID, then its FFF1
     * characteristic. It returns null if gatt, the service or the characteristic is missing.
     */
    public final BluetoothGattCharacteristic findCharacteristic(BluetoothApi gatt) {
        if (gatt == null) {
            return null;
        }
        var service = gatt.getService(this.bluetoothId, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * True only when both sessions have the same random1 and the other session's origin, in
     * BoolParser.toHex form, equals the device's bluetoothId ignoring case.
     */
    public final boolean matches(BleCommandSession other, BeaconDevice beaconDevice) {
        return BoolParser.toHex(other.random1).equals(BoolParser.toHex(this.random1)) &&
                BoolParser.toHex(other.originId).toUpperCase().equals(beaconDevice.bluetoothId.toUpperCase());
    }

    /**
     * Returns false on any failure. cipherBlock is overwritten before decryption, so it can change
     * even when false is returned.
     */
    public final boolean parseResponse(byte[] response) {
        try {
            // Skips the first byte and takes one 16-byte block. A response shorter than 17 bytes
            // is zero-padded by copyOfRange, while an empty one throws and gives false.
            this.cipherBlock = Arrays.copyOfRange(response, 1, 17);
            byte[] rawDataByte = cipherBlock;
            try {
                byte[] cipher;
                cipher = decryptAes(sessionKey, rawDataByte);
                this.originId = Arrays.copyOfRange(cipher, 0, 4);
                String commandCode = "";
                // Action bytes with no matching code, such as 0x02, decode as NO_ACTION.
                commandCode = Action.NO_ACTION.name();
                var byteCode = cipher[4];
                for (var code : Action.values()) {
                    if (code.code == byteCode) {
                        commandCode = code.name();
                        break;
                    }
                }
                this.action = Action.valueOf(commandCode);
                // Same offsets as the plain block built in buildPackets: data 5 to 8, random1 9 to
                // 11, random2 12 to 15.
                this.data = Arrays.copyOfRange(cipher, 5, 5 + 4);
                this.random1 = Arrays.copyOfRange(cipher, 9, 9 + 3);
                this.random2 = Arrays.copyOfRange(cipher, 12, 12 + 4);
            } catch (Exception ignored) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * Moves the next chunk to position 0 for the following build; when the list is empty it does
     * nothing.
     */
    public final void dropFirstPacket() {
        if (!pendingPackets.isEmpty())
            pendingPackets.remove(0);
    }


    /**
     * The code is written as the fifth byte of every built packet, right after the 4-byte origin.
     */
    public static enum Command {
        NULL((byte) 0x00),
        WIFI_CREDENTIALS((byte) 0x01),
        GPIORDER((byte) 0x02),
        CREATE_USER((byte) 0x03),
        DROP_USER((byte) 0x04),
        GPIORDER_ALARM((byte) 0x05),
        VALIDATION((byte) 0x06),
        CONFIGURATION_DEVICE((byte) 0x07),
        KEY_RECEIVER((byte) 0x08),
        THERMOSTAT((byte) 0x09),
        NFC_CARD_LIST((byte) 0x0A),
        WIFI_EFR32((byte) 0x0B);

        public final byte code;

        Command(byte code) {
            this.code = code;
        }
    }


    public static enum ErrorCode {

        UNKNOWN((byte) 0xFF),
        INVALID_RANDOM_2((byte) 0x03),
        FULL_QUEUE((byte) 0x0A),
        DOOR_OPEN((byte) 0x0B),
        NOT_CALIBRATED((byte) 0x0F),
        TIME_NOT_CONFIG((byte) 0x12),
        NO_HW_CLOCK((byte) 0x13);

        public final byte code;

        ErrorCode(byte code) {
            this.code = code;
        }
    }

    /**
     * The code sits at byte 4 of the plain block. No two actions share a code, so parseResponse
     * finds at most one match.
     */
    public static enum Action {
        NO_ACTION((byte) 0x00),
        LOCK((byte) 0x01),
        TH((byte) 0x03),
        ACCELEROMETER((byte) 0x04),
        BATTERY((byte) 0x06),
        LOCATING((byte) 0x07),
        FREQUENCY((byte) 0x08),
        TXPOWER((byte) 0x09),
        WRITE((byte) 0xA),
        READ_GENERAL((byte) 0xB),
        TIMER((byte) 0xC),
        MOISTURE((byte) 0x0E),
        FLOOD((byte) 0x0F),
        WRITE_MULTI((byte) 0x12),
        SENSIBILITY_ADJUST((byte) 0x19),
        RELAY_ACTION_DELAYED((byte) 0x1A),
        BUTTON_MANUAL_TYPE((byte) 0x1B),
        DEVICE_CONFIGURATION((byte) 0x1C),
        DELETE_ALL_USERS((byte) 0x1D),
        RESET_FACTORY((byte) 0x20),
        BUTTON_PRESSED((byte) 0x21),
        TIME((byte) 0x22),
        WRITE_PROGRAMMING_STATE((byte) 0x23),
        MOVEMENT((byte) 0x24),
        READ_PROGRAMMING_STATE((byte) 0x26),
        REBOOT((byte) 0x29),
        ALARM((byte) 0x2A),
        DEVICE_CALIBRATION((byte) 0x2B),
        MOVEMENT_CONFIGURATION((byte) 0x2D),
        WATCH_DOG_CONFIGURATION((byte) 0x2E),
        RESET_SERVICE((byte) 0x2F),
        PERIODIC_RESET_CONFIGURATION((byte) 0x30),
        READ_DEVICE_VERSION_AND_TYPE((byte) 0x31),
        AUTOCHECK_DEVICE_HARDWARE((byte) 0x32),
        READ_TIME((byte) 0x33),
        CHECK_WIFI_STATUS((byte) 0x34),
        WIFI_SCAN((byte) 0x35),
        PAIRING_ENABLE((byte) 0xE0),
        TEST_INTEGRATION((byte) 0xE3),
        LED_DOOR_OPEN((byte) 0xE9),
        LED_DOOR_CLOSE((byte) 0xEA),
        LED_HALO((byte) 0xEB),
        IR_TEST((byte) 0xED),
        ERROR((byte) 0xF0);


        public final byte code;

        Action(byte code) {
            this.code = code;
        }
    }

    /**
     * A multi-line dump of the plain-block fields and the session key, each shown through
     * BoolParser.toHex.
     */
    @Override
    public final String toString() {
        return ("Ble Origin: " + BoolParser.toHex(this.originId) + "\n").concat("Action: ").concat(BoolParser.toHex(new byte[]{action.code})).concat("\n").
                concat("Data: ").concat(BoolParser.toHex(data)).concat("\n").
                concat("Random 1: ").concat(BoolParser.toHex(this.random1)).concat("\n").
                concat("Random 2: ").concat(BoolParser.toHex(this.random2)).concat("\n").
                concat("Key: ").concat(BoolParser.toHex(this.sessionKey));
    }

    /**
     * Turns broadcasts whose "action" extra names a GATT event into the matching listener
     * callback; a missing extra or an unknown value is ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action == null) {
                return;
            }
            // A copy: the order's waiter removes its listener (and finishOrder clears them) on another thread.
            ArrayList<OrderConnectionListener> listeners = new ArrayList<>(BleCommandSession.this.listeners);
            switch (action) {
                case "BluetoothLeService.ACTION_GATT_CONNECTED":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onConnected();
                    }
                    break;
                case "BluetoothLeService.ACTION_GATT_DISCONNECTED":
                case "BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onDisconnected();
                    }
                    break;
                case "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED":
                    // The lookup runs once, and every listener gets either the characteristic or
                    // onCharacteristicNotFound.
                    BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(gatt);
                    if (gattCharacteristic == null) {
                        for (OrderConnectionListener listener : listeners) {
                            listener.onCharacteristicNotFound();
                        }
                    } else {

                        for (OrderConnectionListener listener : listeners) {
                            listener.onServicesDiscovered(gattCharacteristic);
                        }
                    }
                    break;
                case "BluetoothLeService.ACTION_DATA_AVAILABLE":
                        byte[] rawData = intent.getByteArrayExtra("BluetoothLeService.EXTRA_DATA_RAW");
                        for (OrderConnectionListener listener : listeners) {
                            // This looks up the characteristic again for each listener and can
                            // pass null; rawData is also null when the extra is missing.
                            listener.onDataAvailable(rawData, findCharacteristic(gatt));
                        }
                    break;
                case "BluetoothLeService.ACTION_GATT_WRITE":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onWrite(findCharacteristic(gatt));
                    }
                    break;
                case "BluetoothLeService.ACTION_TIMEOUT":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onTimeout();
                    }
                    break;
                case "BluetoothLeService.ACTION_DEVICE_NOT_FOUND":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onDeviceNotFound();
                    }
                    break;
                case "BluetoothLeService.ACTION_BLUETOOTH_DISABLED":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onBluetoothDisabled();
                    }
                    break;
                case "BluetoothLeService.ACTION_ERROR_KEY":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onKeyError();
                    }
                    break;
                case "BluetoothLeService.ACTION_MTU_CHANGED":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onMtuChanged();
                    }
                    break;
                case "BluetoothLeService.ACTION_MAX_CONNECTIONS_REACHED":
                    for (OrderConnectionListener listener : listeners) {
                        listener.onMaxConnectionsReached();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sets the GATT connection used to look up the characteristic
     * @param gatt GATT connection used to look up the characteristic
     */
    public void setGatt(BluetoothApi gatt) {
        // A null gatt makes findCharacteristic return null, so a services-discovered event reports
        // onCharacteristicNotFound.
        this.gatt = gatt;
    }


    /**
     * Loads the origin id, session key and second random value from the given credentials
     * @param credentials device holding the origin, bluetooth key and random value
     */
    public BleCommandSession withCredentials(BeaconDevice credentials) {
        // The decoded origin must be 4 bytes and the key 16 bytes, or GPIORDER and KEY_RECEIVER
        // will throw InvalidBluetoothKeyException.
        this.originId = BoolParser.fromHex(credentials.origin);
        this.sessionKey = BoolParser.fromHex(credentials.bluetoothKey);
        // Only a random string of exactly 8 characters is decoded. A null one or one of any other
        // length is replaced by 4 fresh random bytes.
        if (credentials.random != null && credentials.random.length() == 8) {
            this.random2 = BoolParser.fromHex(credentials.random);
        } else {
            this.random2 = new byte[4];
            new SecureRandom().nextBytes(this.random2);
        }
        return this;
    }

}
