/*
 * Models the brain hub device: its capability levels, one icon, its localized name and function,
 * and the action and event labels it offers. Server orders such as reboot and the pairing toggle
 * go out through api tasks that carry the device uid. sendInternetConfig blocks the calling thread
 * for up to 30 seconds. It sends a BLE order, registers a BleFinishedReceiver on the returned
 * action, then waits on a status array that the receiver fills. linkDevice validates the device
 * against its room, links it through the device manager, takes the first linked result's data,
 * clears kit_uid in the database and caches the device.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import com.sylemex.sentiolibrary.models.Room;

import api.ZalnovelApiTask;
import broadcast.BroadcastHelper;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceViewHolder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BrainDevice extends Device {
    public BrainDevice() {
        // Both the current and the original type start as ACTIVE_BRAIN.
        this.type = originalType = DeviceType.ACTIVE_BRAIN;
    }

    public final void sendInternetConfig(Context ctx) throws FailureDeviceActionException {
        // 999 stays until the BLE order reports its status
        final int[] status = {999};
        try {
            byte[] header = new byte[15];
            Arrays.fill(header, (byte) 0);
            // Payload layout: one length byte, the first decoded chunk, one length byte, then the
            // second chunk; each length is the decoded array's size cast to a byte.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] first = CalendarUtils.hexToBytes("F0F1F2F3F4F5F6F7");
            byte[] second = CalendarUtils.hexToBytes("F8F9FAFBFCFDFEFF");
            byte[] firstLength = {(byte) first.length};
            byte[] secondLength = {(byte) second.length};
            stream.write(firstLength);
            stream.write(first);
            stream.write(secondLength);
            stream.write(second);
            byte[] payload = stream.toByteArray();
            BleOrderSession session = new BleOrderSession(ctx);
            session.orderType = 1;
            session.action = 0;
            session.data = new byte[]{0, 0, 0, 0};
            session.sequence = header;
            session.pairingData = payload;
            // sendBleOrder returns an action string, and the receiver is registered on exactly
            // that action to hear the completion broadcast.
            String action = sendBleOrder(session);
            BroadcastHelper helper = BroadcastHelper.getInstance(ctx);
            helper.registerReceiver(new BleFinishedReceiver(helper, status), new IntentFilter(action));
        } catch (IOException e) {
        }
        // If building the payload threw, no receiver was registered, so nothing changes the
        // status; the wait then runs its full 30 seconds and the method throws.
        synchronized (status) {
            try {
                // wait gives up the lock on status, so the receiver can enter its synchronized
                // block; it returns on that notify or after 30 seconds.
                status.wait(TimeUnit.SECONDS.toMillis(30L));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Any reported status, including -1 for a missing extra, counts as finished; only the
            // untouched 999, after a timeout or an interrupt, raises the failure.
            if (status[0] == 999) {
                throw new FailureDeviceActionException("Failed to brain internet config");
            }
        }
    }

    @Override
    public final DeviceType[] getAllowedTypes(int locationType) {
        // Location types 1 to 4 do not accept this device
        if (locationType == 1 || locationType == 2 || locationType == 3 || locationType == 4)
            return new DeviceType[0];

        return new DeviceType[]{DeviceType.ACTIVE_BRAIN};
    }

    @Override
    public final boolean validate(final Context ctx, final ContentValues values,
                                  final int[] errors_hit) throws FailureDeviceActionException {
        // Returns false for every input and never writes to errors_hit.
        return false;
    }

    @Override
    public final void buildUI(Context ctx, RecyclerView.ViewHolder item) {
        // A plain row: description, icon by state and the status text.
        DeviceViewHolder h = (DeviceViewHolder) item;
        h.description.setText(this.desc);
        h.icon.setImageDrawable(ctx.getDrawable(getDeviceIconStatus(status)));
        h.statusView.setText(getDeviceStatus(ctx));
    }

    @Override
    public final void reboot(Context ctx) {
        new ZalnovelApiTask(ctx).execute(new String[]{String.valueOf(606), "uid", uid});
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.brain;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final int getDeviceIconStatus(int status) {
        // The status argument is ignored, so every state maps to the same drawable that
        // getDeviceIcon returns.
        return R.drawable.brain;
    }

    @Override
    public final String getDeviceName(Context ctx) {
        return ctx.getString(R.string.global_device_type_brain);
    }

    @Override
    public final String getFunction(Context ctx) {
        return ctx.getString(R.string.global_device_type_brain);
    }

    @Override
    public final SupportLevel supportsAlarm() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsCentralVersion() {
        return SupportLevel.SUPPORTED;
    }

    /**
     * Wi-Fi version, widgets and local OTA updates are the only NOT_SUPPORTED levels among this
     * class's overrides; the rest are SUPPORTED or ADVANCED.
     */
    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsCameraMotionDetection() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsStream() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWidget() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNotifications() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsInhibitionDetection() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final HashMap<String, Integer> getActions(Context ctx) {
        // Keys are localized labels and values are the action codes; if two labels translate to
        // the same text, the later put overwrites the first entry.
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put(ctx.getString(R.string.alarm_activation), 1);
        result.put(ctx.getString(R.string.record_video), 2);
        return result;
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context ctx) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put(ctx.getString(R.string.detects_movement), 1);

        return result;
    }

    @Override
    public final void enablePairing(Context context, boolean enable) {
        // Send order to server
        String action = "610";
        new ZalnovelApiTask(context).execute(new String[]{action, "uid", uid, "active", enable ? "1" : "0"});
    }

    @Override
    public final void linkDevice(Context ctx, ConnectingDialogFragment cdf, int req_code) throws FailureDeviceActionException {
        try {
            DeviceLinkManager dlm = DeviceLinkManager.getInstance(ctx);
            // Validation against the room found from roomUid runs first, and any exception it
            // throws skips the linking.
            dlm.validateDevice(this,
                    Room.getByUid(ctx,
                            roomUid));
            // Only the first returned device is used; parsing its JSON into this object makes the
            // local fields match what the link produced.
            ArrayList<Device> result = DeviceManager.getInstance(ctx).linkDevice(this, req_code);
            if (result.isEmpty())
                throw new Exception("No devices linked");
            JSONObject data = result.get(0).toJSONObject();
            parse(data);
            DatabaseManager dm = DatabaseManager.getInstance(ctx);
            ContentValues values = new ContentValues();
            // kit_uid is set to an empty string on the rows matched by this uid, and only then is
            // the device cached.
            values.put("kit_uid", "");
            dm.updateByKit(values, new String[]{uid});
            cache(ctx);
            return;
        } catch (Exception e) {
            // Every exception, including the empty-result one, reaches callers wrapped in
            // FailureDeviceActionException.
            throw new FailureDeviceActionException(e);
        }
    }
}
