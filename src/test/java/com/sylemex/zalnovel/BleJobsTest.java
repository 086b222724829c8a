package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

import devicepeer.ZalnovelBlePeer;
import devicepeer.ZalnovelOtaPeer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

/**
 * Devices over Bluetooth LE (link, replace, operate, beacon and lock settings, triggers, widgets, and firmware, its boot loader played by stubs/devicepeer's OTA peer), and the rules of the order protocol: the device is played by the stand-in peer (stubs/devicepeer), reached
 * through Robolectric's Bluetooth shadows: every GATT connection the app opens to the device's
 * address offers the peer's service, the app's writes go to the peer, its answers come back as
 * notifications.
 */
public class BleJobsTest extends AppTestBase {

    private static final String LOC = "loc-ble";
    private static final String ROOM = "room-ble";
    private static final String ORIGIN = "0A0B0C0D";
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    /**
     * AndroidX keeps one LocalBroadcastManager per process, bound to the first test's application: each test
     * gets its own, before the base's setup makes the app's BroadcastHelper over it (the order sessions use
     * LocalBroadcastManager straight, the GATT connections BroadcastHelper: both must be the same bus).
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule freshLocalBroadcasts = (base, description) -> new org.junit.runners.model.Statement() {
        @Override
        public void evaluate() throws Throwable {
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            base.evaluate();
        }
    };

    @Before
    public void allowBluetooth() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A signed-in owner of LOC, which has one room (ROOM). */
    private void owner(String email) throws Exception {
        app.data.User user = signIn(email);
        cloud.state.table("rooms").put(ROOM, new JSONObject().put("uid", ROOM).put("loc_uid", LOC).put("name", "Hall"));
        currentLocation(user, LOC, 0);
    }

    /** A device linked in ROOM, reached only by BLE (not remote), holding the origin and key it took at its link. */
    private Device linked(String uid, int type, String bluetoothId) throws Exception {
        return linked(uid, type, bluetoothId, new JSONObject());
    }

    private Device linked(String uid, int type, String bluetoothId, JSONObject row) throws Exception {
        row.put("uid", uid).put("type", type).put("room_uid", ROOM).put("loc_uid", LOC)
                .put("bluetooth_id", bluetoothId).put("desc", "Device " + uid).put("status", 0)
                .put("origin", ORIGIN).put("origin_key", KEY);
        cloud.state.table("devices").put(uid, row);
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid));
        device.cache(context);
        until(() -> Device.getDevice(context, uid) != null);
        return device;
    }

    /**
     * The device is in reach: each GATT connection the app opens to its address connects, offers
     * the peer's service, hands the app's writes to the peer and delivers its answers.
     */
    private ZalnovelBlePeer inReach(Device device) {
        return inReach(device, null);
    }

    /** As inReach; while ota runs its boot loader, each connection offers the boot loader's service instead. */
    private ZalnovelBlePeer inReach(Device device, ZalnovelOtaPeer ota) {
        return inReach(device.getAddress(), new ZalnovelBlePeer(device.bluetoothId, ORIGIN, KEY), ota);
    }

    private ZalnovelBlePeer inReach(String address, ZalnovelBlePeer peer, ZalnovelOtaPeer ota) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (ota != null && ota.otaMode) {
                shadow.addDiscoverableService(ota.buildService());
            } else {
                BluetoothGattService service = peer.buildService();
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(service.getCharacteristic(ZalnovelBlePeer.ORDER_UUID));
            }
            BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new PeerLink(app, peer, ota));
            // the link comes up once the app's connect call returned
            new Handler(Looper.myLooper()).post(gatt::connect);
        });
        return peer;
    }

    /** Passes the shadow GATT's callbacks to the app's, except writes of the order characteristic, which the peer answers. */
    private static final class PeerLink extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final ZalnovelBlePeer peer;
        private final ZalnovelOtaPeer ota;

        PeerLink(BluetoothGattCallback app, ZalnovelBlePeer peer, ZalnovelOtaPeer ota) {
            this.app = app;
            this.peer = peer;
            this.ota = ota;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (ZalnovelBlePeer.ORDER_UUID.equals(characteristic.getUuid())) {
                peer.handleWrite(app, gatt, characteristic);
            } else if (ota != null && ZalnovelOtaPeer.SERVICE_UUID.equals(characteristic.getService().getUuid())) {
                ota.handleWrite(app, gatt, characteristic);
            } else {
                app.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }
    }

    /**
     * Waits until no BLE order of the app is still running. A connection frees its device's address
     * 150 ms (of the looper clock, which only moves when a test moves it) after it ended.
     */
    private void bleOrdersDone() {
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
                    .anyMatch(frame -> frame.getClassName().startsWith("com.sylemex.everoulibrary.managers.BluetoothManager")
                            || frame.getClassName().startsWith("com.sylemex.everoulibrary.bluetooth.")));
        });
    }

    private DeviceInfoActivity openDevice(String uid) {
        Intent intent = new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, uid));
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    /** The first visible view with this id and a click listener in the rows the list's own adapter binds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static android.view.View boundView(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            android.view.View view = holder.itemView.findViewById(id);
            if (view != null && view.hasOnClickListeners() && view.getVisibility() == android.view.View.VISIBLE) return view;
        }
        throw new AssertionError("no bound view " + id);
    }

    // Over BLE: the action button of a switch in reach (no hub, not remote) switches it on by a WRITE order
    // the device executes; the app stores the new state, reports it to the cloud and says it was executed.
    @Test
    public void actionButtonSwitchesOnOverBle() throws Exception {
        owner("ble-switch@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BSW", 2, "1A2B3C21"));
        DeviceInfoActivity screen = openDevice("D-BSW");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.executed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, peer.received.size());
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        assertEquals(1, Device.getDevice(context, "D-BSW").status);
        until(() -> cloud.state.row("devices", "D-BSW").optInt("status") == 1);
    }

    // Camera video panel over BLE: the light button of a camera's video panel switches the camera's lights; a light in reach
    // that is on is switched off by a WRITE order of 0.
    @Test
    public void cameraLightButtonSwitchesLightOffOverBle() throws Exception {
        owner("ble-light-off@example.com");
        linked("D-CAM", 17, "1A2B3C41", new JSONObject().put("version", "2.3.0").put("connection_status", true));
        Device light = linked("D-CLT", 2, "1A2B3C42", new JSONObject().put("kit_uid", "D-CAM"));
        light.status = 1;
        light.cache(context);
        ZalnovelBlePeer peer = inReach(light);
        DeviceInfoActivity screen = openDevice("D-CAM");
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 4000);
        ((com.sylemex.zalnovel.utils.ui.VideoView2) screen.recyclerView.findViewHolderForAdapterPosition(0).itemView)
                .lightButton.button.performClick();
        until(() -> !peer.received.isEmpty());
        assertEquals(0, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        until(() -> Device.getDevice(context, "D-CLT").status == 0);
        bleOrdersDone();
    }

    // Over BLE: turning a double switcher on sends it a WRITE_MULTI order of state 1 (getActions' "turns on"), and the
    // app and the cloud keep it on; turning it off sends state 0.
    @Test
    public void doubleSwitcherTurnsOnAndOffOverBle() throws Exception {
        owner("ble-double@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-DSW", 3, "1A2B3C61"));
        offMain(() -> {
            ((app.device.DoubleSwitcher) Device.getDevice(context, "D-DSW")).turnOn(context);
            return null;
        });
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE_MULTI.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt() >> 7);
        assertEquals(1, Device.getDevice(context, "D-DSW").status);
        until(() -> cloud.state.row("devices", "D-DSW").optInt("status") == 1);
        bleOrdersDone();
        offMain(() -> {
            ((app.device.DoubleSwitcher) Device.getDevice(context, "D-DSW")).turnOff(context);
            return null;
        });
        assertEquals(0, ByteBuffer.wrap(peer.received.get(1).data).getInt() >> 7);
        assertEquals(0, Device.getDevice(context, "D-DSW").status);
        bleOrdersDone();
    }

    // Over BLE: turning a lit multi light off sends it a WRITE_MULTI order of state 0 (getActions' "turns off"), and the
    // app and the cloud keep it off.
    @Test
    public void multiLightTurnsOffOverBle() throws Exception {
        owner("ble-multi@example.com");
        Device light = linked("D-MLT", 26, "1A2B3C64");
        light.status = 1;
        light.cache(context);
        ZalnovelBlePeer peer = inReach(light);
        offMain(() -> {
            ((app.device.MultiLightDevice) Device.getDevice(context, "D-MLT")).turnOff(context);
            return null;
        });
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE_MULTI.code, peer.received.get(0).action);
        assertEquals(0, ByteBuffer.wrap(peer.received.get(0).data).getInt() >> 7);
        assertEquals(0, Device.getDevice(context, "D-MLT").status);
        until(() -> cloud.state.row("devices", "D-MLT").optInt("status", -1) == 0);
        bleOrdersDone();
    }

    // Over BLE: opening a roller shade sends it a WRITE order of 1 (getActions' "opens", shown as opened), and the app
    // and the cloud keep it opened; closing it sends 2.
    @Test
    public void rollerOpensAndClosesOverBle() throws Exception {
        owner("ble-roller@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-RLR", 15, "1A2B3C65"));
        offMain(() -> {
            ((app.device.RollerDevice) Device.getDevice(context, "D-RLR")).openRoller(context);
            return null;
        });
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        assertEquals(1, Device.getDevice(context, "D-RLR").status);
        until(() -> cloud.state.row("devices", "D-RLR").optInt("status") == 1);
        bleOrdersDone();
        offMain(() -> {
            ((app.device.RollerDevice) Device.getDevice(context, "D-RLR")).closeRoller(context);
            return null;
        });
        assertEquals(2, ByteBuffer.wrap(peer.received.get(1).data).getInt());
        assertEquals(2, Device.getDevice(context, "D-RLR").status);
        bleOrdersDone();
    }

    // Camera video panel over BLE: the light button switches a double switcher of the camera that is off on (state 1).
    @Test
    public void cameraLightButtonSwitchesDoubleSwitcherOnOverBle() throws Exception {
        owner("ble-light-double@example.com");
        linked("D-CAD", 17, "1A2B3C62", new JSONObject().put("version", "2.3.0").put("connection_status", true));
        ZalnovelBlePeer peer = inReach(linked("D-CDS", 3, "1A2B3C63", new JSONObject().put("kit_uid", "D-CAD")));
        DeviceInfoActivity screen = openDevice("D-CAD");
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 4000);
        ((com.sylemex.zalnovel.utils.ui.VideoView2) screen.recyclerView.findViewHolderForAdapterPosition(0).itemView)
                .lightButton.button.performClick();
        until(() -> !peer.received.isEmpty());
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt() >> 7);
        until(() -> Device.getDevice(context, "D-CDS").status == 1);
        bleOrdersDone();
    }

    // Over BLE: the open button of a lock in reach sends a LOCK order (open, lock 2) the lock executes;
    // the cloud gets the new state and the app says the order was executed.
    @Test
    public void lockOpensOverBle() throws Exception {
        owner("ble-lock@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BLK", 66, "1A2B3C22"));
        // the lock answers with its opening count and no lock status
        peer.responder = order -> new ZalnovelBlePeer.Answer(order.action, new byte[]{0, 0, 7, 0});
        DeviceInfoActivity screen = openDevice("D-BLK");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.executed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.LOCK.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        until(() -> cloud.state.row("devices", "D-BLK").optInt("status") == 1);
    }

    // A device answering an ERROR code (time not configured) leaves the switch off and the app says it
    // failed; a lock answering that its door is physically open gets the app's own message for it.
    @Test
    public void deviceErrorAnswersGiveTheirMessages() throws Exception {
        owner("ble-error@example.com");
        ZalnovelBlePeer sw = inReach(linked("D-BER", 2, "1A2B3C23"));
        sw.responder = order -> ZalnovelBlePeer.Answer.error(
                com.sylemex.everoulibrary.model.BleCommandSession.ErrorCode.TIME_NOT_CONFIG.code);
        DeviceInfoActivity screen = openDevice("D-BER");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.failed_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sw.received.size());
        assertEquals(0, Device.getDevice(context, "D-BER").status);
        assertEquals(0, cloud.state.row("devices", "D-BER").optInt("status"));

        ZalnovelBlePeer lock = inReach(linked("D-BLO", 66, "1A2B3C24"));
        lock.responder = order -> new ZalnovelBlePeer.Answer(order.action, new byte[]{0, 0, 0, 2});   // status DOOR_OPENED
        DeviceInfoActivity lockScreen = openDevice("D-BLO");
        boundView(lockScreen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.error_lock_physically_open).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloud.state.row("devices", "D-BLO").optInt("status"));
    }

    // A switch answering that its order queue is full has not executed the order: the switch stays off
    // and the app says it failed.
    @Test
    public void fullQueueAnswerIsAFailedOrder() throws Exception {
        owner("ble-full-queue@example.com");
        ZalnovelBlePeer sw = inReach(linked("D-BFQ", 2, "1A2B3C26"));
        sw.responder = order -> ZalnovelBlePeer.Answer.error(
                com.sylemex.everoulibrary.model.BleCommandSession.ErrorCode.FULL_QUEUE.code);
        DeviceInfoActivity screen = openDevice("D-BFQ");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.failed_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sw.received.size());
        assertEquals(0, Device.getDevice(context, "D-BFQ").status);
        assertEquals(0, cloud.state.row("devices", "D-BFQ").optInt("status"));
    }

    // A device that refuses the order's random (INVALID_RANDOM_2) gets it again with the random it
    // gave, and then executes it.
    @Test
    public void orderRefusedForItsRandomIsResent() throws Exception {
        owner("ble-random@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BRN", 2, "1A2B3C25"));
        ZalnovelBlePeer.Responder executes = peer.responder;
        boolean[] resentWithGivenRandom = new boolean[1];
        peer.responder = order -> {
            if (peer.received.size() == 1) {
                return ZalnovelBlePeer.Answer.error(com.sylemex.everoulibrary.model.BleCommandSession.ErrorCode.INVALID_RANDOM_2.code);
            }
            // peer.random2 still holds the random its refusal gave
            resentWithGivenRandom[0] = java.util.Arrays.equals(order.random2, peer.random2);
            return executes.answer(order);
        };
        DeviceInfoActivity screen = openDevice("D-BRN");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> context.getString(R.string.executed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!peer.received.isEmpty());
        assertTrue(resentWithGivenRandom[0]);
        assertEquals(1, Device.getDevice(context, "D-BRN").status);
    }

    // Over BLE: the toggle of a home-screen widget bound to a lock in reach opens it by a LOCK order;
    // the cloud gets the new state.
    @Test
    public void widgetToggleOpensLockOverBle() throws Exception {
        owner("ble-widget@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BWG", 66, "1A2B3C26"));
        peer.responder = order -> new ZalnovelBlePeer.Answer(order.action, new byte[]{0, 0, 3, 0});
        int widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(context)).createWidget(
                com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        app.data.Widget widget = new app.data.Widget();
        widget.widgetId = widgetId;
        widget.type = 1;
        widget.deviceUid = "D-BWG";
        widget.save(context);

        Intent toggle = new Intent(context, com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider.class)
                .setAction("com.sylemex.zalnovel.widget.ACTION_ENABLE_DEVICE").putExtra("device_uid", "D-BWG")
                .putExtra(com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider.EXTRA_APP_WIDGET_ID, widgetId);
        new com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider().onReceive(context, toggle);
        until(() -> cloud.state.row("devices", "D-BWG").optInt("status") == 1);
        assertEquals(1, peer.received.size());
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.LOCK.code, peer.received.get(0).action);
    }

    // Over BLE: the hardware check of a device's superuser settings asks the device (AUTOCHECK_DEVICE_HARDWARE);
    // a device that misses hardware is reported with its status code and the parts it has.
    @Test
    public void hardwareCheckReportsMissingHardware() throws Exception {
        owner("ble-hardware@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BHW", 66, "1A2B3C30"));
        // parts NFC and Wi-Fi (bits 0 and 2), status HARDWARE_NOT_PRESENT
        peer.responder = order -> new ZalnovelBlePeer.Answer(order.action, new byte[]{0, 0, 0b0101, 1});
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-BHW").putExtra("depth", 2))
                .setup().get();
        boundView(screen.recyclerView, R.id.linlaHardwareCheck).performClick();

        until(() -> hardwareReport() != null);
        assertTrue(hardwareReport().contains("Code: 1\nNFC: true\nClock: false\nWifi: true"));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.AUTOCHECK_DEVICE_HARDWARE.code, peer.received.get(0).action);
    }

    // Over BLE: the read-time row of a device's superuser settings reads the device's clock (READ_TIME) and
    // shows it; the order ends there, so reading it again reaches the device too.
    @Test
    public void readTimeRowShowsDeviceClockEachTime() throws Exception {
        owner("ble-clock@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BRT", 66, "1A2B3C3A"));
        peer.responder = order -> new ZalnovelBlePeer.Answer(order.action, ByteBuffer.allocate(4).putInt(86400 * peer.received.size()).array());
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-BRT").putExtra("depth", 2))
                .setup().get();
        boundView(screen.recyclerView, R.id.linlaReadTime).performClick();
        until(() -> "2000-01-02 00:00:00".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        bleOrdersDone();
        boundView(screen.recyclerView, R.id.linlaReadTime).performClick();
        until(() -> "2000-01-03 00:00:00".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.READ_TIME.code, peer.received.get(1).action);
    }

    // Over BLE: the stress-test row of a device's superuser settings, as a read test, sends the device
    // the shutdown-test order once a second and counts the answers until the test is ended.
    @Test
    public void stressTestRowSendsOrdersUntilEnded() throws Exception {
        owner("ble-stress@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BST", 66, "1A2B3C31"));
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-BST").putExtra("depth", 2))
                .setup().get();
        boundView(screen.recyclerView, R.id.linlaBTStressTest).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // "Read"
        shadowOf(android.os.Looper.getMainLooper()).idle();

        androidx.appcompat.app.AlertDialog test = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = test.findViewById(android.R.id.message);
        until(() -> message.getText().toString().startsWith("Probado... 1 - OK\nOK: 1"));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE.code, peer.received.get(0).action);
        test.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick(); // "Finalizar"
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.toString(frames).contains("RetryOrderRunnable")));
    }

    // Over BLE: the sync row of a BLE NFC reader's settings (device screen menu -> settings) fetches the
    // location's card list (device/nfc/list) and writes it to the reader (an NFC_CARD_LIST order), which the
    // cloud then knows synchronized; the app says it was updated.
    @Test
    @SuppressWarnings("unchecked")
    public void nfcListSyncReachesReaderOverBle() throws Exception {
        owner("ble-nfc@example.com");
        cloud.state.table("cards").put("NFC00042", new JSONObject().put("code", "NFC00042").put("type", 5).put("loc_uid", LOC));
        ZalnovelBlePeer peer = inReach(linked("D-NFC", 60, "1A2B3C34"));
        DeviceInfoActivity device = openDevice("D-NFC");
        shadowOf(device).clickMenuItem(R.id.action_device_settings);
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class, shadowOf(device).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) screen.recyclerView.getAdapter();
        int row = 0;
        while (rows.getItemViewType(row) != 43) row++;
        RecyclerView.ViewHolder sync = rows.createViewHolder(screen.recyclerView, 43);
        rows.bindViewHolder(sync, row);
        ((app.callbacks.DeviceSettingsAdapter.ButtonHolder) sync).button.performClick();
        until(() -> context.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Command.NFC_CARD_LIST.code, peer.received.get(0).command);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());   // the location's one card
        assertTrue(cloud.state.row("devices", "D-NFC").optBoolean("synchronized_nfc_cards"));
        bleOrdersDone();
    }

    // Over BLE: a reader removed from the account meanwhile gets no card list (no order reaches it);
    // the app says the device does not exist.
    @Test
    @SuppressWarnings("unchecked")
    public void nfcListSyncOfRemovedReaderSaysDeviceDoesNotExist() throws Exception {
        owner("ble-nfcgone@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-NFG", 60, "1A2B3C6E"));
        DeviceInfoActivity device = openDevice("D-NFG");
        shadowOf(device).clickMenuItem(R.id.action_device_settings);
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class, shadowOf(device).getNextStartedActivityForResult().intent).setup().get();
        cloud.state.table("devices").remove("D-NFG");
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) screen.recyclerView.getAdapter();
        int row = 0;
        while (rows.getItemViewType(row) != 43) row++;
        RecyclerView.ViewHolder sync = rows.createViewHolder(screen.recyclerView, 43);
        rows.bindViewHolder(sync, row);
        ((app.callbacks.DeviceSettingsAdapter.ButtonHolder) sync).button.performClick();
        until(() -> context.getString(R.string.error_203_device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(peer.received.isEmpty());
    }

    /** The text of the hardware report dialog on screen, or null. */
    private static String hardwareReport() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().startsWith("--- Hardware Info") ? message.getText().toString() : null;
    }

    // Over BLE: turning off the infrared switch of a lock's configuration sends the lock its new
    // configuration (a DEVICE_CONFIGURATION order without the infrared bit), then stores it on the cloud.
    @Test
    public void easyLockInfraredSwitchConfiguresLockOverBle() throws Exception {
        owner("ble-config@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BCF", 66, "1A2B3C27", new JSONObject().put("is_ir_enabled", true)
                .put("buzzer", false).put("alarm", true).put("open_speed_brake", false).put("lock_power", 80)));
        com.sylemex.zalnovel.devices.EasyLockConfigActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.EasyLockConfigActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.EasyLockConfigActivity.class).putExtra("device_uid", "D-BCF"))
                .setup().get();
        androidx.appcompat.widget.SwitchCompat ir = screen.findViewById(R.id.swIR);
        assertTrue(ir.isChecked());
        ir.setPressed(true);
        ir.performClick();
        until(() -> context.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.DEVICE_CONFIGURATION.code, peer.received.get(0).action);
        int configuration = ByteBuffer.wrap(peer.received.get(0).data).getInt();
        assertEquals(0, configuration & (1 << 4));      // infrared off
        assertEquals(1 << 6, configuration & (1 << 6)); // alarm kept on
        assertEquals(false, cloud.state.row("devices", "D-BCF").getBoolean("is_ir_enabled"));
    }

    // Over BLE: the direction switch of a roller (advanced list) goes through the device scan, sends the
    // roller its configuration, then stores the opening for that roller on the cloud; the roller stays on the phone.
    @Test
    @SuppressWarnings("unchecked")
    public void rollerDirectionIsStoredForThatRoller() throws Exception {
        owner("ble-roller@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-ROL", 15, "1A2B3C6D", new JSONObject().put("version", "2.3").put("opening", 0)
                .put("extender", 0).put("timer", 0).put("remote", false).put("notification", false).put("siren", false)
                .put("motion", false).put("sensibility", 0).put("motion_sensibility", 0)));
        com.sylemex.zalnovel.devices.DeviceSettingsActivity settings = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-ROL").putExtra("depth", 1)).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) settings.recyclerView.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemViewType(i) != 3) continue;   // the direction row
            app.callbacks.DeviceSettingsAdapter.SwitchHolder row = (app.callbacks.DeviceSettingsAdapter.SwitchHolder) rows.createViewHolder(settings.recyclerView, 3);
            rows.bindViewHolder(row, i);
            row.switchView.setPressed(true);
            row.switchView.performClick();
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(18, scan.requestCode);
        shadowOf(settings).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent());
        until(() -> cloud.state.row("devices", "D-ROL").optInt("opening") == 1);
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.DEVICE_CONFIGURATION.code, peer.received.get(0).action);
        until(() -> Device.getDevice(context, "D-ROL") != null && Integer.valueOf(1).equals(Device.getDevice(context, "D-ROL").opening));
    }

    // Over BLE: a contact trigger of a door switch (linked through the app) makes the beacon scan listen for
    // it; when the scan finds the door nearby, the trigger's action runs: a WRITE order the door executes, reported to the cloud.
    @Test
    public void beaconDetectionRunsTriggerOverBle() throws Exception {
        owner("ble-beacon@example.com");
        ZalnovelBlePeer peer = new ZalnovelBlePeer("1A2B3C28", "FFEEDDCCBBAA99887766554433221100");
        com.sylemex.zalnovel.devices.DeviceLinkActivity link = linkScreen("D-BDR", 2, peer);
        // the maker's record of the door carries its beacon ids
        cloud.state.row("factory", "D-BDR").put("uuid", "11112222333344445555666677778888").put("major", "0001").put("minor", "0002");
        linkInPickedRoom(link);
        bleOrdersDone();
        peer.received.clear();   // the link's own orders
        // the app's next sync of the location stores the door as the cloud has it
        com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(context).saveLocation(offMain(() ->
                com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(LOC)), true);
        Device door = Device.getDevice(context, "D-BDR");
        cloud.state.table("triggers").put("trg-bdr", new JSONObject().put("uid", "trg-bdr").put("loc_uid", LOC)
                .put("name", "Open on contact").put("enabled", true).put("remote", false)
                .put("localization_event", new JSONObject().put("target_type", 3).put("user_type", 1)
                        .put("device_uid", "D-BDR").put("action", 6))
                .put("action", new JSONObject().put("type", 0).put("device_uid", "D-BDR").put("status", 1)));
        java.util.List<?> infos = offMain(() -> new app.location.ZalnovelRepository().getLocationTriggers(context));
        for (Object info : infos) {
            for (com.sylemex.sentiolibrary.models.Trigger local : ((com.sylemex.sentiolibrary.models.LocationInfo) info).triggers) local.save(context);
        }
        com.sylemex.sentiolibrary.bluetooth.BeaconManager beacons = geofence.GeofenceManager.getInstance(context).beaconManager;
        assertTrue(offMain(beacons::startBluetoothScan));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner =
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        until(() -> !scanner.getActiveScans().isEmpty());

        // the platform delivers the door's advertisement to the scan's pending intent
        android.bluetooth.le.ScanResult seen = new android.bluetooth.le.ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(door.getAddress()), null, -50,
                android.os.SystemClock.elapsedRealtimeNanos());
        java.util.ArrayList<android.bluetooth.le.ScanResult> results = new java.util.ArrayList<>();
        results.add(seen);
        scanner.getActiveScans().get(0).pendingIntent().send(context, 0, new Intent()
                .putParcelableArrayListExtra(android.bluetooth.le.BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        until(() -> cloud.state.row("devices", "D-BDR").optInt("status") == 1);
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        bleOrdersDone();
        assertEquals(1, peer.received.size());   // one detection, one order
    }

    // A device out of reach does not answer the connection; after the connection's time limit the
    // app gives up and says it could not connect, leaving the switch off.
    @Test
    public void deviceOutOfReachFailsToConnect() throws Exception {
        owner("ble-away@example.com");
        linked("D-BAW", 2, "1A2B3C29");
        DeviceInfoActivity screen = openDevice("D-BAW");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(500));
            return context.getString(R.string.failed_to_connect).equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(0, Device.getDevice(context, "D-BAW").status);
        assertEquals(0, cloud.state.row("devices", "D-BAW").optInt("status"));
    }

    /** The beacon configuration as the proximity row of a device's settings opens it, once the scan found the device. */
    private com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity beaconScreen(String uid) {
        com.sylemex.zalnovel.devices.DeviceSettingsActivity settings = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", uid).putExtra("depth", 1)).setup().get();
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) settings.recyclerView.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemViewType(i) != 11) continue;   // the proximity row
            RecyclerView.ViewHolder row = rows.createViewHolder(settings.recyclerView, 11);
            rows.bindViewHolder(row, i);
            row.itemView.performClick();
        }
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        return Robolectric.buildActivity(com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
    }

    // Over BLE: switching on the beacon of a device from its beacon configuration sends the device a
    // LOCATING order (beacon role), then stores the beacon flag on the cloud.
    @Test
    public void beaconSwitchEnablesBeaconOverBle() throws Exception {
        owner("ble-beaconcfg@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BBC", 12, "1A2B3C2A", new JSONObject().put("beacon", false).put("tx_power", 164)
                .put("extender", 0).put("timer", 0).put("remote", false).put("notification", false).put("siren", false)
                .put("motion", false).put("sensibility", 0).put("motion_sensibility", 0)));
        com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity screen = beaconScreen("D-BBC");
        assertTrue(!screen.beaconSwitch.isChecked());
        screen.beaconSwitch.setPressed(true);
        screen.beaconSwitch.performClick();
        until(() -> cloud.state.row("devices", "D-BBC").optBoolean("beacon"));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.LOCATING.code, peer.received.get(0).action);
        // the beacon role (4) as its zero-based code, under the device type
        assertEquals(3 | 12 << 8, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        until(() -> context.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
    }

    // Over BLE: picking the large antenna in a device's beacon configuration sends the device its TX power
    // (a TXPOWER order of the order session), then stores it on the cloud.
    @Test
    public void beaconAntennaSetsTxPowerOverBle() throws Exception {
        owner("ble-txpower@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BTX", 12, "1A2B3C2B", new JSONObject().put("beacon", true).put("tx_power", 1)
                .put("extender", 0).put("timer", 0).put("remote", false).put("notification", false).put("siren", false)
                .put("motion", false).put("sensibility", 0).put("motion_sensibility", 0)));
        com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity screen = beaconScreen("D-BTX");
        int large = screen.largeTxPower;
        android.widget.RadioButton button = screen.findViewById(R.id.btnLarge);
        button.setPressed(true);
        button.performClick();
        until(() -> cloud.state.row("devices", "D-BTX").optInt("tx_power") == large);
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.TXPOWER.code, peer.received.get(0).action);
        assertEquals(2 << 16 | large, ByteBuffer.wrap(peer.received.get(0).data).getInt());
    }

    // A BLE device's pending firmware, from its update alert: the device found nearby runs its boot loader;
    // confirmed, the firmware package is downloaded, both its images are written to the device, which then reboots
    // into the new application, and the cloud is told the update ended.
    @Test
    public void bleFirmwareUpdateRunsToItsEnd() throws Exception {
        firmwareUpdate("D-OTA", "1A2B3C31", new ZalnovelOtaPeer(true));
    }

    // A device found running its application is first ordered (REBOOT, data 4) into its boot loader, then updated.
    @Test
    public void bleFirmwareUpdateRebootsDeviceIntoBootLoader() throws Exception {
        ZalnovelBlePeer peer = firmwareUpdate("D-OTN", "1A2B3C34", new ZalnovelOtaPeer(false));
        assertEquals(41, peer.received.get(0).action);
        assertEquals(4, ByteBuffer.wrap(peer.received.get(0).data).getInt());
    }

    /** Updates the device (type 55, from 2.0 to 2.1) from its update alert to END_SUCCESSFULLY; checks the images it took. */
    private ZalnovelBlePeer firmwareUpdate(String uid, String bluetoothId, ZalnovelOtaPeer device) throws Exception {
        owner("ota-" + uid + "@example.com");
        byte[] apploader = new byte[1200];
        byte[] application = new byte[600];
        new java.util.Random(1).nextBytes(apploader);
        new java.util.Random(2).nextBytes(application);
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        cloud.state.table("firmwares").put("F-31", new JSONObject().put("type", 55).put("version", "2.1")
                .put("release_date", "2026-10-01 09:00:00").put("changelog", new JSONObject().put("message", "Door timing"))
                .put("files", new JSONObject().put(ota.ble.OtaProfile.fileNames[0], base64.encodeToString(apploader))
                        .put(ota.ble.OtaProfile.fileNames[1], base64.encodeToString(application))));
        ZalnovelBlePeer peer = inReach(linked(uid, 55, bluetoothId, new JSONObject().put("version", "2.0").put("update_version", "2.1")), device);
        peer.responder = device.rebootsIntoBootLoader(peer.responder);
        DeviceInfoActivity screen = openDevice(uid);
        until(() -> screen.presenter.device.checkedDatetime != null);
        RecyclerView.Adapter rows = screen.recyclerView.getAdapter();
        int row = 0;
        while (rows.getItemViewType(row) != 30) row++;
        RecyclerView.ViewHolder alert = rows.createViewHolder(screen.recyclerView, 30);
        rows.bindViewHolder(alert, row);
        ((app.callbacks.DeviceDetailAdapter.AlertHolder) alert).alertView.buttonView.performClick();
        assertEquals(20001, shadowOf(screen).getNextStartedActivityForResult().requestCode);   // the scan for the device
        screen.onActivityResult(20001, android.app.Activity.RESULT_OK, new Intent());
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA ota = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.class, started).setup().get();
        until(() -> ota.state == com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.WAITING_FOR_USER_CONFIRMATION);
        until(() -> "2.1".equals(((android.widget.TextView) ota.findViewById(R.id.tvVersion)).getText().toString()));
        ota.findViewById(R.id.btnSave).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        (confirm instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();

        until(() -> ota.state == com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.END_SUCCESSFULLY);
        assertEquals(2, device.images.size());
        assertTrue(java.util.Arrays.equals(apploader, device.images.get(0)));
        assertTrue(java.util.Arrays.equals(application, device.images.get(1)));
        assertTrue(!device.otaMode);
        return peer;
    }

    // Over BLE: the antenna picked right after the beacon switch waits for the device's first order to end
    // off the main thread (the screen stays responsive); both values reach the cloud.
    @Test
    public void antennaRightAfterBeaconSwitch() throws Exception {
        owner("ble-beaconant@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-BBA", 12, "1A2B3C2C", new JSONObject().put("beacon", false).put("tx_power", 1)
                .put("extender", 0).put("timer", 0)));
        Intent open = new Intent(context, com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity.class)
                .putExtra("device_info", Device.getDevice(context, "D-BBA").toJSONObject().toString());
        com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity.class, open).setup().get();
        // each tap presses, clicks and releases its control
        screen.beaconSwitch.setPressed(true);
        screen.beaconSwitch.performClick();
        screen.beaconSwitch.setPressed(false);
        int large = screen.largeTxPower;
        android.widget.RadioButton button = screen.findViewById(R.id.btnLarge);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return cloud.state.row("devices", "D-BBA").optBoolean("beacon") && cloud.state.row("devices", "D-BBA").optInt("tx_power") == large;
        });
        // the device took each order once: the beacon role and the antenna's power
        assertEquals(java.util.Arrays.asList(com.sylemex.everoulibrary.model.BleCommandSession.Action.LOCATING.code,
                com.sylemex.everoulibrary.model.BleCommandSession.Action.TXPOWER.code), peer.received.stream().map(order -> order.action).sorted().collect(java.util.stream.Collectors.toList()));
    }

    // Over BLE: the sensibility row of a sensor's settings goes through the scan to the sensibility screen;
    // picking Medium sends the device a SENSIBILITY_ADJUST order, stores the value on the cloud and returns it.
    @Test
    @SuppressWarnings("unchecked")
    public void sensibilityIsSetOverBle() throws Exception {
        owner("ble-pir@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-PIR", 29, "1A2B3C2D", new JSONObject().put("sensibility", 16)
                .put("tx_power", 100).put("extender", 0).put("timer", 0).put("beacon", false).put("remote", false)
                .put("notification", false).put("siren", false).put("motion", false).put("motion_sensibility", 0)));
        Intent open = new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-PIR").putExtra("depth", 1);
        com.sylemex.zalnovel.devices.DeviceSettingsActivity settings = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceSettingsActivity.class, open).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) settings.recyclerView.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemViewType(i) == 12) {
                RecyclerView.ViewHolder row = rows.createViewHolder(settings.recyclerView, 12);
                rows.bindViewHolder(row, i);
                row.itemView.performClick();
            }
        }
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent());
        Intent config = shadowOf(settings).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.devices.ZalnovelSensibilityConfigurationActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ZalnovelSensibilityConfigurationActivity.class, config).setup().get();
        ((android.widget.RadioButton) screen.findViewById(R.id.btnMedium)).performClick();
        until(screen::isFinishing);
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.SENSIBILITY_ADJUST.code, peer.received.get(0).action);
        assertEquals(8, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        assertEquals(8, shadowOf(screen).getResultIntent().getIntExtra("sensibility", 0));
        until(() -> cloud.state.row("devices", "D-PIR").optInt("sensibility") == 8);
    }

    /** The link screen the open scan (from ROOM's "add device" card) starts for a factory device in reach (held by the peer), found by its advertisement. */
    private com.sylemex.zalnovel.devices.DeviceLinkActivity linkScreen(String uid, int type, ZalnovelBlePeer peer) throws Exception {
        String bluetoothId = ZalnovelBlePeer.toHex(peer.bluetoothId);
        cloud.state.table("factory").put(uid, new JSONObject().put("uid", uid).put("type", type)
                .put("bluetooth_id", bluetoothId).put("bluetooth_key", ZalnovelBlePeer.toHex(peer.deviceKey)));
        inReach("00:05:" + bluetoothId.replaceAll("(..)(?!$)", "$1:"), peer, null);
        com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(context).saveLocation(offMain(() ->
                com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(LOC)), true);
        com.sylemex.zalnovel.location.LocationKitDevicesActivity list = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationKitDevicesActivity.class,
                new Intent(context, com.sylemex.zalnovel.location.LocationKitDevicesActivity.class).putExtra("permission_type", "OWNER").putExtra("room",
                        com.sylemex.sentiolibrary.models.Room.fromJsonArray(new org.json.JSONArray().put(cloud.state.row("rooms", ROOM))).get(0))).setup().get();
        until(() -> list.expandableList.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter cards = list.expandableList.getExpandableListAdapter();
        ((android.view.ViewGroup) cards.getGroupView(cards.getGroupCount() - 1, true, null, list.expandableList)).getChildAt(0).performClick();
        com.sylemex.zalnovel.devices.ScanDeviceActivity scan = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ScanDeviceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        broadcast.BroadcastHelper.getInstance(context).sendBroadcast(new Intent("ZalnovelBluetoothScan.Update")
                .putExtra("result", 2).putExtra("bluetooth_id", bluetoothId.toLowerCase()).putExtra("data", "0011223344556677"));
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(scan).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceLinkActivity.class, started[0]).setup().get();
    }

    /** A row of the link screen's list, of the given view type, as its adapter binds it. */
    private static RecyclerView.ViewHolder linkRow(com.sylemex.zalnovel.devices.DeviceLinkActivity link, int viewType) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = link.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != viewType) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(link.recyclerView, viewType);
            adapter.bindViewHolder(holder, i);
            return holder;
        }
        throw new AssertionError("no row of type " + viewType);
    }

    /** Presses the link button, then waits (moving the looper clock, which frees a device's address) for the next screen. */
    private Intent linkAndWait(com.sylemex.zalnovel.devices.DeviceLinkActivity link) {
        ((app.callbacks.DeviceTypeAdapter.LinkButtonViewHolder) linkRow(link, 2)).button.performClick();
        Intent[] started = new Intent[1];
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return (started[0] = shadowOf(link).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Presses the link button with no room chosen, picks ROOM in the room list its dialog opens, and waits for the next screen. */
    private Intent linkInPickedRoom(com.sylemex.zalnovel.devices.DeviceLinkActivity link) {
        ((app.callbacks.DeviceTypeAdapter.LinkButtonViewHolder) linkRow(link, 2)).button.performClick();
        assertEquals(context.getString(R.string.there_is_no_room_selected),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] pick = new Intent[1];
        until(() -> (pick[0] = shadowOf(link).getNextStartedActivity()) != null);
        com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity picker = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity.class, pick[0]).setup().get();
        android.widget.ListView rooms = picker.findViewById(R.id.listView);
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            Object room = rooms.getAdapter().getItem(i);
            if (room != null && ((com.sylemex.sentiolibrary.models.Room) room).uid.equals(ROOM)) rooms.getAdapter().getView(i, null, rooms).performClick();
        }
        shadowOf(link).receiveResult(pick[0], android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return linkAndWait(link);
    }

    // A factory device found by the open scan is linked: the link screen first asks for a room, then the
    // device and the cloud exchange keys (device/new_key in two steps, over BLE), the device is located with its new
    // origin key and linked in the chosen room (device/link), and its screen opens.
    @Test
    public void scannedDeviceIsLinkedInChosenRoomOverBle() throws Exception {
        owner("ble-link@example.com");
        ZalnovelBlePeer peer = new ZalnovelBlePeer("1A2B3C31", "FFEEDDCCBBAA99887766554433221100");
        assertEquals(DeviceInfoActivity.class.getName(), linkInPickedRoom(linkScreen("D-BLN", 2, peer)).getComponent().getClassName());
        assertEquals(ROOM, cloud.state.row("devices", "D-BLN").getString("room_uid"));
        // the phone orders with the origin and key the device took in the exchange
        assertTrue(java.util.Arrays.equals(peer.sessionKey, ZalnovelBlePeer.hex(cloud.state.row("devices", "D-BLN").getString("origin_key"))));
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.LOCATING.code, peer.received.get(0).action);
        bleOrdersDone();
    }

    // Last step: the screen of a just-linked parking barrier (opened by the link screen) asks whether it is
    // an entry or an exit; the answer is stored on the cloud (device/update) and on the phone.
    @Test
    public void newlyLinkedBarrierAsksEntryOrExit() throws Exception {
        owner("newbarrier@example.com");
        Intent open = linkInPickedRoom(linkScreen("D-PB", 54, new ZalnovelBlePeer("1A2B3C34", "FFEEDDCCBBAA99887766554433221100")));
        bleOrdersDone();
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, open).setup().get();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.question_thermostat_mode),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();   // "exit"
        until(() -> cloud.state.row("devices", "D-PB").optInt("access_type", -1) == Device.AccessType.EXIT.code);
        until(() -> Device.getDevice(context, "D-PB").accessType == Device.AccessType.EXIT);
        until(() -> screen.presenter.device == null || screen.presenter.device.checkedDatetime != null);
    }

    // The link screen's replacement row picks the broken device of the same kind; the new device is linked
    // in its room, takes its place and name on the cloud (device/replacement), and the broken one is unlinked.
    @Test
    public void replacementRowGivesNewDeviceTheBrokenOnesPlace() throws Exception {
        owner("ble-replace@example.com");
        inReach(linked("D-BRO", 42, "1A2B3C32"));
        com.sylemex.zalnovel.devices.DeviceLinkActivity link = linkScreen("D-BRN", 42,
                new ZalnovelBlePeer("1A2B3C33", "FFEEDDCCBBAA99887766554433221100"));
        ((app.callbacks.DeviceTypeAdapter.ReplacementViewHolder) linkRow(link, 5)).label.performClick();
        Intent pick = shadowOf(link).getNextStartedActivity();
        android.app.Activity list = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationDeviceListActivity.class, pick).setup().get();
        android.widget.ListView devices = list.findViewById(R.id.listViewLocationDevices);
        until(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        devices.performItemClick(null, 0, 0);
        shadowOf(link).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
        linkAndWait(link);
        until(() -> cloud.state.row("devices", "D-BRO") == null);
        assertEquals(ROOM, cloud.state.row("devices", "D-BRN").getString("room_uid"));
        assertEquals("Device D-BRO", cloud.state.row("devices", "D-BRN").getString("desc"));
        assertTrue(cloud.state.row("devices", "D-BRN").has("origin_key"));
        until(() -> Device.getDevice(context, "D-BRO") == null);
        bleOrdersDone();
    }

    // From the broken device's settings: their replacement row (confirmed) opens the scan in replacement
    // mode; the new device it finds is linked over BLE in the broken one's room and takes its place (device/replacement),
    // the broken one is reset over BLE and unlinked, its fields go to the new one, and the new device's screen opens
    // after an "Ok" toast.
    @Test
    public void settingsReplacementRowOpensNewDeviceInBrokenOnesPlace() throws Exception {
        owner("ble-swap@example.com");
        ZalnovelBlePeer old = inReach(linked("D-OLD", 42, "1A2B3C36", new JSONObject().put("installation_notes", "Behind the hall door")));
        ZalnovelBlePeer fresh = new ZalnovelBlePeer("1A2B3C37", "FFEEDDCCBBAA99887766554433221100");
        cloud.state.table("factory").put("D-NEW", new JSONObject().put("uid", "D-NEW").put("type", 42)
                .put("bluetooth_id", "1A2B3C37").put("bluetooth_key", ZalnovelBlePeer.toHex(fresh.deviceKey)));
        inReach("00:05:1A:2B:3C:37", fresh, null);
        DeviceInfoActivity broken = openDevice("D-OLD");
        shadowOf(broken).clickMenuItem(R.id.action_device_settings);
        com.sylemex.zalnovel.devices.DeviceSettingsActivity settings = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                shadowOf(broken).getNextStartedActivityForResult().intent).setup().get();
        clickRow(settings, 49);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.devices.ScanDeviceActivity scan = Robolectric.buildActivity(com.sylemex.zalnovel.devices.ScanDeviceActivity.class, scanIntent).setup().get();
        broadcast.BroadcastHelper.getInstance(context).sendBroadcast(new Intent("ZalnovelBluetoothScan.Update")
                .putExtra("result", 2).putExtra("bluetooth_id", "1a2b3c37").putExtra("data", "0011223344556677"));
        org.robolectric.shadows.ShadowActivity.IntentForResult[] linkFor = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        until(() -> (linkFor[0] = shadowOf(scan).getNextStartedActivityForResult()) != null && linkFor[0].intent.getComponent() != null);
        com.sylemex.zalnovel.devices.DeviceLinkActivity link = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceLinkActivity.class, linkFor[0].intent).setup().get();
        ((app.callbacks.DeviceTypeAdapter.LinkButtonViewHolder) linkRow(link, 2)).button.performClick();
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return link.isFinishing();
        });
        shadowOf(scan).receiveResult(linkFor[0].intent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        shadowOf(settings).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent[] opened = new Intent[1];
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return (opened[0] = shadowOf(settings).getNextStartedActivity()) != null && opened[0].getComponent() != null
                    && DeviceInfoActivity.class.getName().equals(opened[0].getComponent().getClassName());
        });
        assertEquals("D-NEW", ((Device) opened[0].getParcelableExtra("device")).uid);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
        assertEquals(false, ShadowToast.showedToast(context.getString(R.string.check_internet_connection)));
        assertEquals(null, Device.getDevice(context, "D-OLD"));
        assertEquals(null, cloud.state.row("devices", "D-OLD"));
        assertEquals("Behind the hall door", Device.getDevice(context, "D-NEW").installationNotes);
        assertEquals(ROOM, cloud.state.row("devices", "D-NEW").getString("room_uid"));
        assertTrue(old.received.stream().anyMatch(order -> order.action == com.sylemex.everoulibrary.model.BleCommandSession.Action.RESET_FACTORY.code));
        bleOrdersDone();
    }

    /** Clicks the row of the given item type in a device's settings list, as its own adapter binds it; the screen it starts for a result. */
    @SuppressWarnings("unchecked")
    private static org.robolectric.shadows.ShadowActivity.IntentForResult clickRow(com.sylemex.zalnovel.devices.DeviceSettingsActivity screen, int itemType) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = screen.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);   // every row draws
            if (adapter.getItemViewType(i) != itemType) continue;
            if (holder instanceof app.callbacks.DeviceSettingsAdapter.ButtonHolder) ((app.callbacks.DeviceSettingsAdapter.ButtonHolder) holder).button.performClick();
            else holder.itemView.performClick();
        }
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    // A plain hub row's settings (from its screen's menu) lead through the advanced list and the scan to the
    // Wi-Fi screen; Configure fetches a key from the hub (brain/new_key over BLE), writes it the network with that key,
    // and once the hub reports it joined (its MQTT message) the screen closes with success.
    @Test
    public void hubWifiIsConfiguredOverBle() throws Exception {
        owner("ble-hub@example.com");
        ZalnovelBlePeer peer = new ZalnovelBlePeer("1A2B3C40", "FFEEDDCCBBAA99887766554433221100");
        JSONObject row = new JSONObject().put("bluetooth_key", ZalnovelBlePeer.toHex(peer.deviceKey)).put("connection_status", false);
        // the settings the stand-in's device/link gives a new device (no stream minutes or audio levels: the model's defaults)
        for (String flag : new String[]{"remote", "notification", "siren", "motion", "is_barrier"}) row.put(flag, false);
        for (String value : new String[]{"sensibility", "timer", "stream_minutes", "motion_sensibility", "extender", "opening"}) row.put(value, 0);
        Device hub = linked("D-HUB", 17, "1A2B3C40", row);
        inReach(hub.getAddress(), peer, null);
        DeviceInfoActivity info = openDevice("D-HUB");
        shadowOf(info).clickMenuItem(R.id.action_device_settings);
        com.sylemex.zalnovel.devices.DeviceSettingsActivity screen = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        screen = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class, clickRow(screen, 33).intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = clickRow(screen, 45);
        assertEquals(26, scan.requestCode);
        shadowOf(screen).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent());
        com.sylemex.zalnovel.devices.BrainConnectionConfigActivity wifi = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.BrainConnectionConfigActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        wifi.ssidEdit.setText("HomeNet");
        wifi.passwordEdit.setText("secret123");
        com.sylemex.sentiolibrary.connections.MqttHelperService mqtt = Robolectric.buildService(com.sylemex.sentiolibrary.connections.MqttHelperService.class).get();
        org.eclipse.paho.client.mqttv3.MqttMessage joined = new org.eclipse.paho.client.mqttv3.MqttMessage("{\"uid\":\"D-HUB\",\"status\":1}".getBytes());
        wifi.configureButton.performClick();
        until(() -> {   // a connection frees the hub's address on the looper clock; the hub, given the network, reports it joined
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            if (peer.network != null) mqtt.messageArrived("user/" + app.data.User.getUid(context) + "/brain_config", joined);
            return wifi.isFinishing();
        });
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        assertEquals(1, peer.received.size());   // the network order, once
        assertEquals("HomeNet", peer.network[0]);
        assertEquals("secret123", peer.network[1]);
        bleOrdersDone();
    }

    // The movement row of a movement device's superuser settings goes through the device scan to the
    // movement screen; "update" sends the advertisement switch, frequency and timeout to the device (BLE order 45).
    @Test
    @SuppressWarnings("unchecked")
    public void movementSettingsAreSentOverBle() throws Exception {
        owner("ble-move@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-MOV", 39, "1A2B3C34"));
        com.sylemex.zalnovel.devices.DeviceSettingsActivity settings = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceSettingsActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceSettingsActivity.class).putExtra("uid", "D-MOV").putExtra("depth", 2)).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) settings.recyclerView.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemViewType(i) == 31) {
                RecyclerView.ViewHolder row = rows.createViewHolder(settings.recyclerView, 31);
                rows.bindViewHolder(row, i);
                row.itemView.performClick();
            }
        }
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent());
        com.sylemex.zalnovel.devices.MovementConfigActivity screen = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.MovementConfigActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        android.widget.Switch advertise = screen.findViewById(R.id.swEnableAdvertisement);
        advertise.setPressed(true);
        advertise.performClick();
        screen.findViewById(R.id.btnIncrease).performClick();
        screen.update(null);
        until(() -> screen.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(45, peer.received.get(0).action);
        assertEquals((1 << 16) | (6 << 8) | 120, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        bleOrdersDone();
    }

    // The script screen the superuser settings open runs its GPIO script on the device picked in the
    // location's list: each repetition writes the next value to the device over BLE (1, then 0) until stopped.
    @Test
    public void deviceScriptWritesGpioOverBle() throws Exception {
        owner("ble-script@example.com");
        ZalnovelBlePeer peer = inReach(linked("D-SCR", 12, "1A2B3C35"));
        com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity superuser = Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class).setup().get();
        superuser.deviceTest(null);
        com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity script = Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity.class, shadowOf(superuser).getNextStartedActivity()).setup().get();
        script.selectDevice(null);
        Intent pick = shadowOf(script).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.location.LocationDeviceListActivity list = Robolectric.buildActivity(
                com.sylemex.zalnovel.location.LocationDeviceListActivity.class, pick).setup().get();
        until(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        shadowOf(script).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());

        script.findViewById(R.id.btnIncreaseRepetitions).performClick();
        script.executeScript(null);
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            return peer.received.size() >= 2;
        });
        script.executeScript(null);
        assertEquals(com.sylemex.everoulibrary.model.BleCommandSession.Action.WRITE.code, peer.received.get(0).action);
        assertEquals(1, ByteBuffer.wrap(peer.received.get(0).data).getInt());
        assertEquals(0, ByteBuffer.wrap(peer.received.get(1).data).getInt());
        bleOrdersDone();
    }
}
