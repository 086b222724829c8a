/*
 * Holds one Bluetooth order to a device and runs it. execute registers the session's
 * BleEventReceiver for the session's own intentAction, gets a key and origin from the server or
 * through a key exchange with the device when they are missing, and connects. The receiver then
 * calls back into the helpers here: writeNextPacket for AES-encrypted headers with optional
 * chained pairing blocks, sendNextPacket for prepared packets, handleCharacteristicStep for the
 * three-step key exchange and buildPacketPayload for a CBC payload. The queue, random1, random2
 * and challenge are shared with the receiver and change with each write and reply. Each outcome is
 * a local broadcast under intentAction carrying a status.
 */
package com.sylemex.sentiolibrary.models;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.ParcelUuid;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.data.JsonModel;
import app.data.BluetoothCommandCallback;
import app.data.NoOpJsonCallback;
import api.ZalnovelApiTask;
import app.bluetooth.BluetoothApi;
import database.CalendarUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class BleOrderSession extends JsonModel {

    public static final byte[] HEADER_BYTES = new byte[]{-1, -1, -1, -2};
    public final Context context;
    /**
     * Null unless the context is a BluetoothBaseActivity. With no service, the receiver ignores
     * every event and execute's connect steps report failure.
     */
    public BluetoothApi bluetoothService;
    /**
     * Packets still to be written. The head is the one in flight, and the receiver removes it once
     * its write or reply is confirmed.
     */
    public final ArrayList<byte[]> packetQueue;
    /**
     * For orderType 1, 2, 8 and 9, the AES block of the header built by writeNextPacket; for 3 and
     * 6, the packet received from the server.
     */
    public byte[] packet;
    /**
     * Id from nextSessionId. It serves as the broadcast action for this session's events and
     * results and is passed with every BluetoothApi call.
     */
    public String intentAction;
    public byte[] data;
    public byte[] origin;
    /**
     * Fifteen zero bytes written after the header whenever pairing data is sent.
     */
    public byte[] sequence;
    public byte[] aesKey;
    /**
     * Three random bytes in each header, which the device must echo in its reply.
     */
    public byte[] random1;
    /**
     * Four bytes taken from the device's last reply, or its stored value, and sent back in the
     * next header.
     */
    public byte[] random2;
    /**
     * Optional extra payload. When set, writeNextPacket and buildPacketPayload split it into
     * 16-byte blocks behind the header.
     */
    public byte[] pairingData;
    public Device device;
    public byte orderType;
    public byte action;
    /**
     * Chooses how execute and the receiver proceed: 1 starts with a key exchange, 4 and 8 connect
     * directly and are checked again on connect, and 16 asks for an MTU instead of sending an
     * order. State 2 is the only one that passes false as the last argument of the connect calls.
     */
    public int state;
    /**
     * Random at first, then replaced by the last CBC block written, so it serves as the IV that
     * links one chained write to the next.
     */
    public byte[] challenge;
    /**
     * Set once a key exchange succeeds; a further request for one then ends the session with 999
     * instead of starting another.
     */
    public boolean keyFetched = false;
    /**
     * When set, connections other than those of orderType 10 use connectWithTimeout with this
     * value in preference to the other connect calls.
     */
    public Long connectTimeout = null;
    public final BleEventReceiver receiver;

    /**
     * Each new session draws its own id and random values and starts with four-byte zero data,
     * origin and random2. A header built before any key fetch is therefore already 4+1+4+3+4 = 16
     * bytes long.
     */
    public BleOrderSession(Context context) {
        String action = nextSessionId();
        receiver = new BleEventReceiver(this);
        this.data = new byte[]{0x00, 0x00, 0x00, 0x00};
        this.origin = new byte[]{0x00, 0x00, 0x00, 0x00};
        this.random1 = new byte[3];
        (new SecureRandom()).nextBytes(this.random1);
        this.random2 = new byte[]{0x00, 0x00, 0x00, 0x00};
        this.context = context;
        this.orderType = 0x00;
        this.action = 0x00;
        this.state = 0;
        this.intentAction = action;
        this.sequence = new byte[15];
        this.challenge = new byte[16];
        (new SecureRandom()).nextBytes(this.challenge);
        this.packetQueue = new ArrayList<>();
        if (context instanceof BluetoothBaseActivity) this.bluetoothService = ((BluetoothBaseActivity)context).getmBluetoothLeService();
    }

    public static final Object LOCK = new Object();
    public static long sessionCounter = 0;

    public static String nextSessionId() {
        // The counter all sessions share (app.data.BleDevice): an id names one session's events and connection
        synchronized (BleCommandSession.idLock) {
            // Radix 16 yields lower-case hex, so a counter of 26 gives the id 1a; the
            // post-increment inside the lock hands out each value once.
            return Long.toString(BleCommandSession.idCounter++, 16);
        }
    }

    /**
     * Sends status 999 with the JSON text in data when one is given; unlike broadcastResult, data
     * is a String here, not a String array.
     */
    public static void broadcastData(BleOrderSession session, JSONObject json) {
        Intent intent = new Intent();
        intent.setAction(session.intentAction);
        intent.putExtra("action", "com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED");
        intent.putExtra("status", 999);
        if (json != null) {
            intent.putExtra("data", json.toString());
        }
        LocalBroadcastManager.getInstance(session.context).sendBroadcast(intent);
    }

    /**
     * Status stays 999, and the specific code goes into the error extra, which is how 996 and 997
     * reach listeners.
     */
    public static void broadcastErrorCode(BleOrderSession session, int error) {
        Intent intent = new Intent();
        intent.setAction(session.intentAction);
        intent.putExtra("action", "com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED");
        intent.putExtra("status", 999);
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(session.context).sendBroadcast(intent);
    }

    /**
     * Ends the session after a failed step. Unregistering first keeps any later event from
     * reaching the receiver before the 999 result is sent.
     */
    private static void abortSession(BleOrderSession session) {
        LocalBroadcastManager.getInstance(session.context).unregisterReceiver(session.receiver);
        if (session.bluetoothService != null) {
            session.bluetoothService.disconnect(session.intentAction);
        }
        session.broadcastResult(new String[0], 999);
    }

    /**
     * Runs one step of the key exchange used by orderType 3 and 6, with step taken from the
     * receiver's counter. Step 0 writes the server's packet, step 1 sends the device's answer to
     * the server together with a fresh salt, and step 2 decrypts the device's second answer into
     * the device's Bluetooth key; other step values do nothing.
     */
    public static void handleCharacteristicStep(BleOrderSession session, BluetoothGattCharacteristic characteristic, int step, byte[] data, byte[] nonce) {
        ByteArrayOutputStream out;
        switch (step) {
            case 0:
                // The step 0 frame is the origin, the orderType byte, then the packet from the
                // server.
                out = new ByteArrayOutputStream();
                try {
                    out.write(session.origin);
                    out.write(session.orderType);
                    out.write(session.packet);
                    characteristic.setValue(out.toByteArray());
                    session.bluetoothService.writeCharacteristic(session.intentAction, characteristic);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1: {
                // The random salt is written into the caller's buffer so that step 2 can read it
                // back. A null here gets an array that step 2 never sees, so callers pass the same
                // non-null buffer to both steps.
                if (nonce == null) {
                    nonce = new byte[8];
                }
                (new SecureRandom()).nextBytes(nonce);
                String salt = CalendarUtils.bytesToHex(nonce);
                ArrayList<String> response = new ArrayList<>();
                int ordinal = session.device.type.ordinal();
                // The request code is 308 for most device types and 604 for ordinals 7, 17, 20 and
                // 40. orderType 6 also sends type, room_uid and, when known, button_type, or only
                // room_uid for the four listed ordinals.
                if (ordinal != 7 && ordinal != 17 && ordinal != 20 && ordinal != 40) {
                    response.add(String.valueOf(308));

                    if (session.orderType == 6) {
                        response.add("type");
                        response.add(String.valueOf(session.device.type.code));
                        response.add("room_uid");
                        response.add(session.device.roomUid);

                        if (session.device.buttonType != Device.ButtonType.UNKNOWN) {
                            response.add("button_type");
                            response.add(String.valueOf(session.device.buttonType.code));
                        }
                    }
                } else {
                    response.add(Integer.toString(604));
                    if (session.orderType == 6) {
                        response.add("room_uid");
                        response.add(session.device.roomUid);
                    }
                }
                response.add("uid");
                response.add(session.device.uid);

                response.add("gen_key");
                response.add(salt);

                response.add("packet");
                response.add(CalendarUtils.bytesToHex(data));
                // Parameters go out as the request code followed by alternating names and values,
                // for example 308, uid, the uid, gen_key, the salt, packet and the reply as hex.
                new BluetoothCommandCallback(session, session.context).execute(response.toArray(new String[0]));
                break;
            }
            case 2:
                try {
                    // The decryption key is the nonce, the Bluetooth id and the origin, in this order
                    out = new ByteArrayOutputStream();
                    out.write(nonce);
                    out.write(CalendarUtils.hexToBytes(session.device.getBluetoothId()));
                    out.write(session.origin);
                    byte[] byteKey = out.toByteArray();
                    // AES accepts only 16, 24 or 32 key bytes, so the three parts must add up to
                    // one of these lengths; any other length makes init throw, and the session is
                    // aborted.
                    SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    // With NoPadding, the reply must be a whole number of 16-byte blocks; the
                    // plaintext, as hex, becomes the device's Bluetooth key.
                    byte[] originBytes = cipher.doFinal(data);
                    session.device.setBluetoothKey(CalendarUtils.bytesToHex(originBytes));
                    session.device.setOrigin(CalendarUtils.bytesToHex(session.origin));

                    ContentValues deviceValues = new ContentValues();
                    deviceValues.put("bluetooth_key", session.device.getBluetoothKey());
                    deviceValues.put("origin", session.device.getOrigin());

                    // The local device row whose bluetooth_id matches is updated with the new key
                    // and origin.
                    new NoOpJsonCallback(session.context).execute("WritableDatabase", "Update", "device", deviceValues, "bluetooth_id=?", new String[]{session.device.getBluetoothId()});

                    int ordinal = session.device.type.ordinal();
                    // Device types other than ordinals 14, 17 and 40 also report the new origin
                    // and key to the server with request 321, and that task is not awaited.
                    if (ordinal != 14 && ordinal != 17 && ordinal != 40) {
                        String[] keyResponseParams = new String[7];
                        keyResponseParams[0] = String.valueOf(321);
                        keyResponseParams[1] = "uid";
                        keyResponseParams[2] = session.device.uid;
                        keyResponseParams[3] = "origin";
                        keyResponseParams[4] = session.device.getOrigin();
                        keyResponseParams[5] = "origin_key";
                        keyResponseParams[6] = session.device.getBluetoothKey();
                        AsyncTask bkrt = (new ZalnovelApiTask(session.context)).execute(keyResponseParams);
                    }

                    String key2 = session.device.getBluetoothKey();
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(session.context);

                    bm.unregisterReceiver(session.receiver);

                    session.bluetoothService.disconnect(session.intentAction);

                    // Status 60 marks a finished key exchange; startKeyExchange treats any status
                    // but 999 as success.
                    session.broadcastResult(new String[0], 60);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any failure, such as a wrong key length or a reply that is not whole blocks,
                    // ends the session through abortSession with 999.
                    abortSession(session);
                } catch (Exception e) {
                    e.printStackTrace();
                    abortSession(session);
                }
                break;
        }
    }

    /**
     * Builds and writes the next frame for orderType 1, 2, 8 and 9. The 16-byte header origin(4),
     * action(1), data(4), random1(3), random2(4) is AES-ECB encrypted into packet. The frame is
     * origin, orderType and that packet, followed, only when pairing data is set, by the sequence
     * bytes and the queue head's blocks, each encrypted and led by its two index bytes. Any
     * failure aborts the session with 999.
     */
    public static void writeNextPacket(BleOrderSession session) {
        try {
            BluetoothGattCharacteristic characteristic = session.findCharacteristic(session.bluetoothService);

            if (characteristic == null) {
                throw new Exception("characteristic is null");
            }

            byte[] dataOut = session.data;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(session.origin);
            out.write(session.action);
            out.write(dataOut);
            out.write(session.random1);
            out.write(session.random2);

            session.toString();
            // Exactly 16 bytes must go in, as NoPadding requires; the parts above add up to that
            // only while origin and data are 4 bytes, random1 is 3 and random2 is 4.
            session.packet = encryptEcb(session.aesKey, out.toByteArray());

            out = new ByteArrayOutputStream();
            // Pairing data is split into queue entries only while the queue is empty: before the
            // first chunk is sent, or after a device reply has cleared the queue for a restart.
            if (session.pairingData != null && session.packetQueue.isEmpty()) {

                // From version 2.3 on, the challenge goes ahead of the pairing data
                if (CalendarUtils.compareVersions(session.device.version, "2.3") >= 0) {
                    out.write(session.challenge);
                }

                out.write(session.pairingData);
                byte[] dataToEncrypt = out.toByteArray();
                out = new ByteArrayOutputStream();

                // precount rounds the byte count up to whole blocks, and count rounds the blocks
                // up to entries of three. For example, a 16-byte challenge plus 40 bytes of
                // pairing data gives 56 bytes, 4 blocks and 2 entries: one of 54 bytes holding
                // blocks 0, 1 and 2, and one of 18 bytes holding block 3.
                int precount = dataToEncrypt.length / 16;
                if (dataToEncrypt.length % 16 != 0) {
                    precount += 1;
                }

                int i;
                int k = 0;
                int count = precount / 3;
                if (precount % 3 != 0) {
                    count += 1;
                }

                byte[] blocksCount = new byte[1];
                // Carries the last block index, so 4 blocks carry 3.
                blocksCount[0] = (byte) (precount - 1);

                // Each queued packet holds up to three blocks, each prefixed with its index and the last index
                for (i = 0; i < count; ++i)  {
                    for (int j = 0; k < precount && j < 3; ++k, ++j) {
                        byte[] b = new byte[1];
                        b[0] = (byte) k;
                        out.write(b);
                        out.write(blocksCount);
                        // copyOfRange pads the final block with zeros when the data ends inside
                        // it, so every block is 16 bytes.
                        out.write(Arrays.copyOfRange(dataToEncrypt, k * 16, (k * 16) + 16));
                    }
                    session.packetQueue.add(out.toByteArray());
                    out = new ByteArrayOutputStream();
                }
            }

            out.write(session.origin);
            out.write(session.orderType);
            out.write(session.packet);

            if (session.pairingData != null) {

                // With a 4-byte origin and a full entry, the frame is 4+1+16+15+3×18 = 90 bytes.
                out.write(session.sequence);

                CalendarUtils.bytesToHex(out.toByteArray());
                byte[] nextPacketQueue = session.packetQueue.get(0);
                // Each 18-byte entry is split into its 2-byte index prefix and its 16-byte block,
                // and only the blocks are encrypted.
                int l = nextPacketQueue.length / 18;
                ArrayList<byte[]> bl = new ArrayList<>();

                for (int i = 0; i < l; ++i) {
                    nextPacketQueue = session.packetQueue.get(0);
                    byte[] nbl;
                    nbl = Arrays.copyOfRange(nextPacketQueue, i * 18, (i + 1) * 18);
                    byte[] nbl2;
                    nbl2 = Arrays.copyOfRange(nbl, 2, nbl.length);
                    bl.add(nbl2);
                    CalendarUtils.bytesToHex(nbl);
                }

                ArrayList<byte[]> blocks;
                // Devices below version 2.3 get each block encrypted on its own; from 2.3 on, the
                // blocks form a CBC chain seeded with challenge.
                if (CalendarUtils.compareVersions(session.device.version, "2.3") < 0) {
                    blocks = encryptEcbChain(session.aesKey, bl);
                } else {
                    blocks = encryptCbcChain(session.aesKey, bl, session.challenge);
                }

                for (int i = 0; i < l; ++i) {
                    nextPacketQueue = session.packetQueue.get(0);
                    byte[] nextPacketQueue2;
                    nextPacketQueue2 = Arrays.copyOfRange(nextPacketQueue, i * 18, (i + 1) * 18);
                    out.write(Arrays.copyOfRange(nextPacketQueue2, 0, 2));
                    // challenge ends as the last encrypted block, which seeds the CBC chain of the
                    // next queue entry, so entries must be sent in order.
                    session.challenge = blocks.get(i);
                    CalendarUtils.bytesToHex(session.challenge);
                    out.write(session.challenge);
                }
            }

            characteristic.setValue(out.toByteArray());
            session.bluetoothService.writeCharacteristic(session.intentAction, characteristic);
        } catch (IOException io) {
            io.printStackTrace();
            abortSession(session);
        } catch (Exception e) {
            e.printStackTrace();
            abortSession(session);
        }
    }

    /**
     * Writes the queue head as it stands, for orderType 10 and for replies to 10 and 11. An empty
     * queue writes nothing, removing sent packets is left to the receiver, and a missing
     * characteristic aborts the session.
     */
    public final void sendNextPacket() {
        try {
            BluetoothGattCharacteristic characteristic = findCharacteristic(bluetoothService);

            if (characteristic == null) {
                throw new Exception("characteristic is null");
            }

            if (!packetQueue.isEmpty()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(packetQueue.get(0));
                characteristic.setValue(out.toByteArray());

                bluetoothService.writeCharacteristic(intentAction, characteristic);
            }
        } catch (IOException io) {
            io.printStackTrace();
            abortSession(this);
        } catch (Exception e) {
            e.printStackTrace();
            abortSession(this);
        }
    }

    /**
     * Starts the session and returns its intentAction so the caller can listen for the result.
     * orderType 3 and 6 first fetch the origin and packet from the server, other types make sure a
     * key and origin exist before connecting, and state chooses the connect call; later steps run
     * in BleEventReceiver.
     */
    public final String execute() {
        Context c = this.context;
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(c);

        IntentFilter filter = new IntentFilter(intentAction);
        bm.unregisterReceiver(this.receiver);   // once, however often the session runs (startKeyExchange runs it again)
        bm.registerReceiver(this.receiver, filter);

        boolean dbc = false;

        switch (this.orderType) {
            case 3: {
                ArrayList<String> response = new ArrayList<>();
                int ordinal = this.device.type.ordinal();
                if (ordinal != 7 && ordinal != 17 && ordinal != 20 && ordinal != 40) {
                    response.add(String.valueOf(308));
                } else {
                    response.add(String.valueOf(604));
                }

                response.add("uid");
                response.add(this.device.uid);
                // On success, origin comes from the bluetooth_id field and packet from the packet
                // field; a JSON error is only printed, and nothing is broadcast.
                new ZalnovelApiTask(c) {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            BleOrderSession.this.origin = CalendarUtils.hexToBytes(json.getString("bluetooth_id"));
                            BleOrderSession.this.packet = CalendarUtils.hexToBytes(json.getString("packet"));

                            boolean failed = true;
                            if (BleOrderSession.this.bluetoothService != null) {
                                if (BleOrderSession.this.connectTimeout != null) {
                                    failed = !BleOrderSession.this.bluetoothService.connectWithTimeout(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.connectTimeout, BleOrderSession.this.state != 2);
                                } else {
                                    failed = !BleOrderSession.this.bluetoothService.connect(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.state != 2);
                                }
                            }
                            // Status 999 covers both a missing service and a refused connection
                            // attempt.
                            if (failed) {
                                BleOrderSession.this.broadcastResult(new String[0], 999);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        if (BleOrderSession.this.bluetoothService != null) {
                            BleOrderSession.this.bluetoothService.disconnect(BleOrderSession.this.intentAction);
                        }
                        BleOrderSession.this.broadcastResult(new String[0], 999);
                    }

                    @Override
                    public void onConnectionError() {
                        Context dialogContext = BleOrderSession.this.context;
                        if (BleOrderSession.this.bluetoothService != null) {
                            BleOrderSession.this.bluetoothService.disconnect(BleOrderSession.this.intentAction);
                        }
                        // Code 997 travels as the error extra of a 999 status. The dialog appears
                        // only when the context can host one; otherwise its exception is
                        // swallowed.
                        BleOrderSession.broadcastErrorCode(BleOrderSession.this, 997);
                        try {
                            new AlertDialog.Builder(dialogContext).setMessage(dialogContext.getString(R.string.check_internet_connection))
                                    .setPositiveButton(dialogContext.getString(R.string.accept), new DismissClickListener()).create().show();
                        } catch (Exception e) {
                        }
                    }
                }.execute(response.toArray(new String[0]));
                break;
            }
            case 6: {
                ArrayList<String> response1 = new ArrayList<>();
                int ordinal = this.device.type.ordinal();
                if (ordinal != 7 && ordinal != 17 && ordinal != 20 && ordinal != 40) {
                    response1.add(String.valueOf(308));
                } else {
                    response1.add(String.valueOf(604));
                }
                response1.add("uid");
                response1.add(this.device.uid);
                response1.add("room_uid");
                response1.add(this.device.roomUid);
                response1.add("type");
                response1.add(String.valueOf(this.device.type.code));
                // button_type is sent whenever getAllowedButtonTypes returns a list, whatever
                // buttonType holds.
                if (this.device.getAllowedButtonTypes() != null) {
                    response1.add("button_type");
                    response1.add(String.valueOf(this.device.buttonType.code));
                }

                ZalnovelApiTask rest = new ZalnovelApiTask(c) {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            BleOrderSession.this.origin = CalendarUtils.hexToBytes(json.getString("bluetooth_id"));
                            BleOrderSession.this.packet = CalendarUtils.hexToBytes(json.getString("packet"));

                            boolean failed = true;
                            if (BleOrderSession.this.bluetoothService != null) {
                                if (BleOrderSession.this.connectTimeout != null) {
                                    failed = !BleOrderSession.this.bluetoothService.connectWithTimeout(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.connectTimeout, BleOrderSession.this.state != 2);
                                } else {
                                    failed = !BleOrderSession.this.bluetoothService.connect(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.state != 2);
                                }
                            }
                            if (failed) {
                                // Unlike orderType 3, this path reports 997 when connecting fails
                                // and 998 when the server rejects the request.
                                BleOrderSession.this.broadcastResult(new String[0], 997);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        if (BleOrderSession.this.bluetoothService != null) {
                            BleOrderSession.this.bluetoothService.disconnect(BleOrderSession.this.intentAction);
                        }
                        BleOrderSession.this.broadcastResult(new String[0], 998);
                    }

                    @Override
                    public void onConnectionError() {
                        if (BleOrderSession.this.bluetoothService != null) {
                            BleOrderSession.this.bluetoothService.disconnect(BleOrderSession.this.intentAction);
                        }
                        BleOrderSession.this.broadcastResult(new String[0], 997);
                    }
                };
                rest.execute(response1.toArray(new String[0]));
                break;
            }
            default:
                // States 4 and 8 set dbc and fall through, without a break, into the shared path,
                // where dbc selects connectDirect.
                switch (this.state) {
                    case 4:
                    case 8:
                        dbc = true;
                    case 0:
                    case 2:
                    case 16:
                        // A key shorter than 16 bytes, or a missing origin, means there is no
                        // usable key. It is then requested from the server or, for ordinals 14, 17
                        // and 40, obtained from the device through startKeyExchange.
                        if (this.aesKey == null || this.aesKey.length < 16 || this.origin == null) {
                            // dbc is copied into a final variable so that the anonymous task can
                            // read it.
                            final boolean triggerConnect = dbc;
                            ZalnovelApiTask ksta = new ZalnovelApiTask(c) {
                                @Override
                                public void onSuccess(String response) {
                                    new Thread(() -> { // connecting waits for the device's address to be free: off the main thread
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            BleOrderSession.this.origin = CalendarUtils.hexToBytes(json.getString("origin"));
                                            BleOrderSession.this.aesKey = CalendarUtils.hexToBytes(json.getString("origin_key"));

                                            // A server answer still without a usable key, bad JSON
                                            // and a connection error all fall back to
                                            // startKeyExchange.
                                            if (BleOrderSession.this.aesKey == null || BleOrderSession.this.aesKey.length < 16 || BleOrderSession.this.origin == null) {
                                                BleOrderSession.this.startKeyExchange();
                                            } else {
                                                boolean failed = true;
                                                if (BleOrderSession.this.bluetoothService != null) {
                                                    // The fetched key and origin are cached on the
                                                    // device before connecting.
                                                    BleOrderSession.this.device.setBluetoothKey(CalendarUtils.bytesToHex(BleOrderSession.this.aesKey));
                                                    BleOrderSession.this.device.setOrigin(CalendarUtils.bytesToHex(BleOrderSession.this.origin));
                                                    BleOrderSession.this.device.cache(BleOrderSession.this.context);

                                                    // connectWithTimeout takes precedence over
                                                    // connectDirect when a timeout is set, even for
                                                    // states 4 and 8.
                                                    if (BleOrderSession.this.connectTimeout != null) {
                                                        failed = !BleOrderSession.this.bluetoothService.connectWithTimeout(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.connectTimeout, BleOrderSession.this.state != 2);
                                                    } else if (triggerConnect) {
                                                        failed = !BleOrderSession.this.bluetoothService.connectDirect(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction);
                                                    } else {
                                                        failed = !BleOrderSession.this.bluetoothService.connect(BleOrderSession.this.context, Device.getMAC(BleOrderSession.this.device.getBluetoothId()), BleOrderSession.this.intentAction, BleOrderSession.this.state != 2);
                                                    }
                                                }
                                                if (failed) {
                                                    BleOrderSession.this.broadcastResult(new String[0], 999);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            BleOrderSession.this.startKeyExchange();
                                        }
                                    }).start();
                                }

                                @Override
                                public void onConnectionError() {
                                    BleOrderSession.this.startKeyExchange();
                                }
                            };

                            int ordinal = this.device.type.ordinal();
                            if (ordinal != 14 && ordinal != 17 && ordinal != 40) {
                                ksta.execute(String.valueOf(320), "uid", this.device.uid);
                            } else {
                                this.startKeyExchange();
                            }
                        } else {
                            if (this.bluetoothService != null) {
                                // orderType 10 connects by the device's address with fixed
                                // arguments, while other types connect by the MAC derived from the
                                // Bluetooth id. dbc is reused here to hold whether connecting
                                // failed.
                                if (this.orderType == 10) {
                                    dbc = !this.bluetoothService.connectToAddress(c, this.device.getAddress(), this.intentAction, false, 10, 0L, 0L);
                                } else if (this.connectTimeout != null) {
                                    dbc = !this.bluetoothService.connectWithTimeout(c, Device.getMAC(this.device.getBluetoothId()), this.intentAction, this.connectTimeout, this.state != 2);
                                } else if (dbc) {
                                    dbc = !this.bluetoothService.connectDirect(this.context, Device.getMAC(this.device.getBluetoothId()), this.intentAction);
                                } else {
                                    dbc = !this.bluetoothService.connect(c, Device.getMAC(this.device.getBluetoothId()), this.intentAction, this.state != 2);
                                }
                                if (dbc) {
                                    this.broadcastResult(new String[0], 999);
                                }
                            } else {
                                this.broadcastResult(new String[0], 999);
                            }
                        }
                        break;
                    // State 1 goes straight to a key exchange; any other state only registers the
                    // receiver.
                    case 1:
                        this.startKeyExchange();
                        break;
                }
        }

        return this.intentAction;
    }

    private static final String BLESTED_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Accepts a scan result only when its advertisement lists the same service UUID that
     * findCharacteristic looks up. A missing result, scan record or UUID list gives false.
     */
    public static final boolean isTargetDevice(ScanResult device) {
        if (device == null) {
            return false;
        }

        ScanRecord record = device.getScanRecord();
        if (record == null) {
            return false;
        }

        ParcelUuid serviceUuid = ParcelUuid.fromString(BLESTED_SERVICE_UUID);
        List<ParcelUuid> serviceUuids = record.getServiceUuids();
        if (serviceUuids == null) {
            return false;
        }

        return serviceUuids.contains(serviceUuid);
    }

    /**
     * Encrypts the blocks as one CBC stream, so each output block depends on iv and on every block
     * before it; every block must be 16 bytes. With a null iv the provider picks the IV, an empty
     * key returns the same list unencrypted, and an empty list throws from get(-1).
     */
    public static ArrayList<byte[]> encryptCbcChain(byte[] key, ArrayList<byte[]> blocks, byte[] iv) throws Exception {

        if (key.length == 0) {
            return blocks;
        }
        ArrayList<byte[]> encryptedBlocks = new ArrayList<>();
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        CalendarUtils.bytesToHex(iv);

        if (iv != null) {
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        }

        // update handles every block but the last, and doFinal handles the last, which resets the
        // cipher for the next call.
        for (int i = 0; i < blocks.size() - 1; ++i) {
            encryptedBlocks.add(cipher.update(blocks.get(i)));
        }

        encryptedBlocks.add(cipher.doFinal(blocks.get(blocks.size() - 1)));
        return encryptedBlocks;
    }

    /**
     * Same shape as encryptCbcChain, but ECB encrypts each 16-byte block independently, so equal
     * blocks give equal output.
     */
    public static ArrayList<byte[]> encryptEcbChain(byte[] key, ArrayList<byte[]> blocks) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        if (key.length == 0) {
            return blocks;
        }
        ArrayList<byte[]> encryptedBlocks = new ArrayList<>();
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);

        for (int i = 0; i < blocks.size() - 1; ++i) {
            encryptedBlocks.add(cipher.update(blocks.get(i)));
        }

        encryptedBlocks.add(cipher.doFinal(blocks.get(blocks.size() - 1)));
        return encryptedBlocks;
    }

    /**
     * Encrypts one buffer with AES-ECB. The length must be a multiple of 16 or doFinal throws, and
     * an empty key returns the input unencrypted.
     */
    public static byte[] encryptEcb(byte[] aesKeyBytes, byte[] dataToEncrypt) throws Exception {
        if (aesKeyBytes.length == 0) {
            return dataToEncrypt;
        }

        SecretKeySpec aesKey = new SecretKeySpec(aesKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        return cipher.doFinal(dataToEncrypt);
    }

    /**
     * Fetches a key from the device through a second session of orderType 3, then runs this
     * session again once that one has finished. keyFetched allows this only once; a second call
     * ends the session with 999.
     */
    public final void startKeyExchange() {
        if (this.keyFetched) {
            this.broadcastResult(new String[0], 999);
        }
        else {
            Context c = this.context;
            Device device = this.device;
            BleOrderSession kf = new BleOrderSession(c);
            kf.orderType = 3;
            // The return value of sendBleOrder is the action that the listener below filters on.
            String kia = device.sendBleOrder(kf);
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(c);

            BroadcastReceiver kr = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getStringExtra("action");

                    if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
                        bm.unregisterReceiver(this);

                        int bdk = intent.getIntExtra("status", -1);
                        // A failed inner session is passed on as this session's own result, by
                        // copying all its extras under this session's action.
                        if (bdk == 999) {
                            if (BleOrderSession.this.bluetoothService != null) {
                                BleOrderSession.this.bluetoothService.disconnect(kia);
                            }
                            Intent forward = new Intent();
                            forward.setAction(BleOrderSession.this.intentAction);
                            forward.putExtras(intent);
                            LocalBroadcastManager.getInstance(BleOrderSession.this.context).sendBroadcast(forward);
                        }
                        else {
                            // Any other status, such as 60 from the exchange's last step, counts
                            // as success. Key and origin are read back from the device, state is
                            // reset to 0 so execute does not go back to state 1's key exchange,
                            // and execute runs on a new thread.
                            BleOrderSession.this.aesKey = CalendarUtils.hexToBytes(BleOrderSession.this.device.getBluetoothKey());
                            BleOrderSession.this.origin = CalendarUtils.hexToBytes(BleOrderSession.this.device.getOrigin());
                            BleOrderSession.this.keyFetched = true;
                            BleOrderSession.this.state = 0;
                            Thread thread = new Thread(() -> BleOrderSession.this.execute());
                            thread.start();
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(kia);
            bm.registerReceiver(kr, filter);
        }
    }

    /**
     * Builds the orderType 11 payload: origin, the orderType byte and the queue head's 16-byte
     * blocks encrypted as one CBC chain with challenge as the IV. With pairing data and an empty
     * queue, challenge and pairing data always go into a single entry of whole blocks with no
     * index bytes, whatever the device version. For example, a 16-byte challenge plus 20 bytes of
     * data fills 3 blocks, so with a 4-byte origin the payload is 53 bytes. An empty queue without
     * pairing data throws from get(0).
     */
    public final byte[] buildPacketPayload() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (pairingData != null && packetQueue.isEmpty()) {
            out.write(challenge);
            out.write(pairingData);

            byte[] dataToEncrypt = out.toByteArray();
            out = new ByteArrayOutputStream();

            int precount = dataToEncrypt.length / 16;
            if (dataToEncrypt.length % 16 != 0) {
                precount += 1;
            }

            for (int k = 0; k < precount; ++k) {
                out.write(Arrays.copyOfRange(dataToEncrypt, k * 16, (k * 16) + 16));
            }

            packetQueue.add(out.toByteArray());
        }

        out = new ByteArrayOutputStream();
        out.write(origin);
        out.write(orderType);

        CalendarUtils.bytesToHex(out.toByteArray());
        byte[] dataToEncrypt = packetQueue.get(0);
        int l = dataToEncrypt.length / 16;
        ArrayList<byte[]> bl = new ArrayList<>();

        for (int i = 0; i < l; ++i) {
            dataToEncrypt = packetQueue.get(0);
            byte[] dd;
            dd = Arrays.copyOfRange(dataToEncrypt, i * 16, (i + 1) * 16);
            byte[] dd2;
            dd2 = Arrays.copyOfRange(dd, 0, dd.length);
            bl.add(dd2);
            CalendarUtils.bytesToHex(dd);
        }

        ArrayList<byte[]> blocks = encryptCbcChain(aesKey, bl, challenge);

        for (int i = 0; i < l; ++i) {
            // challenge ends as the last encrypted block, ready to seed the next chain.
            challenge = blocks.get(i);
            CalendarUtils.bytesToHex(challenge);
            out.write(challenge);
        }

        return out.toByteArray();
    }

    /**
     * Returns null when there is no service, when the connection has no service with this UUID, or
     * when that service lacks the characteristic.
     */
    public final BluetoothGattCharacteristic findCharacteristic(BluetoothApi service) {
        if (service == null) {
            return null;
        }

        BluetoothGattService gatt = service.getService(this.intentAction, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        if (gatt == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = gatt.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        return characteristic;
    }

    @Override
    public final boolean fromJson(JSONObject json) {
        // Always throws, because a session cannot be read from JSON.
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        // Lists the origin, action, data, both random values and the key as hex, one per line.
        return "Ble Origin: " + CalendarUtils.bytesToHex(this.origin) + "\n" +
                "Action: " + CalendarUtils.bytesToHex(new byte[]{this.action}) + "\n" +
                "Data: " + CalendarUtils.bytesToHex(this.data) + "\n" +
                "Random 1: " + CalendarUtils.bytesToHex(this.random1) + "\n" +
                "Random 2: " + CalendarUtils.bytesToHex(this.random2) + "\n" +
                "Key: " + CalendarUtils.bytesToHex(this.aesKey);
    }

    /**
     * Sends the status together with a String array in data to whoever listens for this session's
     * intentAction.
     */
    public final void broadcastResult(String[] params, int status) {
        Intent intent = new Intent();
        intent.setAction(this.intentAction);
        intent.putExtra("action", "com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED");
        intent.putExtra("status", status);
        intent.putExtra("data", params);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
