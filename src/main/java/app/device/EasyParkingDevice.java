/*
 * Models an easy-parking device as a specialisation of the EFR32 garage door device. It fixes its
 * own type, answers feature-support queries with constants, links and configures itself through
 * the library's link, GPIO and device managers, and binds itself into a device card. Linking
 * follows a set order: validate, store keys, locate, link, copy the linked device's JSON into this
 * object, apply default settings, write the transmit power to hardware, then persist. The card
 * binding reads the inherited description and last-change timestamp and shows the timestamp as a
 * relative time.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.MultiTargetClickListener;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.NeedLocationCoordinatesException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class EasyParkingDevice extends GarageDoorEfr32Device
{
    /**
     * Position in the list returned by DeviceManager.linkDevice whose data is copied into this
     * object; only that first linked device is used.
     */
    public static final int DEFAULT_INDEX = 0;

    public EasyParkingDevice()
    {
        // Both type and originalType are set here. A subclass constructor runs after this one and
        // overwrites both, so the most derived class decides the final type.
        type = Device.DeviceType.EFR32_EASY_PARKING;
        originalType = type;
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context)
    {
        // Exposes a single event, the localized turns_on label mapped to code 1; a new map is
        // built on each call.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.turns_on), 1);
        return hashMap;
    }

    @Override
    public boolean validate(Context context, ContentValues parsed, int[] lock) throws FailureDeviceActionException
    {
        return super.validate(context, parsed, lock);
    }

    @Override
    public int getTxPowerValue(Device.AntennaSize size, boolean remotesUp)
    {
        // Switches on the enum ordinal, so reordering AntennaSize changes the mapping: ordinal 0
        // gives 121, 1 gives 167, 2 gives 255, and any later ordinal falls back to the parent's
        // value. remotesUp is only passed on to that fallback.
        switch(size.ordinal())
        {
            case 0:
                return 121;
            case 1:
                return 167;
            case 2:
                return 255;
            default:
                return super.getTxPowerValue(size, remotesUp);
        }
    }

    @Override
    public boolean checkMakeGroup(Context context)
    {
        // Grouping is allowed without looking at context or children; isDeviceGroupable decides
        // for each candidate.
        return true;
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device element)
    {
        // Children are fetched first because the ordinal-39 case counts MOVEMENT devices among
        // them. That candidate qualifies only when compareVersions puts its version at or above
        // "2.6" and fewer than 2 such devices are already present, so with 2 present it is
        // refused. Ordinals 50 and 53 are always accepted, and every other type is refused.
        List<Device> devices = getChildren(context);
        // cases are ordinals of the device type
        switch(element.type.ordinal())
        {
            case 39:
                return CalendarUtils.compareVersions(element.version, "2.6") >= 0 && Device.getNumberOfDevicesOfType(true, Device.DeviceType.MOVEMENT, devices) < 2;
            case 50:
            case 53:
                return true;
            default:
                return false;
        }
    }

    @Override
    public DeviceInfo.SupportLevel supportsMovementConfiguration()
    {
        // Each supports* override in this class returns a fixed level, whatever the device's state
        // or version. The levels used are ADVANCED, SUPPORTED and NOT_SUPPORTED.
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibration()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalize()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsOTAUpdates()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsButtonType()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccelerometer()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsControlAccessDisable()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAdvancedSettings()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibrationAlert()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryRead()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryAlert()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUses()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUsesAlert()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTimer()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsProximityChange()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemovePermissions()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsExtender()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsKnockTest()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsEntryExitSetting()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsGowayLockConfiguration()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public Device.DeviceType[] getAllowedTypes(int index)
    {
        // The index argument is ignored; only this device's own type is allowed.
        return new Device.DeviceType[]
        {
                Device.DeviceType.EFR32_EASY_PARKING
        };
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBrainReset()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsActivityRecognitionSetting()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccessLevels()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDoubleStateButton()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsIconStatus()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNFCListUpdate()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNotifications()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTripleStateButton()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsPushButton()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDeviceActivity()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsConsumption()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public void linkDevice(Context context, ConnectingDialogFragment connectingDialog, int index) throws FailureDeviceActionException
    {
        try
        {
            DeviceLinkManager deviceLinkManager = DeviceLinkManager.getInstance(context);
            // Validation against the room looked up by roomUid comes before any key or hardware
            // step, so if it throws, none of the later steps run.
            deviceLinkManager.validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager deviceManager = DeviceManager.getInstance(context);
            // Stores origin and bluetoothKey for this uid with the device manager before the GPIO
            // calls that follow.
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);
            // Dialog updates are posted to the main looper and not awaited, so linking carries on
            // while the configuring message and the later status update are shown.
            new Handler(Looper.getMainLooper()).post(new ConfiguringMessageRunnable(context, connectingDialog, 1));
            GPIOrderManager gpioManager = GPIOrderManager.getInstance(context);
            // The GPIO manager locates this device, with argument 4, before the link request.
            gpioManager.locate(this, 4);
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, connectingDialog, 1));
            ArrayList<Device> devices = deviceManager.linkDevice(this, index);
            // An empty result is turned into an exception so the outer catch reports it as a link
            // failure like any other.
            if(devices.isEmpty())
            {
                throw new Exception("No devices linked");
            }
            Device linkedDevice = devices.get(DEFAULT_INDEX);
            // parse overwrites this object's fields with the linked device's JSON, so the defaults
            // set below must follow it or they would be replaced.
            parse(linkedDevice.toJSONObject());
            // Default configuration after linking: transmit power 255 (the same value
            // getTxPowerValue gives ordinal 2), extender on, ASK for vehicle and walking entry,
            // timer 1, beacon on and GARAGE access type.
            txpower = 255;
            extender = 1;
            accessEntryVehicle = Device.AccessMode.ASK;
            accessEntryWalk = Device.AccessMode.ASK;
            timer = 1;
            beacon = true;
            accessType = Device.AccessType.GARAGE;
            try
            {
                // extender == 1 is true here because it was just set. If writing the power fails,
                // the device is factory-reset before the failure is rethrown.
                gpioManager.setTxPower(this, extender == 1, txpower);
            }
            catch (Exception exception)
            {
                gpioManager.resetFactory(this);
                throw new FailureDeviceActionException(exception);
            }
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            // Clears kit_uid for the row matching this uid; then the device manager copy and the
            // database row are updated from this object, so both hold the defaults set above.
            ContentValues values = new ContentValues();
            values.put("kit_uid", "");
            databaseManager.updateByKit(values, new String[]{uid});
            deviceManager.updateDevice(this);
            databaseManager.saveDevice(this);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new FailureDeviceActionException(exception);
        }
        // This check runs only after a successful link and save, so a
        // NeedLocationCoordinatesException means the device is already linked and only the current
        // location lacks coordinates.
        Location current = Location.getCurrentLocation(context);
        if(!current.hasCoordinates())
        {
            throw new NeedLocationCoordinatesException("Device " + getDeviceName(context) + " needs coordinates to execute triggers");
        }
    }

    @Override
    public HashMap<String, Integer> getActions(Context context)
    {
        // Any call throws UnsupportedOperationException; EasyParkingWifiDevice reaches this path
        // for users who are not superusers.
        throw new UnsupportedOperationException("Device has not actions");
    }

    @Override
    public Device.ButtonType[] getAllowedButtonTypes()
    {
        return null;
    }

    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder holder)
    {
        DeviceCardViewHolder h = (DeviceCardViewHolder) holder;
        // lastChange is read as UTC in the pattern yyyy-MM-dd HH:mm:ss, with a space between date
        // and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("utc"));

        Drawable icon = context.getDrawable(R.drawable.icon_garage_door_opened);
        h.iconImage.setImageDrawable(icon);
        // mutate() gives this button's drawable its own state, so the blue tint does not carry
        // over to other views sharing the same drawable resource.
        h.actionButton.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);

        // VISIBILITY
        if(h.loadingView.getVisibility() == View.VISIBLE)
        {
            // A visible loading view means the card was still loading; it is hidden and the action
            // button revealed.
            h.loadingView.setVisibility(View.GONE);

            // show elements
            h.actionButton.setVisibility(View.VISIBLE);
        }

        // The action layout and button are shown on every bind, whatever the loading view's state.
        // The listener receives this device, the holder, the context and argument 2.
        h.actionLayout.setVisibility(View.VISIBLE);
        h.actionButton.setVisibility(View.VISIBLE);
        h.actionButton.setOnClickListener(new MultiTargetClickListener(this, h, context, 2));

        // set device description
        h.nameText.setText(desc);

        // set last change time
        if(lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null"))
        {
            Date date;
            try
            {
                // DateFormat.parse reads from the start of the string, so it fails on a 'T' where
                // the pattern expects a space.
                date = format.parse(lastChange);
            }
            catch(ParseException e) // fall back for dates using a 'T' separator
            {
                // Example: a value shaped like yyyy-MM-ddTHH:mm:ss followed by two extra
                // characters becomes yyyy-MM-dd HH:mm:ss, which the pattern accepts. If it still
                // fails, date stays null and the card shows no_changes.
                String dateModified = lastChange.replace('T', ' ');
                dateModified = dateModified.substring(0, dateModified.length() - 2); // drop the last two characters

                try
                {
                    date = format.parse(dateModified);
                }
                catch(ParseException e1)
                {
                    e1.printStackTrace();
                    date = null;
                }
            }

            if(date != null)
            {
                // The time from the change until now is shown in abbreviated relative form, with
                // one-second minimum resolution.
                long startTime = date.getTime();
                long endTime = new Date().getTime();
                h.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(startTime, endTime, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }
            else
            {
                h.lastChangeText.setText(context.getString(R.string.no_changes));
            }
        }
        else
        {
            // Reached when lastChange is null, empty or the literal text "null"; all count as no
            // recorded change.
            h.lastChangeText.setText(context.getString(R.string.no_changes));
        }

        // empty placeholder
        h.infoText.setText("");
        // infoText is cleared but kept VISIBLE, so it keeps its place in the card layout.
        h.infoText.setVisibility(View.VISIBLE);

        // unnecessary components
        h.secondaryInfoView.setVisibility(View.GONE);
        h.secondaryActionView.setVisibility(View.GONE);
        h.statusIndicatorView.setVisibility(View.GONE);
        // setPadding replaces all four paddings, so any left, top or right padding from the layout
        // becomes 0; the bottom value is in pixels.
        h.itemView.setPadding(0, 0, 0, 35); // bottom padding
    }

    @Override
    public String getFunction(Context context)
    {
        // Function and name both use the easy_parking string; the Wi-Fi subclass overrides both.
        return context.getString(R.string.easy_parking);
    }

    @Override
    public String getDeviceName(Context context)
    {
        return context.getString(R.string.easy_parking);
    }

    @Override
    public Device.ButtonType getDefaultButtonType()
    {
        return Device.ButtonType.UNKNOWN;
    }

    @Override
    public int getDeviceIcon()
    {
        return R.drawable.icon_garage_door_opened;
    }

    @Override
    public String getDeviceStatus(Context context)
    {
        // Status is always reported as on, and the icon methods return the opened garage icon for
        // any status value i.
        return context.getString(R.string.status_on);
    }

    @Override
    public int getDeviceIconStatus(int i)
    {
        return R.drawable.icon_garage_door_opened;
    }
}
