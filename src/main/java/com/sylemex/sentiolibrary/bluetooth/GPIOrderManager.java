/*
 * Sends GPIORDER and NFC card-list commands to a Bluetooth LE device through the shared
 * BluetoothSingleton service and decodes the replies. Most order methods fill a new BleDevice with
 * a command, an action and usually a 4-byte big-endian payload built with ByteBuffer or
 * BluetoothHelpers, call sendOrder and then finishOrder, and read orders decode the raw reply with
 * GeneralReadResponse or TimeReadResponse using the device's Bluetooth key. In most methods the
 * seven listed Bluetooth send failures are handed, with the service and command, to
 * BluetoothHelpers.wrapUnknownError and its result is thrown, while readTime lets them propagate
 * and testInfrared only prints them. Lock replies pass through parseLockResult, which maps a
 * status byte through LOCK_STATUS_NAMES and ActionType to a checked exception. The only state is
 * the lazily created singleton and its application Context.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;


import app.bluetooth.scan.BluetoothHelpers;
import app.data.BleDevice;
import app.data.PacketQueryResult;
import app.device.UnsupportedDevice;
import app.requests.BluetoothSingleton;

import util.ResponseParser;
import util.HeaderUtils;
import util.BoolParser;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.nio.ByteBuffer;

import util.ActionType;

public final class GPIOrderManager {

    /**
     * Monitor that getInstance holds while it checks and creates instance, so concurrent first
     * calls build only one object.
     */
    public static final Object lock = new Object();
    /**
     * Set by getInstance under lock; it stays null until the first call.
     */
    public static GPIOrderManager instance;
    /**
     * Holds the application-wide context taken from whatever context the constructor received;
     * every order passes it on to BleDevice and to the service lookup.
     */
    public final Context context;

    /**
     * Returns the shared instance and creates it on the first call; the context given on any later
     * call is ignored. Calling the public constructor directly makes a separate instance outside
     * this one.
     */
    public static GPIOrderManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new GPIOrderManager(context);
            }
            return instance;
        }
    }

    public GPIOrderManager(Context context) {
        // Calls getApplicationContext on the argument, so a null context fails here with a
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    /**
     * Checked wrapper for order failures; readTime wraps reply-parsing errors in it through the
     * Exception constructor, which keeps the cause.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
            super();
        }

        public UnknownErrorException(String errorMessage) {
            super(errorMessage);
        }

        public UnknownErrorException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Thrown by updateNfcCardList when the device reports NFC list updates as NOT_SUPPORTED.
     */
    public static class GPIOrderNotSupportedException extends Exception {

    }

    /**
     * Thrown by parseLockResult when its switch value is 1; the four exception types that follow
     * cover the values 2 to 5 in the order they are declared.
     */
    public static class DeviceNotCalibratedException extends Exception {
    }

    public static class DoorOpenedException extends Exception {
    }

    public static class BatteryLowException extends Exception {

        /**
         * The 16-bit value from reply bytes 1 and 2, which parseLockResult would otherwise have
         * returned.
         */
        public final int batteryLevel;

        public BatteryLowException(int batteryLevel) {
            this.batteryLevel = batteryLevel;
        }
    }

    public static class ErrorActionLockException extends Exception {
    }

    public static class LockerAlreadyClosedException extends Exception {
    }

    /**
     * Keeps the decoded low four bits of a hardware byte; the raw byte itself is not stored.
     */
    public static class HardwareNotPresentException extends Exception {
        public final HardwareFlags hardware;

        public HardwareNotPresentException(byte hardwareByte) {
            hardware = new HardwareFlags(hardwareByte);
        }
    }

    /**
     * Decodes its byte the same way as HardwareNotPresentException.
     */
    public static class MoreHardwareThanExpectException extends Exception {
        public final HardwareFlags hardware;

        public MoreHardwareThanExpectException(byte hardwareByte) {
            hardware = new HardwareFlags(hardwareByte);
        }
    }

    public static class WifiStatusErrorException extends Exception {

    }

    public static class InvalidDeviceFirmwareVersionException extends Exception {
        public InvalidDeviceFirmwareVersionException() {
            super();
        }

        public InvalidDeviceFirmwareVersionException(String message) {
            super(message);
        }
    }

    /**
     * value matches ordinal() for all three constants (0, 1, 2).
     */
    public enum SecurityMode {
        DISABLED(0),
        SOFT(1),
        HARD(2);

        public final int value;

        SecurityMode(int value) {
            this.value = value;
        }
    }

    /**
     * Unlike the first four constants, ERROR's value 255 differs from its ordinal() 4, so numeric
     * codes have to be read from value.
     */
    public enum VersionType {
        CURRENT_VERSION(0),
        ORIGINAL_VERSION(1),
        DEVICE_TYPE(2),
        ORIGINAL_TYPE(3),
        ERROR(255);

        public final int value;

        VersionType(int value) {
            this.value = value;
        }
    }

    /**
     * Splits one byte into its four lowest bits and drops bits 4 to 7. For example, 0x0A (binary
     * 1010) sets bit1Set and bit3Set and leaves bit0Set and bit2Set false.
     */
    public static final class HardwareFlags {
        public final boolean bit0Set;
        public final boolean bit1Set;
        public final boolean bit2Set;
        public final boolean bit3Set;

        public HardwareFlags(byte hardwareByte) {
            bit0Set = (hardwareByte & 0x01) == 0x01;
            bit1Set = (hardwareByte & 0x02) == 0x02;
            bit2Set = (hardwareByte & 0x04) == 0x04;
            bit3Set = (hardwareByte & 0x08) == 0x08;
        }
    }

    public enum HardwareStatus {
        OK(0),
        HARDWARE_NOT_PRESENT(1),
        MORE_HARDWARE_THAN_EXPECTED(2),
        ERROR(3);

        public final byte value;

        HardwareStatus(int value) {
            // The int argument is narrowed to a byte, and the values 0 to 3 all fit.
            this.value = (byte) value;
        }

        /**
         * Linear search over the four constants by byte value. An unknown code such as 7 or -1
         * falls back to ERROR, which code 3 also returns, so callers cannot tell the two cases
         * apart.
         */
        public static HardwareStatus fromCode(byte code) {
            for (HardwareStatus status : values()) {
                if (status.value == code) {
                    return status;
                }
            }
            return ERROR;
        }
    }

    /** The lock reply statuses (value = position + 1, see util.ActionType); byte 3 of a reply is the position. */
    public static final String[] LOCK_STATUS_NAMES = {"NONE", "NOT_CALIBRATED", "DOOR_OPENED", "BATTERY_LOW", "ERROR_ACTION_LOCK", "LOCKER_ALREADY_CLOSED"};

    /** The status byte a device sends for the lock status with this value. */
    public static int lockStatusCode(int value) {
        return ActionType.ordinal(value);
    }

    /**
     * Indexes the name table with the same ActionType.ordinal result as lockStatusCode, so any
     * position outside 0 to 5 throws ArrayIndexOutOfBoundsException instead of returning a name.
     */
    public static String lockStatusName(int value) {
        return LOCK_STATUS_NAMES[ActionType.ordinal(value)];
    }

    /** The value of the lock status with this name (valueOf). */
    public static int lockStatusOf(String name) {
        // Case-sensitive linear match with equals that returns position + 1, so "NONE" gives 1 and
        // "LOCKER_ALREADY_CLOSED" gives 6. A null or unknown name matches nothing and ends in
        // IllegalArgumentException.
        for (int i = 0; i < LOCK_STATUS_NAMES.length; i++) {
            if (LOCK_STATUS_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No enum constant LOCK_STATUS." + name);
    }

    /**
     * Reads data[1] to data[3] of an already decoded reply, so data must hold at least four bytes
     * or an ArrayIndexOutOfBoundsException escapes. Returns the 16-bit value only when the status
     * maps to none of the exception cases.
     */
    public static int parseLockResult(GeneralReadResponse lockResponse) throws DeviceNotCalibratedException, DoorOpenedException, BatteryLowException, ErrorActionLockException, LockerAlreadyClosedException {
        // Padding with two zero bytes makes bytes 1 and 2 an unsigned big-endian value. For
        // example, 0x01 and 0x2C give 0x0000012C, which is 300, and 0xFF 0xFF gives 65535 rather
        // than a negative number.
        int lockResult = ByteBuffer.wrap(new byte[]{0, 0, lockResponse.data[1], lockResponse.data[2]}).getInt();
        // The same padding is applied to byte 3, so it reads as 0 to 255; a raw 0xFF byte becomes
        // 255, not -1.
        int httpCode = ByteBuffer.wrap(new byte[]{0, 0, 0, lockResponse.data[3]}).getInt();
        // Stays "NONE" when no code in the loop matches byte 3.
        String serverResp = "NONE";
        // Tries each code from ActionType.allCodes(6) and keeps the name of the first code whose
        // status byte equals byte 3.
        for (int c : ActionType.allCodes(6)) {
            if (lockStatusCode(c) == httpCode) {
                serverResp = lockStatusName(c);
                break;
            }
        }
        // Turns the name back into its position + 1 and passes that through ActionType.codeOf.
        // Only results 1 to 5 raise an exception; anything else falls through to the return.
        switch (ActionType.codeOf(lockStatusOf(serverResp))) {
            case 1:
                throw new DeviceNotCalibratedException();
            case 2:
                throw new DoorOpenedException();
            case 3:
                // The battery exception carries lockResult, so callers can still read the value.
                throw new BatteryLowException(lockResult);
            case 4:
                throw new ErrorActionLockException();
            case 5:
                throw new LockerAlreadyClosedException();
        }
        return lockResult;
    }

    /**
     * Sends a LOCK order and returns the value from parseLockResult; the lock status in the reply
     * may instead come back as one of the five lock exceptions.
     */
    public int lockDoor(Device gowayDevice, int lockNum, int closeState) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException, DeviceNotCalibratedException, BatteryLowException, ErrorActionLockException, DoorOpenedException, LockerAlreadyClosedException {
        // getInstance may throw BluetoothInitializationException. The call sits outside the try,
        // so the exception reaches the caller unchanged, as in the other order methods.
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice data = new BleDevice(context);
        // Copies the service's current gatt reference into the command when the command is built.
        data.gatt = service.gatt;
        data.command = BleCommandSession.Command.GPIORDER;
        data.action = BleCommandSession.Action.LOCK;
        // closeState is shifted up one byte and OR-ed with the encoded lockNum. With closeState 1
        // and an encoded lockNum of 3, the int is 0x00000103, sent as 00 00 01 03. An encoded
        // value above 255 would overlap the closeState bits.
        data.data = ByteBuffer.allocate(4).putInt(closeState << 8 | HeaderUtils.encodeValue(lockNum)).array();
        try {
            // sendOrder returns the raw reply, which is decoded with the device's Bluetooth key.
            // finishOrder runs only after both steps succeed, and the lock exceptions from
            // parseLockResult are thrown after it has run.
            byte[] toSend = service.sendOrder(data, gowayDevice);
            GeneralReadResponse response = new GeneralReadResponse(context, gowayDevice.getBluetoothKey(), toSend);
            service.finishOrder(data);
            return parseLockResult(response);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            // The seven send failures go, with the service and command, to wrapUnknownError, and
            // the exception it returns is thrown; finishOrder is not called directly on this path.
            throw BluetoothHelpers.wrapUnknownError(e, service, data, e);
        }
    }

    /**
     * Returns the device time as a big-endian int read from the first four reply bytes. Unlike
     * most orders, it uses the BluetoothManager and BleCommandSession types and sets no gatt on
     * the command.
     */
    public int readTime(Device gowayDevice) throws BluetoothManager.UnknownErrorException, BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.BluetoothNotEnabledException, UnknownErrorException, BluetoothManager.BluetoothInitializationException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.TimeNotConfigException {
        BluetoothManager service = BluetoothSingleton.getInstance(context);
        BleCommandSession data = new BleDevice(context);
        data.command = BleCommandSession.Command.GPIORDER;
        data.action = BleCommandSession.Action.READ_TIME;
        // The payload is the value 1 packed into four bytes by encodeIntBytes.
        data.data = BluetoothHelpers.encodeIntBytes(4, 1);
        // Unlike the other calls, send failures here propagate as their own Bluetooth exceptions;
        // finishOrder runs in either case.
        try {
            byte[] toSend = service.sendOrder(data, gowayDevice);
            try {
                // TimeReadResponse decodes the reply with the device's key. A decoded data array
                // shorter than four bytes makes getInt throw BufferUnderflowException.
                return ByteBuffer.wrap((new TimeReadResponse(context, gowayDevice, toSend)).data).getInt();
            } catch (Exception e) {
                e.printStackTrace();
                throw new UnknownErrorException(e);
            }
        } finally {
            service.finishOrder(data);
        }
    }

    /**
     * Writes unixTime as four bytes. The reply bytes returned by sendOrder are not read, so only a
     * send failure is reported.
     */
    public void setTime(Device gowayDevice, int unixTime) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.TIME;
        command.data = BluetoothHelpers.encodeIntBytes(4, unixTime);
        try {
            service.sendOrder(command, gowayDevice);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void setTimer(Device gowayDevice, int timerID, int timeInSeconds) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.TIME;
        // This assignment replaces the TIME action set just above, so the order goes out with the
        // TIMER action.
        command.action = BleCommandSession.Action.TIMER;
        // timerID sits from bit 8 up and timeInSeconds in the low bits, and the two stay apart
        // only while timeInSeconds is 0 to 255. For timerID 2 and 30 seconds, the int is
        // 0x0000021E.
        command.data = ByteBuffer.allocate(4).putInt(timerID << 8 | timeInSeconds).array();
        try {
            service.sendOrder(command, gowayDevice);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * A device whose support level is NOT_SUPPORTED is rejected first with
     * GPIOrderNotSupportedException. Otherwise nothing is sent, and the method returns normally,
     * unless the query result has code 2 and a non-empty packet list.
     */
    public void updateNfcCardList(Device device, PacketQueryResult result) throws GPIOrderNotSupportedException, BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        if (device.supportsNFCListUpdate() != DeviceInfo.SupportLevel.NOT_SUPPORTED) {
            if (result.resultCode == 2 && result.packets != null && !result.packets.isEmpty()) {
                BluetoothSingleton service = BluetoothSingleton.getInstance(context);
                BleDevice command = new BleDevice(context);
                command.gatt = service.gatt;
                command.command = BleCommandSession.Command.NFC_CARD_LIST;
                // The card list travels as pendingPackets rather than as a 4-byte payload, and
                // data is left unset.
                command.pendingPackets = result.packets;
                int totalPackets = result.packets.size();
                try {
                    service.sendOrder(command, device);
                    service.finishOrder(command);
                } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
                    throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
                }
            }
        } else {
            throw new GPIOrderNotSupportedException();
        }
    }

    /**
     * Sends doorState as a 4-byte WRITE payload without reading the reply.
     */
    public void write(Device gowayDevice, int doorState) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.WRITE;
        command.data = BluetoothHelpers.encodeIntBytes(4, doorState);
        try {
            service.sendOrder(command, gowayDevice);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void locate(Device gowayDevice, int doorNum) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.LOCATING;
        // The device type code is shifted into the second-lowest byte of the payload.
        int deviceType = gowayDevice.type.code << 8;
        // doorNum is a one-based code; zero stands for no value
        if (doorNum == 0) {
            throw new NullPointerException();
        }
        // Subtraction binds tighter than |, so this is (doorNum - 1) | deviceType. For type code 5
        // and doorNum 3, the int is 0x00000502, sent as 00 00 05 02.
        command.data = ByteBuffer.allocate(4).putInt(doorNum - 1 | deviceType).array();
        try {
            service.sendOrder(command, gowayDevice);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * Returns the device's calibration status after a DEVICE_CALIBRATION order whose payload is
     * the encoded flags.
     */
    public int calibrate(Device device, int calibrationFlags) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        byte[] data = ByteBuffer.allocate(4).putInt(HeaderUtils.encodeValue(calibrationFlags)).array();
        BleDevice bleData = new BleDevice(context);
        bleData.gatt = service.gatt;
        bleData.command = BleCommandSession.Command.GPIORDER;
        bleData.action = BleCommandSession.Action.DEVICE_CALIBRATION;
        bleData.data = data;
        try {
            byte[] result = service.sendOrder(bleData, device);
            GeneralReadResponse calibrationResponse = new GeneralReadResponse(context, device.getBluetoothKey(), result);
            service.finishOrder(bleData);
            // Only the lowest byte of the reply's first four bytes holds the calibration state, so
            // a reply int of 0x12345602 gives 2.
            int calibratedState = ByteBuffer.wrap(calibrationResponse.data).getInt() & 255;
            // Falls back to the "NOT_CALIBRATED" label when no code from ActionType.allCodes(3)
            // matches the state.
            String calibratedName = "NOT_CALIBRATED";
            for (int c : ActionType.allCodes(3)) {
                if (ActionType.codeOf(c) == calibratedState) {
                    calibratedName = BluetoothHelpers.computeStatusLabel(c);
                    break;
                }
            }
            // The label, not the raw byte, decides the number returned.
            return BluetoothHelpers.resolveCalibrationStatus(calibratedName);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, bleData, e);
        }
    }

    /**
     * Sends a DEVICE_CALIBRATION order carrying state and status, and unpacks the reply's four
     * bytes into a new GowayLock.
     */
    public GowayLock readLock(Device gowayDevice, int state, int status) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        // Only the lowest byte of the encoded state survives. Bytes 0 and 2 are zeroed, and byte 1
        // is replaced by the low seven bits of status; for status 200, byte 1 becomes 200 & 127 =
        // 72 (0x48).
        byte[] data = ByteBuffer.allocate(4).putInt(HeaderUtils.encodeValue(state)).array();
        data[2] = 0;
        data[1] = (byte) (status & 127);
        data[0] = 0;

        BleDevice bleData = new BleDevice(context);
        bleData.gatt = service.gatt;
        bleData.command = BleCommandSession.Command.GPIORDER;
        bleData.action = BleCommandSession.Action.DEVICE_CALIBRATION;
        bleData.data = data;
        try {
            byte[] result = service.sendOrder(bleData, gowayDevice);
            GeneralReadResponse response = new GeneralReadResponse(context, gowayDevice.getBluetoothKey(), result);
            service.finishOrder(bleData);
            // The reply int is read byte by byte: bits 0–7 give the calibration state, bits 8–15
            // the count decoded by ResponseParser, bits 16–23 lockPower and bits 24–31 status.
            int value = ByteBuffer.wrap(response.data).getInt();
            int calibratedState = value & 255;
            String calibratedName = "NOT_CALIBRATED";
            for (int c : ActionType.allCodes(3)) {
                if (ActionType.codeOf(c) == calibratedState) {
                    calibratedName = BluetoothHelpers.computeStatusLabel(c);
                    break;
                }
            }
            int calibrated = BluetoothHelpers.resolveCalibrationStatus(calibratedName);
            int doorNum = ResponseParser.toCount(ResponseParser.decodeByte((65280 & value) >> 8));
            GowayLock gowayLock = new GowayLock();
            // openCount takes the resolved calibration status and closeCount takes the decoded
            // byte-1 count, exactly as assigned here.
            gowayLock.openCount = calibrated;
            gowayLock.closeCount = doorNum;
            // lockPower is masked before shifting, so it is always 0 to 255.
            gowayLock.lockPower = (16711680 & value) >> 16;
            // >> is an arithmetic shift, so a top byte of 0x80 or more gives a negative status;
            // for example, 0xFF000000 yields -1.
            gowayLock.status = (-16777216 & value) >> 24;
            return gowayLock;
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, bleData, e);
        }
    }

    /**
     * Reads one reply int and maps bit 0 and the top byte onto a new UnsupportedDevice; the bits
     * in between are not read.
     */
    public UnsupportedDevice readProgrammingState(Device device) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.READ_PROGRAMMING_STATE;
        command.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            byte[] result = service.sendOrder(command, device);
            GeneralReadResponse response = new GeneralReadResponse(context, device.getBluetoothKey(), result);
            service.finishOrder(command);
            int value = ByteBuffer.wrap(response.data).getInt();
            // A set bit 0 gives timezoneSeconds 0, and a clear bit 0 gives -1.
            boolean rtcEnabled = (value & 0x00000001) == 1;
            // The masked value is shifted arithmetically, so a top byte of 0x80 or more turns
            // negative and matches none of the branches below.
            int thermostatMode = (value & 0xFF000000) >> 24;
            UnsupportedDevice unsupportedDevice = new UnsupportedDevice();
            unsupportedDevice.timezoneSeconds = rtcEnabled ? 0 : -1;
            // 0 means thermostat off, 1 means enabled but not automatic, and 2 means enabled and
            // automatic. Any other mode leaves both fields as the new object set them.
            if (thermostatMode == 0) {
                unsupportedDevice.thermostatEnabled = false;
                unsupportedDevice.thermostatAutomatic = false;
            } else if (thermostatMode == 1) {
                unsupportedDevice.thermostatEnabled = true;
                unsupportedDevice.thermostatAutomatic = false;
            } else if (thermostatMode == 2) {
                unsupportedDevice.thermostatEnabled = true;
                unsupportedDevice.thermostatAutomatic = true;
            }
            return unsupportedDevice;
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * Sends programmingState as four bytes and decodes no reply.
     */
    public void writeProgrammingState(Device device, int programmingState) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.WRITE_PROGRAMMING_STATE;
        command.data = BluetoothHelpers.encodeIntBytes(4, programmingState);
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * Returns the whole decoded reply int without splitting it, so callers must unpack its bits
     * themselves; the payload sent is zero.
     */
    public int readGeneral(Device device) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.READ_GENERAL;
        command.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            byte[] result = service.sendOrder(command, device);
            GeneralReadResponse response = new GeneralReadResponse(context, device.getBluetoothKey(), result);
            service.finishOrder(command);
            return ByteBuffer.wrap(response.data).getInt();
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /** Removes every user key from the device (unlinking it while offline). */
    public void unlinkDevice(Device device) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.DELETE_ALL_USERS;
        // The payload is 0; the action alone selects the operation.
        command.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /** Lights the given LED (LED_DOOR_OPEN, LED_DOOR_CLOSE or LED_HALO) count times. */
    public void setLed(Device device, int count, BleCommandSession.Action led) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        // The action itself picks the LED, and count goes out as the 4-byte payload.
        command.action = led;
        command.data = BluetoothHelpers.encodeIntBytes(4, count);
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /** Closes the device's BLE connection and drops its pending order (after a failed step). */
    public void disconnect(Device device) {
        try {
            BluetoothSingleton service = BluetoothSingleton.getInstance(context);
            String bluetoothId = device.getBluetoothId();
            // Disconnects through the service's inner service object by the device's Bluetooth id,
            // then removes that id from activeOrderIds while holding that collection's monitor.
            service.service.disconnect(bluetoothId);
            synchronized (service.activeOrderIds) {
                service.activeOrderIds.remove(bluetoothId);
            }
        } catch (BluetoothManager.BluetoothInitializationException e) {
            // Initialization failures are only printed, so in this case the method returns
            // normally.
            e.printStackTrace();
        }
    }

    /**
     * Switches the device's output off (a WRITE order with value 0), the order a repeated
     * on/off test sends between its delayed-relay steps.
     */
    public void testShutdown(Device device) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.WRITE;
        command.data = ByteBuffer.allocate(4).putInt(0).array();
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * Packs fixed control bits, two ActionType codes and delaySeconds into one int, and sends it
     * as a RELAY_ACTION_DELAYED order.
     */
    public void delayRelayAction(Device device, int delaySeconds) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.RELAY_ACTION_DELAYED;
        int data = 0;
        // The ActionType code for 1 is shifted to bit 27.
        data = data | (ActionType.codeOf(1) << 27);
        // Shifting zero adds nothing, so bit 24 and bit 0 are left as the other lines set them.
        data = data | (0 << 24);
        // Sets bit 25 (0x02000000).
        data = data | (1 << 25);
        data = data | (0 << 0);

        // delaySeconds occupies bits 8 and up, and values up to 65535 stay below bit 24. For 5
        // seconds this adds 0x00000500.
        data = data | (delaySeconds << 8);
        // The ActionType code for 10 is OR-ed into the low bits unshifted, so it shares those bits
        // with the bit 4 set next.
        data = data | ActionType.codeOf(10);
        // Sets bit 4 (0x10). With a delay of 5, and before the two ActionType codes are added, the
        // int is 0x02000510.
        data = data | (1 << 4);

        command.data = ByteBuffer.allocate(4).putInt(data).array();
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void resetFactory(Device device) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.RESET_FACTORY;
        // The payload is the value 1 in four bytes.
        command.data = BluetoothHelpers.encodeIntBytes(4, 1);
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void reboot(Device device, int delaySeconds) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.REBOOT;
        // delaySeconds is a one-based code; zero stands for no value
        if (delaySeconds == 0) {
            throw new NullPointerException();
        }
        // Sends one less than the given number, so 10 becomes 9.
        command.data = ByteBuffer.allocate(4).putInt(delaySeconds - 1).array();
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    /**
     * Never throws a checked exception. It returns null when the service fails to start, when
     * sending fails or when the reply does not parse, and otherwise returns an IrCounter with four
     * counts.
     */
    public GowayLock.IrCounter testInfrared(GowayLock device, int lock) {
        GowayLock.IrCounter result = null;
        try {
            BluetoothManager service = BluetoothSingleton.getInstance(context);
            BleCommandSession command = new BleDevice(context);
            command.command = BleCommandSession.Command.GPIORDER;
            command.action = BleCommandSession.Action.IR_TEST;
            // The encoded lock number is shifted into the top byte, so only its low eight bits are
            // sent and the other three bytes are zero.
            command.data = ByteBuffer.allocate(4).putInt(HeaderUtils.encodeValue(lock) << 24).array();
            try {
                byte[] resultRaw = service.sendOrder(command, device);
                BleDevice response = new BleDevice(context);
                // The reply is decoded with the session key the command holds after sendOrder, not
                // with one derived from the device's key string.
                response.sessionKey = command.sessionKey;
                // A false result from parseResponse skips building the counter, so result stays
                // null.
                if (response.parseResponse(resultRaw)) {
                    BoolParser.logData(response.data);
                    // Reply bytes: left openings, left closings, right openings, right closings.
                    result = new GowayLock.IrCounter();
                    // & 0xFF reads each count as 0 to 255; data must hold at least four bytes.
                    result.leftOpenings = response.data[0] & 0xFF;
                    result.leftClosings = response.data[1] & 0xFF;
                    result.rightOpenings = response.data[2] & 0xFF;
                    result.rightClosings = response.data[3] & 0xFF;
                }
            } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
                // Send failures are only printed, and result stays null.
                e.printStackTrace();
            } finally {
                // Unlike in the other orders, finishOrder runs here after failures as well.
                service.finishOrder(command);
            }
        } catch (BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setTxPower(Device device, boolean isPlus, int power) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.TXPOWER;
        // isPlus selects 1, and otherwise 2, for bits 16 and up, with power in the low bits.
        // isPlus false with power 4 gives 0x00020004, and power stays apart from that field only
        // while it is 0 to 65535.
        command.data = ByteBuffer.allocate(4).putInt((isPlus ? 1 : 2) << 16 | power).array();
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void writeMulti(Device device, int doorNum, int action) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.WRITE_MULTI;
        // doorNum starts at bit 7 and action fills the bits below it. doorNum 3 with action 1
        // gives 0x181 (385), and an action of 128 or more would share bit 7 with doorNum.
        command.data = ByteBuffer.allocate(4).putInt(doorNum << 7 | action).array();
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }

    public void testIntegration(Device gowayDevice, int action, BleCommandSession.Action testedAction) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        // action fills bits 8 and up, then byte 3 is set to the tested action's code. Action 2
        // with a code of 0x0A is sent as 00 00 02 0A; because the shift leaves byte 3 zero,
        // nothing of action is overwritten.
        byte[] data = ByteBuffer.allocate(4).putInt(action << 8).array();
        data[3] = testedAction.code;
        BleDevice bleData = new BleDevice(context);
        bleData.gatt = service.gatt;
        bleData.command = BleCommandSession.Command.GPIORDER;
        bleData.action = BleCommandSession.Action.TEST_INTEGRATION;
        bleData.data = data;
        try {
            service.sendOrder(bleData, gowayDevice);
            service.finishOrder(bleData);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, bleData, e);
        }
    }

    /**
     * Builds a bit mask in which each non-null argument is OR-ed in at its own position and a null
     * argument leaves that bit 0. For example, bit0 = 1 and bit3 = 1 give 9.
     */
    public void configure(
            Device device,
            Integer bit0, Integer bit1, Integer bit2, Integer bit3, Integer bit4,
            Integer bit5, Integer bit6, Integer bit7, Integer bit8) throws BluetoothManager.BluetoothInitializationException, UnknownErrorException {
        int value = 0;
        // Values other than 0 and 1 spill into higher bits; for example, bit1 = 3 sets both bit 1
        // and bit 2.
        if (bit0 != null) value |= bit0;
        if (bit1 != null) value |= bit1 << 1;
        if (bit2 != null) value |= bit2 << 2;
        if (bit3 != null) value |= bit3 << 3;
        if (bit4 != null) value |= bit4 << 4;
        if (bit5 != null) value |= bit5 << 5;
        if (bit6 != null) value |= bit6 << 6;
        if (bit7 != null) value |= bit7 << 7;
        if (bit8 != null) value |= bit8 << 8;
        BluetoothSingleton service = BluetoothSingleton.getInstance(context);
        BleDevice command = new BleDevice(context);
        command.gatt = service.gatt;
        command.command = BleCommandSession.Command.GPIORDER;
        command.action = BleCommandSession.Action.DEVICE_CONFIGURATION;
        command.data = BluetoothHelpers.encodeIntBytes(4, value);
        try {
            service.sendOrder(command, device);
            service.finishOrder(command);
        } catch (BluetoothManager.BluetoothNotEnabledException | BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, service, command, e);
        }
    }
}
