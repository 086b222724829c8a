/*
 * Models a PLUG_30 device: it switches the device on and off, reads its power consumption and
 * state, links it, runs its setup test sequence and renders its list card. Each switching action
 * picks a channel from getCommunicationMethod, either the REST API or BLE through GPIOrderManager,
 * and the security variant can fall back once to the other channel. Blocking calls wait up to 30
 * seconds on a one-element int array or a semaphore shared with callbacks, where 999 means no
 * success. Successful changes update status and timestamps, sync the cache, broadcast a push
 * notification and send a change-verified intent.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;

import api.ZalnovelApiTask;
import app.bluetooth.scan.BluetoothHelpers;
import database.DatabaseHelper;
import database.HexUtils;
import database.MainApplication;
import util.ActionType;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both type and originalType start as PLUG_30; several actions branch on type, so behavior differs
 * once type is PLUG_30_SECURITY.
 */
public class Plug30Device extends Device
{

    public static final int DEFAULT_VALUE = 0;
    public Double powerConsumption;

    public Plug30Device()
    {
        powerConsumption = null;
        type = Device.DeviceType.PLUG_30;
        originalType = Device.DeviceType.PLUG_30;
    }

    /**
     * Throws before sending anything unless the device's location has connected brains; the update
     * is queued on a ZalnovelApiTask and this returns without waiting for its outcome.
     */
    public final void setConsumptionState(Context context, int state)
        throws FailureDeviceActionException
    {
        if (!Location.hasConnectedBrains(context, locUid))
        {
            throw new FailureDeviceActionException("Failed changing consumption state, there is no active brains available");
        }
        new ZalnovelApiTask(context).execute(new String[] {
            String.valueOf(319), "uid", uid, "state", String.valueOf(state)
        });
    }

    /**
     * Returns silently when checkActionCanBeExecuted says no. Method 1 goes through the API and 2
     * through BLE; 0 throws. Any other value, or a type that is neither PLUG_30 nor
     * PLUG_30_SECURITY, does nothing. Only the security variant gets a fallback flag, which comes
     * from actionRetry.
     */
    public final void turnOff(Context context)
        throws FailureDeviceActionException
    {
        if (!checkActionCanBeExecuted(context))
        {
            return;
        }
        try
        {
            int i = getCommunicationMethod(context);
            if (i == 0)
            {
                throw new FailureDeviceActionException("Cannot communicate with device");
            }
            switch (i)
            {
            case 1: // '\001'
                if (type == Device.DeviceType.PLUG_30)
                {
                    // PLUG_30 is switched by setting thermostat_enabled, and it gets no fallback
                    // to the other channel.
                    setThermostatViaApi(context, false);
                } else
                if (type == Device.DeviceType.PLUG_30_SECURITY)
                {
                    changeStateViaApi(context, 0, actionRetry(context, i));
                }
                break;

            case 2: // '\002'
                if (type == Device.DeviceType.PLUG_30)
                {
                    setThermostatViaBle(context, false, false);
                } else
                if (type == Device.DeviceType.PLUG_30_SECURITY)
                {
                    changeStateViaBle(context, 0, actionRetry(context, i));
                }
                break;
            }
        }
        catch (InterruptedException interruptedexception)
        {
            // Only the thermostat methods declare InterruptedException, so rewrapping it gives
            // callers a single exception type.
            throw new FailureDeviceActionException("Failed disabling device");
        }
    }

    /**
     * Mirrors turnOff with state 1 and the thermostat enabled; the same channel and type rules
     * apply.
     */
    public final void turnOn(Context context)
        throws FailureDeviceActionException
    {
        if (!checkActionCanBeExecuted(context))
        {
            return;
        }
        try
        {
            int i = getCommunicationMethod(context);
            if (i == 0)
            {
                throw new FailureDeviceActionException("Cannot communicate with device");
            }
            switch (i)
            {
            case 1: // '\001'
                if (type == Device.DeviceType.PLUG_30)
                {
                    setThermostatViaApi(context, true);
                } else
                if (type == Device.DeviceType.PLUG_30_SECURITY)
                {
                    changeStateViaApi(context, 1, actionRetry(context, i));
                }
                break;

            case 2: // '\002'
                if (type == Device.DeviceType.PLUG_30)
                {
                    // The third argument is always false here, so switching on over BLE also
                    // clears thermostatAutomatic.
                    setThermostatViaBle(context, true, false);
                } else
                if (type == Device.DeviceType.PLUG_30_SECURITY)
                {
                    changeStateViaBle(context, 1, actionRetry(context, i));
                }
                break;
            }
        }
        catch (InterruptedException interruptedexception)
        {
            throw new FailureDeviceActionException("Failed enabling device");
        }
    }

    /**
     * Sends a BLE read order and blocks up to 30 seconds for the finish broadcast. The receiver
     * posts the decoded reading to the API. A missing or 999 status, a timeout or an interrupt all
     * end in FailureDeviceActionException.
     */
    public final void readConsumption(Context context)
        throws FailureDeviceActionException
    {
        // Starts at the failure value, so a timeout with no broadcast at all reads as failure.
        final int result[] = {
            999
        };
        BleOrderSession order = new BleOrderSession(context);
        order.orderType = 2;
        order.action = 37;
        // The payload is the same offset that is subtracted from the reply.
        order.data = BluetoothHelpers.encodeIntBytes(4, 4194304);
        // sendBleOrder returns the action string its result intents carry, which is why the filter
        // is built from it.
        String action = sendBleOrder(order);
        // LocalBroadcastManager runs receivers on the main looper, so calling this on the main
        // thread would hold the receiver back until the timeout.
        final LocalBroadcastManager bmh = LocalBroadcastManager.getInstance(context);
        bmh.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public final void onReceive(Context receivercontext, Intent intent)
            {
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action")))
                {
                    // The receiver unregisters itself on the first finished intent, so later
                    // broadcasts with this action are ignored.
                    bmh.unregisterReceiver(this);
                    result[0] = intent.getIntExtra("status", 999);
                    if (result[0] == 999)
                    {
                        synchronized (result)
                        {
                            result.notify();
                        }
                    } else
                    {
                        // The device reports the consumption shifted by 0x400000
                        int consumption = ByteBuffer.wrap(HexUtils.hexToBytes(intent.getStringArrayExtra("data")[0])).getInt() - 4194304;
                        // ByteBuffer reads the first four decoded bytes big-endian; a raw value of
                        // 4194404 would be posted as a consumption of 100.
                        new ZalnovelApiTask(receivercontext).execute(new String[] {
                            String.valueOf(310), "uid", uid, "power_consumption", String.valueOf(consumption)
                        });
                        synchronized (result)
                        {
                            result.notify();
                        }
                    }
                }
            }
        }, new IntentFilter(action));
        synchronized (result)
        {
            try
            {
                // wait can also return early on a spurious wakeup; only result[0] decides, so
                // waking without a status still throws.
                result.wait(TimeUnit.SECONDS.toMillis(30L));
                if (result[0] == 999)
                {
                    throw new FailureDeviceActionException("Failed read consumption");
                }
            }
            catch (InterruptedException interruptedexception)
            {
                throw new FailureDeviceActionException("Failed read consumption");
            }
        }
    }

    /**
     * POSTs the uid and requested state to /api/1.0/device/action, then blocks up to 30 seconds on
     * the result array. The error listener stores 999 and wakes the wait; any other value
     * afterwards counts as success and sends change 0. On failure it throws, or when tryViaBLE is
     * set it retries once over BLE with the flag cleared, so the two methods can't bounce back and
     * forth.
     */
    public final void changeStateViaApi(Context context, int state, boolean tryViaBLE)
        throws FailureDeviceActionException
    {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 2);
        broadcast.BroadcastHelper bmh = broadcast.BroadcastHelper.getInstance(context);
        bmh.sendBroadcast(intent);
        // Shared with the response handler and the error listener; 999 means no success yet.
        int result[] = {
            999
        };
        try
        {
            JSONObject jobj = new JSONObject();
            jobj.put("uid", uid);
            jobj.put("action", state);
            AuthenticatedActionRequest authenticatedactionrequest = new AuthenticatedActionRequest(context.getString(R.string.api_url) + "/api/1.0/device/action", jobj,
                new SetupResponseHandler(this, result, bmh, context, state, 1), new DeviceActionErrorListener(context, result), context);
            MainApplication.instance.enqueue(authenticatedactionrequest);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // A JSON failure keeps the failure value in place before the wait below is reached.
            synchronized (result)
            {
                result[0] = 999;
                result.notify();
            }
        }
        synchronized (result)
        {
            try
            {
                // An interrupt is only logged; the result check after it still decides the
                // outcome.
                result.wait(TimeUnit.SECONDS.toMillis(30L));
            }
            catch (InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            if (result[0] != 999)
            {
                Intent intent1 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent1.putExtra("uid", uid);
                intent1.putExtra("change", 0);
                bmh.sendBroadcast(intent1);
                return;
            }
            if (!tryViaBLE)
            {
                throw new FailureDeviceActionException("Failed enabling plug via API");
            }
            changeStateViaBle(context, state, false);
        }
    }

    /**
     * Writes the state over BLE. On success it updates status and both timestamps locally, syncs
     * the cache, notifies mobile actions and broadcasts a push notification before sending change
     * 0. A BLE error falls back once to the API when tryViaAPI is set; otherwise it throws.
     */
    public final void changeStateViaBle(Context context, int state, boolean tryViaAPI)
        throws FailureDeviceActionException
    {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 3);
        LocalBroadcastManager bmh = LocalBroadcastManager.getInstance(context);
        bmh.sendBroadcast(intent);
        try
        {
            GPIOrderManager.getInstance(context).write(this, state);
            LogEntry logentry = new LogEntry();
            logentry.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            Integer value = state;
            logentry.status = value;
            logentry.deviceType = Device.DeviceType.PLUG;
            status = value;
            // Both timestamps take the log entry's datetime, which buildUI later parses as
            // lastChange.
            lastActivity = lastChange = logentry.datetime;
            try
            {
                // An interrupted cache sync is ignored, so the write still counts as done.
                cacheSync(context);
            }
            catch (InterruptedException interruptedexception) { }
            actionMobile(context, "status");
            PushNotification pushnotification = new PushNotification();
            pushnotification.log = logentry;
            pushnotification.device = this;
            pushnotification.broadcast(context);
            Intent intent1 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent1.putExtra("uid", uid);
            intent1.putExtra("change", 0);
            bmh.sendBroadcast(intent1);
        }
        catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException exception)
        {
            exception.printStackTrace();
            if (!tryViaAPI)
            {
                throw new FailureDeviceActionException("Failed enabling plug 30 via BLE");
            }
            changeStateViaApi(context, state, false);
        }
    }

    /**
     * Runs the thermostat update as a ThermostatUpdateTask and waits up to 30 seconds on a
     * semaphore that starts with zero permits. The return value of tryAcquire is not checked, so
     * the outcome rests only on result[0]: if it is still 999 after the wait, this throws.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setThermostatViaApi(Context context, boolean enabled)
        throws FailureDeviceActionException, InterruptedException
    {
        Semaphore semaphore = new Semaphore(0, true);
        int result[] = {
            999
        };
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 2);
        LocalBroadcastManager bmh = LocalBroadcastManager.getInstance(context);
        bmh.sendBroadcast(intent);
        // Automatic mode is forced off, and mode and manual temperature are sent as 0, whichever
        // way the thermostat is switched.
        new ThermostatUpdateTask(this, context, bmh, result, semaphore, context, enabled).execute(new String[] {
            String.valueOf(318), "uid", uid, "thermostat_enabled", String.valueOf(enabled),
            "thermostat_automatic", String.valueOf(false), "thermostat_mode", "0", "temperature_manual", "0"
        });
        semaphore.tryAcquire(30L, TimeUnit.SECONDS);
        if (result[0] == 999)
        {
            throw new FailureDeviceActionException("Failed " + (enabled ? "enabling" : "disabling") + " device via API");
        }
    }

    /**
     * Fills a DeviceCardViewHolder from desc, lastChange, the icon, status and timer. lastChange
     * is parsed as UTC. The relative time falls back to no_changes when lastChange is empty, the
     * literal "null", or cannot be parsed.
     */
    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder viewholder)
    {
        DeviceCardViewHolder deviceviewholder = (DeviceCardViewHolder)viewholder;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("utc"));
        deviceviewholder.descriptionText.setText(desc);
        if (lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null"))
        {
            Date date;
            try
            {
                date = simpledateformat.parse(lastChange);
            }
            catch (ParseException parseexception)
            {
                // Fallback for values with a 'T' date-time separator and two trailing characters:
                // the separator becomes a space and the tail is cut off to fit the pattern.
                String s = lastChange.replace('T', ' ');
                s = s.substring(0, s.length() - 2);
                try
                {
                    date = simpledateformat.parse(s);
                }
                catch (ParseException parseexception1)
                {
                    parseexception1.printStackTrace();
                    date = null;
                }
            }
            if (date == null)
            {
                deviceviewholder.lastChangeText.setText(context.getString(R.string.no_changes));
            } else
            {
                deviceviewholder.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), (new Date()).getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }
        } else
        {
            deviceviewholder.lastChangeText.setText(context.getString(R.string.no_changes));
        }
        int i = getDeviceIcon();
        Drawable drawable = ContextCompat.getDrawable(context, i);
        deviceviewholder.iconImage.setImageDrawable(drawable);
        // No countdown unless both timer and status are positive; any running timer is cancelled
        // so a stale one can't overwrite the status text.
        if (timer <= 0 || status <= 0)
        {
            if (deviceviewholder.countDownTimer != null)
            {
                deviceviewholder.countDownTimer.cancel();
                deviceviewholder.countDownTimer = null;
            }
            deviceviewholder.statusText.setText(getDeviceStatus(context));
            // The toggle is only switched on here; other statuses leave it as the holder had it.
            if (status == 1)
            {
                deviceviewholder.toggle.setState(true);
            }
        } else
        {
            Calendar calendar = Calendar.getInstance();
            try
            {
                // The same 'T' fallback as above; if neither parses, the calendar stays at the
                // current time, so the countdown runs the full timer length from now.
                calendar.setTime(simpledateformat.parse(lastChange));
            }
            catch (ParseException parseexception2)
            {
                String s = lastChange.replace('T', ' ');
                try
                {
                    calendar.setTime(simpledateformat.parse(s.substring(0, s.length() - 2)));
                }
                catch (ParseException parseexception3) { }
            }
            // The turn-off moment is lastChange plus timer seconds. For example, a change 90
            // seconds ago with a 300-second timer leaves 210000 ms to count down. If that moment
            // has already passed, nothing is started.
            calendar.add(Calendar.SECOND, timer);
            if (calendar.getTimeInMillis() > (new Date()).getTime())
            {
                long l = calendar.getTimeInMillis();
                l -= (new Date()).getTime();
                if (deviceviewholder.countDownTimer == null)
                {
                    deviceviewholder.countDownTimer = new TurnOffCountdown(l, deviceviewholder, context);
                    deviceviewholder.countDownTimer.start();
                } else
                if (Math.abs(l - deviceviewholder.remainingMillis) > 1000L)
                {
                    deviceviewholder.countDownTimer.cancel();
                    deviceviewholder.countDownTimer = new TurnOffTimer(l, deviceviewholder, context);
                    deviceviewholder.countDownTimer.start();
                }
            }
        }
        // Visibility and padding are set on every bind because RecyclerView reuses holders across
        // rows.
        deviceviewholder.controlsLayout.setVisibility(View.VISIBLE);
        deviceviewholder.toggle.setDevice(this);
        deviceviewholder.secondaryLayout.setVisibility(View.GONE);
        deviceviewholder.toggle.setVisibility(View.VISIBLE);
        deviceviewholder.loadingLayout.setVisibility(View.GONE);
        deviceviewholder.statusText.setVisibility(View.VISIBLE);
        deviceviewholder.itemView.setPadding(0, 0, 0, 35);
    }

    /**
     * Keys are localized labels; the values 1 and 0 match the states turnOn and turnOff use.
     */
    @Override
    public final HashMap<String, Integer> getActions(Context context)
    {
        HashMap<String, Integer> hashmap = new HashMap<>();
        hashmap.put(context.getString(R.string.turns_on), Integer.valueOf(1));
        hashmap.put(context.getString(R.string.turns_off), Integer.valueOf(0));
        return hashmap;
    }

    /**
     * Builds a new array on each call: 0 gives only the security variant, 1 to 3 give nothing, 4
     * gives plain PLUG_30, and any other value gives both types.
     */
    @Override
    public final Device.DeviceType[] getAllowedTypes(int i)
    {
        switch (i)
        {
        case 0: // '\0'
            return (new Device.DeviceType[] {
                Device.DeviceType.PLUG_30_SECURITY
            });

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            return (new Device.DeviceType[0]);

        case 4: // '\004'
            return (new Device.DeviceType[] {
                Device.DeviceType.PLUG_30
            });

        default:
            return (new Device.DeviceType[] {
                Device.DeviceType.PLUG_30, Device.DeviceType.PLUG_30_SECURITY
            });
        }
    }

    @Override
    public int getDeviceIcon()
    {
        return R.drawable.plug;
    }

    /**
     * Only 0 maps to the disconnected icon; every other value, negatives included, shows
     * connected.
     */
    @Override
    public final int getDeviceIconStatus(int i)
    {
        if (i == 0)
        {
            return R.drawable.plug_disconnected;
        } else
        {
            return R.drawable.plug_connected;
        }
    }

    @Override
    public final String getDeviceName(Context context)
    {
        return context.getString(R.string.global_device_type_plug_30);
    }

    /**
     * Same label-to-value pairs as getActions.
     */
    @Override
    public final HashMap<String, Integer> getEvents(Context context)
    {
        HashMap<String, Integer> hashmap = new HashMap<>();
        hashmap.put(context.getString(R.string.turns_on), Integer.valueOf(1));
        hashmap.put(context.getString(R.string.turns_off), Integer.valueOf(0));
        return hashmap;
    }

    @Override
    public String getFunction(Context context)
    {
        return context.getString(R.string.on_off);
    }

    /**
     * Writes the programming state 1 or 0 over BLE, then mirrors it into thermostatEnabled,
     * thermostatAutomatic and status. It pushes both thermostat fields through apiUpdate and runs
     * the same cache, mobile and notification steps as changeStateViaBle. On a BLE error it
     * broadcasts change 4 and throws, with no API fallback.
     */
    public final void setThermostatViaBle(Context context, boolean thermostatEnabled, boolean thermostatAutomatic)
        throws FailureDeviceActionException, InterruptedException
    {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 3);
        LocalBroadcastManager bmh = LocalBroadcastManager.getInstance(context);
        bmh.sendBroadcast(intent);
        try
        {
            GPIOrderManager.getInstance(context).writeProgrammingState(this, thermostatEnabled ? 1 : 0);
            this.thermostatEnabled = thermostatEnabled;
            this.thermostatAutomatic = thermostatAutomatic;
            // status follows the thermostat flag: enabled gives 1, disabled gives 0.
            status = !thermostatEnabled ? 0 : 1;
            apiUpdate(context, "thermostat_enabled", "thermostat_automatic");
            LogEntry logentry = new LogEntry();
            logentry.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            logentry.status = status;
            logentry.deviceType = Device.DeviceType.PLUG;
            lastActivity = lastChange = logentry.datetime;
            try
            {
                cacheSync(context);
            }
            catch (InterruptedException interruptedexception) { }
            actionMobile(context, "status");
            PushNotification pushnotification = new PushNotification();
            pushnotification.log = logentry;
            pushnotification.device = this;
            pushnotification.broadcast(context);
            Intent intent1 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent1.putExtra("uid", uid);
            intent1.putExtra("change", 0);
            bmh.sendBroadcast(intent1);
        }
        catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException exception)
        {
            exception.printStackTrace();
            Intent intent1 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent1.putExtra("uid", uid);
            intent1.putExtra("change", 4);
            bmh.sendBroadcast(intent1);
            throw new FailureDeviceActionException("Failed " + (thermostatEnabled ? "enabling" : "disabling") + " device via BLE");
        }
    }

    /**
     * Reads the programming state and the general status over BLE and refreshes timezoneSeconds
     * from the stored default location. It then saves a snapshot through DeviceManager and
     * DatabaseManager. Each listed library exception is rewrapped as FailureDeviceActionException.
     */
    public final void readStateViaBle(ZalnovelActivity sentioactivity)
        throws FailureDeviceActionException
    {
        try
        {
            GPIOrderManager gpiordermanager = GPIOrderManager.getInstance(sentioactivity);
            Device device = gpiordermanager.readProgrammingState(this);
            // The timezone is recomputed only while timezoneSeconds is not negative; a negative
            // value is kept as it is.
            if (timezoneSeconds >= 0)
            {
                // Rows are filtered on the default_location column itself, and only the first
                // row's timezone is used.
                Cursor cursor = DatabaseHelper.getInstance(sentioactivity).getReadableDatabase()
                    .query("location", new String[] {
                        "timezone"
                    }, "default_location", null, null, null, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    Calendar calendar = Calendar.getInstance();
                    // An unknown zone id makes TimeZone fall back to GMT, giving 0. For a zone one
                    // hour ahead of UTC during daylight saving, 3600000 + 3600000 ms becomes 7200
                    // seconds.
                    calendar.setTimeZone(TimeZone.getTimeZone(cursor.getString(0)));
                    // zone offset plus daylight saving offset
                    timezoneSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
                }
                cursor.close();
            }
            thermostatEnabled = device.thermostatEnabled;
            thermostatAutomatic = device.thermostatAutomatic;
            status = gpiordermanager.readGeneral(this);
            isUndefined = false;
            // The snapshot carries only uid and the fields just read; the device returned by
            // updateDevice is what gets saved.
            UnsupportedDevice snapshot = new UnsupportedDevice();
            snapshot.uid = uid;
            snapshot.timezoneSeconds = timezoneSeconds;
            snapshot.thermostatEnabled = thermostatEnabled;
            snapshot.thermostatAutomatic = thermostatAutomatic;
            snapshot.status = status;
            snapshot.isUndefined = isUndefined;
            Device updated = DeviceManager.getInstance(sentioactivity).updateDevice(snapshot);
            DatabaseManager.getInstance(sentioactivity).saveDevice(updated);
        }
        catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException | DeviceManager.EnableRemoteWithoutBrainException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | LocationManager.RoomNotExistsException | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException exception)
        {
            exception.printStackTrace();
            throw new FailureDeviceActionException(exception);
        }
    }

    /**
     * Validates the device against its room, stores its origin and Bluetooth key, has it locate
     * itself, then links it and adopts the first returned device's JSON. Dialog status updates are
     * posted to the main looper between steps. Any exception, including an empty link result, is
     * rewrapped as FailureDeviceActionException.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment dialog, int i)
        throws FailureDeviceActionException
    {
        try
        {
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager devicemanager = DeviceManager.getInstance(context);
            devicemanager.updateOriginKey(uid, origin, bluetoothKey);
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialog, 2));
            GPIOrderManager.getInstance(context).locate(this, 3);
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialog, 1));
            ArrayList<Device> devices = devicemanager.linkDevice(this, i);
            if (devices.isEmpty())
            {
                throw new Exception("No devices linked");
            }
            parse(devices.get(0).toJSONObject());
            DatabaseManager databasemanager = DatabaseManager.getInstance(context);
            ContentValues contentvalues = new ContentValues();
            // kit_uid is cleared for this uid before the full device row is saved.
            contentvalues.put("kit_uid", "");
            databasemanager.updateDevices(contentvalues, new String[] {
                uid
            });
            databasemanager.saveDevice(this);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new FailureDeviceActionException(exception);
        }
    }

    /**
     * Capability levels are fixed per class and don't depend on the device's current state.
     */
    @Override
    public final DeviceInfo.SupportLevel supportsConsumption()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsDoubleStateButton()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalize()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsProximityChange()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemote()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemovePermissions()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsTimer()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsUpdateTime()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * ai[0] is a step cursor owned by the caller. The switch starts at that step and falls through
     * every later one, and the cursor moves on only after a step finishes. An exception leaves it
     * at the failed step, so a later call resumes there; for example, ai[0] = 2 starts at
     * calibration and ends at 6. Values outside 0 to 5 do nothing and return true, and an
     * interrupted sleep returns false.
     */
    @Override
    public final boolean validate(Context context, ContentValues contentvalues, int ai[])
        throws FailureDeviceActionException
    {
        // The superclass result is ignored; only its exceptions stop the sequence.
        super.validate(context, contentvalues, ai);
        try
        {
            // Each step falls through to the next one
            switch (ai[0])
            {
            default:
                break;

            case 0: // '\0'
                sendDialogUpdate(context, "Process pairing");
                enablePairing(context, true);
                Thread.sleep(1500L);
                ai[0] = ai[0] + 1;

            case 1: // '\001'
                sendDialogUpdate(context, "Reboot");
                reboot(context);
                Thread.sleep(1500L);
                ai[0] = ai[0] + 1;

            case 2: // '\002'
                sendDialogUpdate(context, "Calibrating");
                try
                {
                    // Calibration takes two calls, and the step passes only when
                    // ActionType.isEqual matches 2 against the second call's answer.
                    GPIOrderManager.getInstance(context).calibrate(this, 1);
                }
                catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException exception)
                {
                    exception.printStackTrace();
                    throw new FailureDeviceActionException(exception);
                }
                boolean calibrated;
                try
                {
                    calibrated = ActionType.isEqual(2, GPIOrderManager.getInstance(context).calibrate(this, 3));
                }
                catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException exception)
                {
                    exception.printStackTrace();
                    throw new FailureDeviceActionException(exception);
                }
                if (!calibrated)
                {
                    throw new FailureDeviceActionException("Failed to calibrate device");
                }
                ai[0] = ai[0] + 1;

            case 3: // '\003'
                sendDialogUpdate(context, "Write multi open close one");
                // Cycles off, on and off with one-second gaps, leaving the plug off before the
                // consumption read.
                turnOff(context);
                Thread.sleep(1000L);
                turnOn(context);
                Thread.sleep(1000L);
                turnOff(context);
                Thread.sleep(1000L);
                ai[0] = ai[0] + 1;

            case 4: // '\004'
                sendDialogUpdate(context, "Consumption read");
                readConsumption(context);
                Thread.sleep(1000L);
                ai[0] = ai[0] + 1;

            case 5: // '\005'
                sendDialogUpdate(context, "Reset factory");
                // The sequence ends with a factory reset, and the cursor stops at 6.
                resetFactory(context);
                ai[0] = ai[0] + 1;
                break;
            }
            return true;
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
            return false;
        }
    }
}
