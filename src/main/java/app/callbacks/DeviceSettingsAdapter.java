/*
 * Builds the rows of one device's settings screen and binds each row to that device's current
 * values and to listeners that act on it. The constructor decides once which integer row types
 * appear and in what order, storing them in items. It bases this on the device's per-feature
 * support levels, the mode and the location permissions. getItemViewType hands those integers back
 * unchanged, onCreateViewHolder turns each one into a holder class, and onBindViewHolder casts the
 * holder back to that class and fills it, so the three must agree on every row type. Editing is
 * gated through isEditable. Slider rows report only when released, passing values to the host
 * activity's presenter either on a new thread or by a direct presenter call.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.User;
import app.utilities.AppUtils;
import util.HeaderUtils;
import compat.DeviceIcons;
import util.ActionType;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

/**
 * Adapter whose whole layout is driven by the integers in items. The host passed in must be a
 * ZalnovelActivity, because the constructor casts it. The null-device path, the thermostat and
 * stream sliders and the lock power slider also cast it to DeviceSettingsActivity, so in practice
 * the host is that activity.
 */
public final class DeviceSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Target handed to the listeners. The constructor casts this same object for activity, so host
     * and activity always refer to one instance.
     */
    public final ConnectionTarget host;
    public final ZalnovelActivity activity;
    /**
     * Location permission flags for the device; null only when the constructor got a null device.
     * Read by isEditable and by the room change, movement-safe, advanced settings and delete
     * decisions.
     */
    public final LocationPermissions permissions;
    /**
     * Read once from User.isSuperuser in the constructor. It decides the superuser-settings button
     * in mode 1, whether the always-open arrive option is kept, and the remove button in the mode
     * 2 footer.
     */
    public final boolean superUser;
    /**
     * Not final: binds read whatever object this field holds at bind time. items stays as computed
     * from the device passed to the constructor.
     */
    public Device device;
    /**
     * Row types in display order, one entry per adapter position. Null after the null-device path.
     */
    public final Integer[] items;
    /**
     * Selects which support level admits a feature row: 0 takes SUPPORTED, 1 takes ADVANCED and 2
     * takes ONLY_SUPERUSERS. It also adds fixed rows (the info block in 0, the superuser button in
     * 1, the superuser section in 2) and picks the permission flag isEditable reads.
     */
    public final int mode;

    /**
     * Computes items once and only here. A later change to the device's support levels or to the
     * permissions does not add or remove rows until a new adapter is built.
     */
    public DeviceSettingsAdapter(ConnectionTarget host, Device device, int mode) {
        this.host = host;
        this.activity = ((ZalnovelActivity) host);
        this.device = device;
        this.mode = mode;
        // Cached for the adapter's lifetime, like permissions. Because of that, every bind of this
        // adapter makes the same superuser-based choice.
        superUser = User.isSuperuser(activity);
        // permissions stays null for a null device. The early return below keeps the feature
        // checks, including the advancedSettingsEnabled read, from ever seeing that null.
        permissions = device == null ? null : LocationPermissions.of(Location.getPermissionTypeLocation(activity, device.locUid));

        // With no device the host activity is finished and items is left null. The return skips
        // every check below that would dereference device.
        if (device == null) {
            ((DeviceSettingsActivity)host).finish();
            items = null;
            return;
        }

        //Seeding recycler view items
        ArrayList<Integer> list = new ArrayList<>();
        // Mode 0 opens with the info block in this order: name (0), type (2), optional function
        // (6), room (1) and firmware version (27). The thermostat card (5) follows it only for
        // THERMOSTAT devices in mode 0.
        if (mode == 0) {
            //info section
            list.add(0);
            list.add(2);
            // The type row shows getDeviceName and the function row shows getFunction. When the
            // two strings are equal, the function row is added only under Espresso; when they
            // differ it is always added.
            if (device.getFunction(activity).equals(device.getDeviceName(activity))) {
                // the function row is still shown while running under Espresso
                boolean espresso = false;
                // Class.forName succeeds only when the Espresso class is on the classpath, as in
                // instrumented test runs. In a normal build it throws ClassNotFoundException,
                // which is swallowed, so espresso stays false.
                try {
                    Class.forName("androidx.test.espresso.Espresso");
                    espresso = true;
                } catch (ClassNotFoundException e) {
                }
                if (espresso)
                    list.add(6);
            } else {
                list.add(6);
            }
            // The room row comes after type and function, so on screen it sits below them.
            list.add(1);
            list.add(27);
        }
        //thermostat card (climate, heat/cool, temperatures)
        if (mode == 0 && device.type == Device.DeviceType.THERMOSTAT)
            list.add(5);

        //versions

        DeviceInfo.SupportLevel wifiVersion = device.supportsWifiVersion();
        // && binds tighter than ||, so this reads (mode 0 and SUPPORTED) or (mode 1 and ADVANCED)
        // or (mode 2 and ONLY_SUPERUSERS), and every feature check below has the same shape. For
        // example, a feature at ADVANCED appears only in the mode 1 list. A level that matches
        // none of the three, such as NOT_SUPPORTED, adds the row in no mode.
        if (mode == 0 &&
                wifiVersion == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        wifiVersion == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        wifiVersion == DeviceInfo.SupportLevel.ONLY_SUPERUSERS) {
            // The BLE version row (42) and the WiFi version row (44) both depend on the WiFi
            // support level, so they appear or disappear together.
            list.add(42);
            list.add(44);
        }
        // The central firmware version row (52) has its own support level, independent of the WiFi
        // one above.
        DeviceInfo.SupportLevel centralVersion = device.supportsCentralVersion();
        if (mode == 0 &&
                centralVersion == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        centralVersion == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        centralVersion == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(52);

        //config section
        DeviceInfo.SupportLevel remaining = device.supportsRemainingUses();
        // Blocks run in this order and each appends at the end of the list, so moving a block
        // moves its row on screen. Remaining uses adds row 38.
        if (mode == 0 &&
                remaining == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        remaining == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        remaining == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(38);

        // Proximity adds row 11, which bind labels through AppUtils.getTxPowerLabel.
        DeviceInfo.SupportLevel proximity = device.supportsProximityChange();
        if (mode == 0 &&
                proximity == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        proximity == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        proximity == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(11);

        // Network settings add the connection row (45) and the SSID row (46) together, in that
        // order.
        DeviceInfo.SupportLevel networkSettings = device.supportsNetworkSettings();
        if (mode == 0 &&
                networkSettings == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        networkSettings == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        networkSettings == DeviceInfo.SupportLevel.ONLY_SUPERUSERS) {
            list.add(45);
            list.add(46);
        }

        // From here to the end of the constructor, the local name activity shadows the field, so
        // activity inside the constructor means this SupportLevel. Any code added below that needs
        // the ZalnovelActivity must use this.activity.
        DeviceInfo.SupportLevel activity = device.supportsActivityRecognitionSetting();
        if (mode == 0 &&
                activity == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        activity == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        activity == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(37);

        // Access levels adds row 39, the access levels entry with its accent-tinted icon.
        DeviceInfo.SupportLevel accessLevels = device.supportsAccessLevels();
        if (mode == 0 &&
                accessLevels == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        accessLevels == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        accessLevels == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(39);

        // The entry/exit setting adds the segmented row 28, where left means ENTRY and right means
        // EXIT.
        DeviceInfo.SupportLevel entryExit = device.supportsEntryExitSetting();
        if (mode == 0 &&
                entryExit == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        entryExit == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        entryExit == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(28);

        // Limited access control adds the barrier row 40 with its restrict switches.
        DeviceInfo.SupportLevel barrier = device.supportsLimitedAccessControl();
        if (mode == 0 &&
                barrier == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        barrier == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        barrier == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(40);

        // Remote access adds the switch row 24.
        DeviceInfo.SupportLevel remote = device.supportsRemote();
        if (mode == 0 &&
                remote == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        remote == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        remote == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(24);

        // Button type adds row 7, whose value text comes from Device.getButtonType.
        DeviceInfo.SupportLevel buttonType = device.supportsButtonType();
        if (mode == 0 &&
                buttonType == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        buttonType == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        buttonType == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(7);

        // Battery reading adds row 8.
        DeviceInfo.SupportLevel battery = device.supportsBatteryRead();
        if (mode == 0 &&
                battery == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        battery == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        battery == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(8);

        // Notifications adds the switch row 9.
        DeviceInfo.SupportLevel notifications = device.supportsNotifications();
        if (mode == 0 &&
                notifications == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        notifications == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        notifications == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(9);

        // Accelerometer support adds row 12, the sensitivity value row.
        DeviceInfo.SupportLevel accelerometer = device.supportsAccelerometer();
        if (mode == 0 &&
                accelerometer == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        accelerometer == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        accelerometer == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(12);

        // Timer support adds row 10, whose title depends on the device subclass.
        DeviceInfo.SupportLevel timer = device.supportsTimer();
        if (mode == 0 &&
                timer == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        timer == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        timer == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(10);

        // Knock timeout configuration adds row 50, which bind shows with a 120-second default.
        DeviceInfo.SupportLevel knockTmeout = device.supportsKnockTimeoutConfiguration();
        if (mode == 0 &&
                knockTmeout == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        knockTmeout == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        knockTmeout == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(50);

        // Lock configuration adds row 36, a common row with no value text.
        DeviceInfo.SupportLevel gowaylockConfig = device.supportsGowayLockConfiguration();
        if (mode == 0 &&
                gowaylockConfig == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        gowaylockConfig == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        gowaylockConfig == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(36);

        // Update time adds row 17.
        DeviceInfo.SupportLevel updateTime = device.supportsUpdateTime();
        if (mode == 0 &&
                updateTime == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        updateTime == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        updateTime == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(17);

        // Control-access disable adds the switch row 18.
        DeviceInfo.SupportLevel supportLevel = device.supportsControlAccessDisable();
        if (mode == 0 &&
                supportLevel == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        supportLevel == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        supportLevel == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(18);

        // Direction mode adds switch row 3, which is checked when opening is 1.
        DeviceInfo.SupportLevel direction = device.supportsDirectionMode();
        if (mode == 0 &&
                direction == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        direction == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        direction == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(3);

        // Consumption adds switch row 20.
        DeviceInfo.SupportLevel consumption = device.supportsConsumption();
        if (mode == 0 &&
                consumption == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        consumption == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        consumption == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(20);

        // Adds button row 48, bound with DeviceActionClickListener code 2.
        DeviceInfo.SupportLevel brainReset = device.supportsBrainReset();
        if (mode == 0 &&
                brainReset == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        brainReset == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        brainReset == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(48);

        // Alarm support adds row 56, which shows the siren duration or a muted label.
        DeviceInfo.SupportLevel siren = device.supportsAlarm();
        if (mode == 0 &&
                siren == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        siren == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        siren == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(56);

        // Adds button row 47, bound with SettingsClickListener code 1.
        DeviceInfo.SupportLevel bleReset = device.supportsBleReset();
        if (mode == 0 &&
                bleReset == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        bleReset == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        bleReset == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(47);

        // Stream support adds the stream card 53 (minutes, resolution, gain, volume).
        DeviceInfo.SupportLevel stream = device.supportsStream();
        if (mode == 0 &&
                stream == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        stream == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        stream == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(53);

        // Camera motion detection adds card 54.
        DeviceInfo.SupportLevel movementDetection = device.supportsCameraMotionDetection();
        if (mode == 0 &&
                movementDetection == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        movementDetection == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        movementDetection == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(54);

        // Inhibition detection adds card 55. Bind hides its content for firmware below 2.2.3.
        DeviceInfo.SupportLevel inhibition = device.supportsInhibitionDetection();
        if (mode == 0 &&
                inhibition == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        inhibition == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        inhibition == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(55);

        // Movement configuration adds row 31, a common row with no value text.
        DeviceInfo.SupportLevel config = device.supportsMovementConfiguration();
        if (mode == 0 &&
                config == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        config == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        config == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(31);

        // Remove permissions adds button row 13.
        DeviceInfo.SupportLevel removePermissions = device.supportsRemovePermissions();
        if (mode == 0 &&
                removePermissions == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        removePermissions == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        removePermissions == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(13);

        // Localize adds the find-device card 25. Bind checks this level again to hide the find
        // button.
        DeviceInfo.SupportLevel localize = device.supportsLocalize();
        if (mode == 0 &&
                localize == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        localize == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        localize == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(25);

        // Knock test adds button row 32.
        DeviceInfo.SupportLevel knockTest = device.supportsKnockTest();
        if (mode == 0 &&
                knockTest == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        knockTest == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        knockTest == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(32);

        // The location flag is checked before the support level, so a location with advanced
        // settings off never gets row 33, whatever the device reports.
        if (permissions.advancedSettingsEnabled) {
            DeviceInfo.SupportLevel advanced = device.supportsAdvancedSettings();
            if (mode == 0 &&
                    advanced == DeviceInfo.SupportLevel.SUPPORTED ||
                    mode == 1 &&
                            advanced == DeviceInfo.SupportLevel.ADVANCED ||
                    mode == 2 &&
                            advanced == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
                list.add(33);
        }

        // NFC list update adds button row 43.
        DeviceInfo.SupportLevel nfcListUpdate = device.supportsNFCListUpdate();
        if (mode == 0 &&
                nfcListUpdate == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        nfcListUpdate == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        nfcListUpdate == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(43);

        // Factory reset adds button row 34. The same level also matters in the mode 0 footer,
        // where the delete button is offered only when factory reset is NOT_SUPPORTED.
        DeviceInfo.SupportLevel factory = device.supportsFactoryReset();
        if (mode == 0 &&
                factory == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        factory == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        factory == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(34);

        // Replacement adds button row 49, which bind shows only when editable.
        DeviceInfo.SupportLevel replacement = device.supportsReplacement();
        if (mode == 0 &&
                replacement == DeviceInfo.SupportLevel.SUPPORTED ||
                mode == 1 &&
                        replacement == DeviceInfo.SupportLevel.ADVANCED ||
                mode == 2 &&
                        replacement == DeviceInfo.SupportLevel.ONLY_SUPERUSERS)
            list.add(49);

        //delete device
        list.add(14);

        // The footer (14) is added unconditionally just above, so it follows every feature row. In
        // mode 1 a superuser also gets the superuser-settings button after it, and mode 2 always
        // ends with the superuser section (19), below the footer.
        if (mode == 1 && superUser)
            list.add(51);

        if (mode == 2)
            list.add(19);

        // An Integer array, because List.toArray needs an object array; getItemViewType unboxes
        // each entry.
        items = list.toArray(new Integer[0]);
    }

    /**
     * Mode 0 reads editableInMain and modes 1 and 2 both read editableInOther. It dereferences
     * permissions, so it is only valid on an adapter built with a device.
     */
    public boolean isEditable() {
        return mode == 0 ? permissions.editableInMain :
                permissions.editableInOther;
    }

    @Override
    public int getItemCount() {
        // One position per collected row; position i shows row type items[i].
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored row id itself. RecyclerView keys its recycling pools by view type, so
        // a recycled holder is only ever rebound to a row of the same id and holder class.
        return items[position];
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Each case casts the holder to the class onCreateViewHolder built for that type; a
        // mismatch would throw ClassCastException. Listeners are created fresh on each bind and
        // hold this adapter, so they reach the device field as it is when they fire.
        switch (getItemViewType(position)) {
            case 0: { // Device Name
                // fill fields with device values
                EditTextHolder holder = (EditTextHolder) viewHolder;
                // The title goes into the TextView and the current description into the EditText
                // created for row 0.
                holder.titleText.setText(activity.getString(R.string.name));
                String deviceDescription = device.desc;
                holder.editText.setText(deviceDescription);
                // The name is typed directly into the row, so editing rights are enforced by
                // disabling the field rather than by withholding a listener.
                holder.editText.setEnabled(isEditable());
                // The field was created with IME_ACTION_DONE, so the keyboard's done action
                // reaches this listener with code 0.
                holder.editText.setOnEditorActionListener(new SettingsEditorActionListener(0, this));
                break;
            }

            case 1: { // Device Room
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.room));

                // load room name
                String roomName = Room.getNameByUid(activity, device.roomUid);
                // A room uid that Room.getNameByUid cannot resolve is shown as the unknown string
                // rather than left blank.
                if (roomName == null)
                    holder.valueText.setText(R.string.unknown);
                else
                    holder.valueText.setText(roomName);

                // Room changes are offered only when the device has no separate kit and the
                // location allows room changes. No separate kit means kitUid is null, empty, the
                // literal text "null", or equal to the device's own uid. Otherwise the click
                // listener is cleared, so the view keeps no listener from an earlier bind.
                if ((device.kitUid == null || device.kitUid.isEmpty() ||
                        device.kitUid.equals("null") || device.kitUid.equals(device.uid)) &&
                        permissions.roomChangeEnabled) {
                    holder.view.setOnClickListener(new DeviceSettingsClickListener(this, 0));
                } else {
                    holder.view.setOnClickListener(null);
                }
                // The common layout has a third text line that this row does not use.
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 2: { // Device Type
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.type));
                // The same getDeviceName value that the constructor compares with getFunction when
                // deciding on row 6.
                String deviceType = device.getDeviceName(activity);
                holder.valueText.setText(deviceType);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 6: { // Device function
                // fill fields with device values
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.function));
                String function = device.getFunction(activity);
                holder.valueText.setText(function);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 5: { // Climate selection for Thermostat
                ThermostatHolder holder = (ThermostatHolder) viewHolder;

                // The climate switch, the climate link, the heat/cool buttons and all four sliders
                // follow isEditable, so a read-only user sees the values without being able to
                // change them.
                holder.climateSwitch.setEnabled(isEditable());
                // Attached before the checked state is set below, so setChecked(true) passes
                // through this new ThermostatToggleListener when it changes the state.
                holder.climateSwitch.setOnCheckedChangeListener(new ThermostatToggleListener(this, holder));

                //Mark the switch if we have already associated a climate
                if (device.climate != null) {
                    holder.climateSwitch.setChecked(true);
                }

                //Init associated climate mini layout bellow
                if (isEditable()) {
                    // Tapping the associated-climate area is enabled only when editable; otherwise
                    // the listener is cleared.
                    holder.associatedClimateLayout.setOnClickListener(new DeviceSettingsClickListener3(this, 0));
                } else {
                    holder.associatedClimateLayout.setOnClickListener(null);
                }

                // Prepare the Heat/Cool selector
                switch (device.thermostatMode) {
                    // thermostatMode 0 selects Heat and 1 selects Cool; any other value leaves the
                    // segmented group's selection as it was.
                    case 0:
                        holder.workingModeGroup.check(R.id.btnHeat);
                        break;
                    case 1:
                        holder.workingModeGroup.check(R.id.btnCool);
                        break;
                }
                // set button click listener
                DeviceClickListener deviceClickListener = new DeviceClickListener(1, this, holder);
                holder.heatButton.setOnClickListener(deviceClickListener);
                holder.coolButton.setOnClickListener(deviceClickListener);

                holder.heatButton.setEnabled(isEditable());
                holder.coolButton.setEnabled(isEditable());

                // home temperature
                if (device.temperatureHome == (double) 0xFF) {
                    // The temperature 0xFF is what this card shows as disabled: progress goes to 0
                    // and the label to the disabled text, without touching the bar's max.
                    holder.homeSeekBar.setProgress(0);
                    String disabled = activity.getString(R.string.disabled);
                    holder.homeTempText.setText(disabled);
                } else {
                    // Degrees map to progress in 0.5-degree steps from 16.0. For isGobytouch()
                    // devices progress = (int)(t*2 - 32) + 1 on a 0..33 bar; otherwise (int)(t*2 -
                    // 32) on a 0..32 bar. Example: 21.5 gives 11 normally and 12 for
                    // isGobytouch(), and onStopTrackingTouch turns 11*0.5+16.0 and 12*0.5+15.5
                    // back into 21.5. The +1 shift leaves progress 0 free for 0xFF on those
                    // devices.
                    if (device.isGobytouch()) {
                        holder.homeSeekBar.setMax(33);
                        holder.homeSeekBar.setProgress((int) (device.temperatureHome * 2.0 - 32.0) + 1);
                    } else {
                        holder.homeSeekBar.setMax(32);
                        holder.homeSeekBar.setProgress((int) (device.temperatureHome * 2.0 - 32.0));
                    }

                    // Double.toString formats the label, so 21.5 reads "21.5" and 21 reads "21.0"
                    // inside the temperature_value string.
                    String homeTemperature = activity.getString(R.string.temperature_value,
                            Double.toString(device.temperatureHome));
                    holder.homeTempText.setText(homeTemperature);
                }

                // away temperature
                if (device.temperatureAway == (double) 0xFF) {
                    // Same sentinel and mapping as home. For example, an away value of 18.0 gives
                    // progress 4, or 5 when isGobytouch() is true.
                    holder.awaySeekBar.setProgress(0);
                    String disabled = activity.getString(R.string.disabled);
                    holder.awayTempText.setText(disabled);
                } else {
                    if (device.isGobytouch()) {
                        holder.awaySeekBar.setMax(33);
                        holder.awaySeekBar.setProgress((int) (device.temperatureAway * 2.0 - 32.0) + 1);
                    } else {
                        holder.awaySeekBar.setMax(32);
                        holder.awaySeekBar.setProgress((int) (device.temperatureAway * 2.0 - 32.0));
                    }

                    String awayTemperature = activity.getString(R.string.temperature_value,
                            Double.toString(device.temperatureAway));
                    holder.awayTempText.setText(awayTemperature);
                }

                // sleep temperature
                if (device.temperatureSleep == (double) 0xFF) {
                    // Same sentinel and mapping as home. For example, a sleep value of 32.0 gives
                    // the full 32, or 33 when isGobytouch() is true.
                    holder.sleepSeekBar.setProgress(0);
                    String disabled = activity.getString(R.string.disabled);
                    holder.sleepTempText.setText(disabled);
                } else {
                    if (device.isGobytouch()) {
                        holder.sleepSeekBar.setMax(33);
                        holder.sleepSeekBar.setProgress((int) (device.temperatureSleep * 2.0 - 32.0) + 1);
                    } else {
                        holder.sleepSeekBar.setMax(32);
                        holder.sleepSeekBar.setProgress((int) (device.temperatureSleep * 2.0 - 32.0));
                    }

                    String sleepTemperature = activity.getString(R.string.temperature_value,
                            Double.toString(device.temperatureSleep));
                    holder.sleepTempText.setText(sleepTemperature);
                }

                // freezing temperature
                if (device.temperatureFreeze == null || device.temperatureFreeze == 0.0) {
                    // A freezing value that is null or exactly 0.0 counts as disabled. Freezing
                    // uses no 16-degree offset: progress = (int)(t*2), so 5.0 gives 10 and saves
                    // back as 10*0.5 = 5.0.
                    holder.freezingSeekBar.setProgress(0);
                    String disabled = activity.getString(R.string.disabled);
                    holder.freezingTempText.setText(disabled);
                } else {
                    holder.freezingSeekBar.setProgress(device.temperatureFreeze != null ? (int) (device.temperatureFreeze * 2.0) : 0);
                    // Values under 2.0 still move the bar but the label reads disabled. For
                    // example, 1.5 gives progress 3 with the disabled text.
                    if (device.temperatureFreeze < 2.0) {
                        String disabled = activity.getString(R.string.disabled);
                        holder.freezingTempText.setText(disabled);
                    } else {
                        String freezingTemperature = activity.getString(R.string.temperature_value,
                                Double.toString(device.temperatureFreeze));
                        holder.freezingTempText.setText(freezingTemperature);
                    }
                }

                // Initialize the SeekBar OnSeekBarChangeListener for the 4 seekBars
                SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Gobytouch bars start a step lower: step 0 is disabled (0xFF), step 1 is 16.0 degrees
                        boolean gobytouch = device.isGobytouch();
                        // Reads all three bars, not only the one released. For isGobytouch(),
                        // progress 0 gives 0xFF and 12 gives 21.5. For other devices no disabled
                        // value exists here: progress 0 gives 16.0 and 12 gives 22.0.
                        double homeTime = gobytouch && holder.homeSeekBar.getProgress() == 0 ? 0xFF : holder.homeSeekBar.getProgress() * 0.5 + (gobytouch ? 15.5 : 16.0);    // 0.5 degrees step
                        double awayTime = gobytouch && holder.awaySeekBar.getProgress() == 0 ? 0xFF : holder.awaySeekBar.getProgress() * 0.5 + (gobytouch ? 15.5 : 16.0);    // 0.5 degrees step
                        double sleepTime = gobytouch && holder.sleepSeekBar.getProgress() == 0 ? 0xFF : holder.sleepSeekBar.getProgress() * 0.5 + (gobytouch ? 15.5 : 16.0);  // 0.5 degrees step
                        // No offset and no sentinel: progress 3 saves as 1.5.
                        double freezeTime = holder.freezingSeekBar.getProgress() * 0.5;  // 0.5 degrees step
                        // All four values go to the presenter together in one SaveTemperaturesTask
                        // on a fresh thread. Each release starts its own thread.
                        DevicePresenter presenter = ((DeviceSettingsActivity) host).presenter;
                        new Thread(new SaveTemperaturesTask(presenter, homeTime, awayTime, sleepTime, freezeTime)).start();
                    }

                    // Only rewrites the label for live feedback; nothing is saved until release.
                    // SeekBar also calls this for programmatic setProgress calls, with fromUser
                    // false.
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // One listener serves all four bars, so the bar is told apart by its view
                        // id.
                        if (bar.getId() == R.id.seekBarHome) { //home seekBar

                            // On isGobytouch() devices progress 0 reads disabled. Any other step
                            // is progress*0.5 + 15.5, so step 1 reads 16.0.
                            if (device.isGobytouch()) {
                                if (progress == 0) {
                                    holder.homeTempText.setText(activity.getString(R.string.disabled));
                                } else {
                                    double homeTime = progress * 0.5 + 15.5;    // 0.5 degrees step
                                    holder.homeTempText.setText(activity.getString(R.string.temperature_value,
                                            Double.toString(homeTime)));
                                }
                            } else {
                                // Without the shift, step 0 already reads 16.0 and step 32 reads
                                // 32.0.
                                double homeTime = progress * 0.5 + 16.0;    // 0.5 degrees step
                                holder.homeTempText.setText(activity.getString(R.string.temperature_value,
                                        Double.toString(homeTime)));
                            }

                        } else if (bar.getId() == R.id.seekBarAway) { //away seekBar

                            if (device.isGobytouch()) {
                                if (progress == 0) {
                                    holder.awayTempText.setText(activity.getString(R.string.disabled));
                                } else {
                                    double awayTime = progress * 0.5 + 15.5;    // 0.5 degrees step
                                    holder.awayTempText.setText(activity.getString(R.string.temperature_value,
                                            Double.toString(awayTime)));
                                }
                            } else {
                                double awayTime = progress * 0.5 + 16.0;    // 0.5 degrees step
                                holder.awayTempText.setText(activity.getString(R.string.temperature_value,
                                        Double.toString(awayTime)));
                            }

                        } else if (bar.getId() == R.id.seekBarSleep) { //sleep seekBar

                            if (device.isGobytouch()) {
                                if (progress == 0) {
                                    holder.sleepTempText.setText(activity.getString(R.string.disabled));
                                } else {
                                    double sleepTime = progress * 0.5 + 15.5;    // 0.5 degrees step
                                    holder.sleepTempText.setText(activity.getString(R.string.temperature_value,
                                            Double.toString(sleepTime)));
                                }
                            } else {
                                double sleepTime = progress * 0.5 + 16.0;    // 0.5 degrees step
                                holder.sleepTempText.setText(activity.getString(R.string.temperature_value,
                                        Double.toString(sleepTime)));
                            }

                        } else if (bar.getId() == R.id.seekBarFreezing) { //freezing seekBar

                            // Shows the raw value during the drag: progress 3 reads 1.5.
                            double freezeTime = progress * 0.5;    // 0.5 degrees step

                            holder.freezingTempText.setText(activity.getString(R.string.temperature_value, Double.toString(freezeTime)));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                };

                // The same listener instance is attached to all four bars; its onProgressChanged
                // relies on the bar ids it checks.
                holder.homeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                holder.awaySeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                holder.freezingSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                holder.sleepSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

                // Enabled state is reapplied on each bind from isEditable.
                holder.homeSeekBar.setEnabled(isEditable());
                holder.awaySeekBar.setEnabled(isEditable());
                holder.freezingSeekBar.setEnabled(isEditable());
                holder.sleepSeekBar.setEnabled(isEditable());
                break;
            }

            case 45: { // Internet availability

                CommonHolder holder = (CommonHolder) viewHolder;
                holder.additionalText.setVisibility(View.GONE);

                String description = activity.getString(R.string.internet_connection);
                holder.titleText.setText(description);

                Device.NetworkParameters networkParameters = device.networkParameters;

                // Connected only when parameters exist and report connected. The text and its
                // color change together: blue when connected, grey otherwise, including when
                // networkParameters is null.
                if (networkParameters != null && networkParameters.connected) {
                    holder.valueText.setText(activity.getText(R.string.connected));
                    holder.valueText.setTextColor(activity.getColor(R.color.blue_actionbar));
                } else {
                    holder.valueText.setTextColor(activity.getColor(R.color.grey_button));
                    holder.valueText.setText(activity.getText(R.string.disconnected));
                }

                // The whole row reacts to taps with DeviceActionClickListener code 1, regardless
                // of isEditable.
                holder.view.setOnClickListener(new DeviceActionClickListener(this, 1));
                break;
            }

            case 46: { // Internet connection SSID
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.additionalText.setVisibility(View.GONE);

                String description = activity.getString(R.string.ssid);
                holder.titleText.setText(description);

                Device.NetworkParameters networkParameters = device.networkParameters;

                // With no network parameters the row shows the no_value text in grey.
                if (networkParameters == null) { //Not connected
                    holder.valueText.setTextColor(activity.getColor(R.color.grey_button));
                    holder.valueText.setText(activity.getText(R.string.no_value));
                } else {
                    Device.NetworkParameters.InterfaceConfig[] interfaces = networkParameters.interfaces;
                    int routingInterface = networkParameters.routing;

                    // Only the first interface is examined. An empty array leaves valueText as it
                    // was.
                    if (interfaces.length > 0) {
                        Device.NetworkParameters.InterfaceConfig config = interfaces[0];
                        // The ethernet label is used when ActionType.isEqual reports that the
                        // first interface's type matches both 2 and the routing value. Otherwise
                        // the row shows that interface's SSID, or the WLAN label when the SSID is
                        // null.
                        if (ActionType.isEqual(config.type, 2) &&
                                ActionType.isEqual(config.type, routingInterface)) {
                            holder.valueText.setText(activity.getText(R.string.ethernet));
                        } else {
                            CharSequence ssid = config.ssid;
                            holder.valueText.setText((ssid == null) ?
                                    activity.getText(R.string.wlan) : ssid);
                        }
                    }
                }
                // The SSID row is tappable whatever isEditable returns, through
                // SettingsClickListener4 code 1.
                holder.view.setOnClickListener(new SettingsClickListener4(this, 1));
                break;
            }

            case 11: { // Device Proximity
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.additionalText.setVisibility(View.GONE);

                // CLIMATE devices get the indoor-positioning title; every other type gets the
                // proximity title.
                if (device.type == Device.DeviceType.CLIMATE)
                    holder.titleText.setText(activity.getString(R.string.indoor_positioning));
                else
                    holder.titleText.setText(activity.getString(R.string.proximity));

                // The value text comes from AppUtils.getTxPowerLabel for this device.
                String temp = AppUtils.getTxPowerLabel(activity, device);
                holder.valueText.setText(temp);

                // When not editable the listener is cleared, so no click target from an earlier
                // bind stays on the recycled view.
                if (isEditable()) {
                    holder.view.setOnClickListener(new DeviceSettingsClickListener4(this, 1));
                } else {
                    holder.view.setOnClickListener(null);
                }
                break;
            }

            case 39: { // Change access levels
                AccessLevelsHolder holder = (AccessLevelsHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.configure_access_levels));
                // The whole container reacts to taps through SettingsClickListener4 code 9,
                // whatever isEditable returns.
                holder.container.setOnClickListener(new SettingsClickListener4(this, 9));

                int color = ((ZalnovelActivity) host).getAccentColor();
                // SRC_ATOP keeps the icon's alpha shape and paints it in the accent color.
                holder.icon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;
            }

            case 37: { // Arrive/Exit access options

                AccessHolder holder = (AccessHolder) viewHolder;
                int color = ((ZalnovelActivity) host).getAccentColor();

                // The exit-vehicle options show only when the device has a MOVEMENT_SAFE_ACCESS
                // child. Without one, both exit layouts are hidden. In this method the
                // exit-walking layout is only ever hidden, never shown.
                if (device.hasChildType(activity, Device.DeviceType.MOVEMENT_SAFE_ACCESS)) {
                    holder.exitVehicleLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.exitVehicleLayout.setVisibility(View.GONE);
                    holder.exitWalkingLayout.setVisibility(View.GONE);
                }

                // Without the movement-safe permission and without superuser rights, the
                // always-open button is removed from its group. permissions and superUser are
                // final, so every bind of this adapter makes the same choice.
                if (!permissions.movementSafeEnabled && !superUser)
                    holder.arriveVehicleGroup.removeView(holder.alwaysOpenArriveButton);

                // The switch is on the enum ordinal: 0 checks None and 2 checks Ask. For 1 it
                // checks always-open when walking entry is also OPEN, and plain Open otherwise.
                switch (device.accessEntryVehicle.ordinal()) {
                    case 0:
                        holder.arriveVehicleNoneButton.setChecked(true);
                        break;
                    case 1:
                        if (device.accessEntryWalk == Device.AccessMode.OPEN)
                            holder.alwaysOpenArriveButton.setChecked(true);
                        else holder.arriveVehicleOpenButton.setChecked(true);
                        break;
                    case 2:
                        holder.arriveVehicleAskButton.setChecked(true);
                        break;
                }

                // Exit has only two outcomes: ordinal 1 checks Open, and every other ordinal, 0
                // included, checks Ask.
                if (device.accessExitVehicle.ordinal() == 1) {
                    holder.exitVehicleOpenButton.setChecked(true);
                } else {
                    holder.exitVehicleAskButton.setChecked(true);
                }

                // The listeners created here are attached after the buttons are seeded, so the
                // seeding does not pass through them.
                holder.arriveVehicleGroup.setOnCheckedChangeListener(
                        new ArriveVehicleCheckListener(this)
                );
                holder.exitVehicleGroup.setOnCheckedChangeListener(
                        new ExitVehicleCheckListener(this)
                );
                // Each of the thirteen option buttons follows isEditable.
                holder.arriveVehicleAskButton.setEnabled(isEditable());
                holder.arriveVehicleNoneButton.setEnabled(isEditable());
                holder.arriveVehicleOpenButton.setEnabled(isEditable());
                holder.arriveWalkingAskButton.setEnabled(isEditable());
                holder.arriveWalkingNoneButton.setEnabled(isEditable());
                holder.arriveWalkingOpenButton.setEnabled(isEditable());
                holder.exitVehicleAskButton.setEnabled(isEditable());
                holder.exitVehicleNoneButton.setEnabled(isEditable());
                holder.exitVehicleOpenButton.setEnabled(isEditable());
                holder.exitWalkingAskButton.setEnabled(isEditable());
                holder.exitWalkingNoneButton.setEnabled(isEditable());
                holder.exitWalkingOpenButton.setEnabled(isEditable());
                holder.alwaysOpenArriveButton.setEnabled(isEditable());

                // Both segmented groups take the host's accent color.
                holder.arriveVehicleGroup.setTintColor(color);
                holder.exitVehicleGroup.setTintColor(color);
                break;

            }

            case 3: { // Device direction
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.invert_direction));
                // Checked only when opening is exactly 1; any other value shows unchecked.
                holder.switchView.setChecked(device.opening == 1);
                holder.switchView.setEnabled(isEditable());
                // Attached after setChecked, so the seeded state does not pass through this new
                // listener.
                holder.switchView.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
                break;
            }

            case 20: { // Device Consumption
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.location_consumption));
                // Reflects isMainLocConsumption. The change listener is ToggleCheckListener code
                // 0.
                holder.switchView.setChecked(device.isMainLocConsumption);
                holder.switchView.setOnCheckedChangeListener(new ToggleCheckListener(this, 0));
                break;
            }

            case 7: { // Device button type

                CommonHolder holder = (CommonHolder) viewHolder;
                // The value is the text Device.getButtonType returns for the device's buttonType.
                holder.titleText.setText(activity.getString(R.string.button_type));

                // show current mode as value string
                holder.valueText.setText(Device.getButtonType(activity, device.buttonType));

                holder.additionalText.setVisibility(View.GONE);

                // Tapping opens the button-type choice through DeviceSettingsClickListener4 code 0
                // only when editable.
                if (isEditable()) {
                    // set button click listener
                    holder.view.setOnClickListener(new DeviceSettingsClickListener4(this, 0));
                } else {
                    holder.view.setOnClickListener(null);
                }
                break;
            }

            case 10: { // Device timer
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.additionalText.setVisibility(View.GONE);

                // The instanceof checks pick the title: GowayLock first, then GarageDoorDevice,
                // and everything else falls back to the generic turn-off label.
                if (device instanceof GowayLock)
                    holder.titleText.setText(activity.getString(R.string.automatically_close));
                else if (device instanceof GarageDoorDevice)
                    holder.titleText.setText(activity.getString(R.string.global_device_setting_opening_duration));
                else
                    holder.titleText.setText(activity.getString(R.string.automatically_turn_off));


                int duration;

                // The timer is in seconds and 0 means disabled. The hour and minute pieces come
                // from HeaderUtils.appendQuotient, and the leftover seconds are appended as a bare
                // number after a space. Example: 3725 leaves 125 after the hour step and 5 after
                // the minute step, so the text ends with " 5", while 45 gives just "45".
                if (device.timer != 0) {
                    duration = device.timer;
                    String result = "";
                    if (duration >= 3600) {
                        // Starts from an empty builder; the 3600 divisor produces the hour piece,
                        // and the modulo below keeps only what remains.
                        result = HeaderUtils.appendQuotient(duration, 3600, new StringBuilder(""), "");
                        duration = duration % 3600;
                    }
                    if (duration >= 60) {
                        // A space separates the pieces only when something was already written, so
                        // a value under an hour does not start with a space.
                        if (result.length() > 0)
                            result = result.concat(" ");
                        result = HeaderUtils.appendQuotient(duration, 60,
                                androidx.compose.ui.platform.StringHelpers.builderOf(result), "");
                        duration = duration % 60;
                    }
                    // Exact multiples of a minute skip this step. For example, 120 ends after the
                    // minute piece with no trailing number.
                    if (duration > 0) {
                        if (result.length() > 0)
                            result = result.concat(" ");
                        result = result + duration;
                    }
                    holder.valueText.setText(result);
                } else {
                    String disabled = activity.getString(R.string.disabled);
                    holder.valueText.setText(disabled);
                }

                if (isEditable()) {
                    // Editing the timer goes through DeviceSettingsClickListener3 code 1, only
                    // when editable.
                    holder.view.setOnClickListener(new DeviceSettingsClickListener3(this, 1));
                } else {
                    holder.view.setOnClickListener(null);
                }
                break;
            }

            case 24: { //Remote access switch
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.remote_access));
                // Reflects the device's remote flag, with SwitchCheckListener code 0 handling
                // changes.
                holder.switchView.setChecked(device.remote);
                holder.switchView.setEnabled(isEditable());
                holder.switchView.setOnCheckedChangeListener(new SwitchCheckListener(this, 0));
                break;
            }

            case 18: { // Disable control access
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.disable_control_access));
                // This switch is not gated by isEditable, unlike the remote and notification
                // switches.
                holder.switchView.setChecked(device.disableControlAccess);
                holder.switchView.setOnCheckedChangeListener(new DeviceSettingsCheckListener(this, 1));
                break;
            }

            case 9: { // Notifications
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.protect_alerts));
                // Reflects the device's notification flag, with DeviceSettingsCheckListener code
                // 0.
                holder.switchView.setChecked(device.notification);
                holder.switchView.setEnabled(isEditable());
                holder.switchView.setOnCheckedChangeListener(new DeviceSettingsCheckListener(this, 0));
                break;
            }

            case 12: { // Sensitivity
                CommonHolder holder = (CommonHolder) viewHolder;
                // Only the exact values 16.0, 8.0 and 1.0 map to the min, medium and max labels.
                // Any other value, 4.0 for example, reads as disabled.
                holder.titleText.setText(activity.getString(R.string.sensibility));

                // show current mode as value string
                if (device.sensibility == 16.0) {
                    holder.valueText.setText(activity.getString(R.string.min));
                } else if (device.sensibility == 8.0) {
                    holder.valueText.setText(activity.getString(R.string.medium));
                } else if (device.sensibility == 1.0) {
                    holder.valueText.setText(activity.getString(R.string.max));
                } else {
                    holder.valueText.setText(activity.getString(R.string.disabled));
                }

                // Changing sensitivity goes through DeviceSettingsClickListener2 code 1, only when
                // editable.
                if (isEditable()) {
                    // set button click listener
                    holder.view.setOnClickListener(new DeviceSettingsClickListener2(this, 1));
                } else {
                    holder.view.setOnClickListener(null);
                }
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 8: { // Battery level
                CommonHolder holder = (CommonHolder) viewHolder;

                holder.titleText.setText(activity.getString(R.string.battery));

                // The ternary yields either the text "-" or the boxed double, and concatenation
                // prints the double with its decimal. So NaN reads "-%" and 87 reads "87.0%".
                String value = (Double.isNaN(device.battery) ? "-" : device.battery) + "%";
                holder.valueText.setText(value);
                // The battery row is tappable regardless of isEditable, through
                // DeviceActionClickListener code 0.
                holder.view.setOnClickListener(new DeviceActionClickListener(this, 0));

                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 27: { // Firmware version
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.version));
                // The firmware version string is shown exactly as stored on the device.
                holder.valueText.setText(device.version);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 42: { // BLE firmware version
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.device_setting_version_ble));
                // BLE firmware version, shown exactly as stored.
                holder.valueText.setText(device.versionBle);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 52: { // Central firmware version
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.device_setting_version_ble));
                holder.valueText.setText(device.versionCentral);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 44: { // WiFi firmware version
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString
                        (R.string.device_setting_version_wifi));
                // WiFi firmware version, shown exactly as stored.
                holder.valueText.setText(device.versionWifi);
                holder.additionalText.setVisibility(View.GONE);
                break;
            }

            case 38: { //Remaining uses
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.remaining_uses));

                //Prepare value text
                if (device.accessUsageCount == null) {
                    // A null usage count is shown as unlimited; any number, 0 included, is shown
                    // as that number.
                    String value = activity.getString(R.string.illimited);
                    holder.valueText.setText(value);
                } else {
                    int value = device.accessUsageCount;
                    holder.valueText.setText(Integer.toString(value));
                }

                // Unlike most common rows, this one keeps its third line visible for the
                // explanation text.
                String additionalText = activity.getString(R.string.common_uses_remaining_explain);
                holder.additionalText.setText(additionalText);
                holder.additionalText.setVisibility(View.VISIBLE);
                break;
            }

            case 28: { //Segmented group for device access type selection
                SegmentedHolder holder = (SegmentedHolder) viewHolder;
                holder.titleText.setText(activity.getString(R.string.access_type));

                String entry = activity.getString(R.string.access_type_entry);
                holder.leftButton.setText(entry);
                String exit = activity.getString(R.string.access_type_exit);
                holder.rightButton.setText(exit);

                if (device.accessType != null) {
                    // left is entry, right is exit (as RadioCheckListener case 1 reads them back)
                    switch (device.accessType) {
                        // Only ENTRY and EXIT select a side. A null or any other access type
                        // leaves the group's selection as it was.
                        case ENTRY:
                            holder.group.check(R.id.btnOptionLeft);
                            break;

                        case EXIT:
                            holder.group.check(R.id.btnOptionRight);
                            break;
                    }
                }

                // Attached after the initial check, so seeding the selection does not pass through
                // this RadioCheckListener.
                holder.group.setOnCheckedChangeListener(new RadioCheckListener(1, this));
                holder.group.setEnabled(isEditable());
                holder.leftButton.setEnabled(isEditable());
                holder.rightButton.setEnabled(isEditable());

                // Tints the segmented control with the host's accent color.
                int color = ((ZalnovelActivity) host).getAccentColor();
                holder.group.setTintColor(color);
                break;
            }

            case 29: { // Access type as plain value
                CommonHolder holder = (CommonHolder) viewHolder;
                holder.additionalText.setVisibility(View.GONE);

                String title = activity.getString(R.string.access_type);
                holder.titleText.setText(title);

                // This break leaves the outer switch, so a null access type stops after the
                // unknown label.
                if (device.accessType == null) {
                    holder.valueText.setText(activity.getString(R.string.unknown));
                    break;
                }
                // Ordinals 3, 4 and 5 map to entry, exit and contact door; every other ordinal
                // reads unknown.
                switch (device.accessType.ordinal()) {
                    case 3:
                        holder.valueText.setText(activity.getString(R.string.access_type_entry));
                        break;
                    case 4:
                        holder.valueText.setText(activity.getString(R.string.access_type_exit));
                        break;
                    case 5:
                        holder.valueText.setText(activity.getString(R.string.access_type_contact_door));
                        break;
                    default:
                        holder.valueText.setText(activity.getString(R.string.unknown));
                }
                break;
            }

            case 40: { // Barrier state spinner
                BarrierHolder holder = (BarrierHolder) viewHolder;
                // The restrict-access switch reflects isBarrier and follows isEditable.
                holder.restrictAccessSwitch.setChecked(device.isBarrier);
                holder.restrictAccessSwitch.setEnabled(isEditable());

                int color = ((ZalnovelActivity) host).getAccentColor();
                ColorStateList tintList = new ColorStateList(
                        new int[][]{},
                        new int[]{}
                );
                androidx.core.graphics.drawable.DrawableCompat.setTintList(holder.restrictAccessSwitch.getThumbDrawable(), tintList);
                androidx.core.graphics.drawable.DrawableCompat.setTintList(holder.restrictExitSwitch.getThumbDrawable(), tintList);
                holder.restrictAccessSwitch
                        .setOnCheckedChangeListener(new SwitchCheckedListener(this, 1));

                // The restrict-exit switch exists only for barriers whose access type is EXIT.
                // equals is called on the constant, so a null accessType simply fails the test.
                if (device.isBarrier && Device.AccessType.EXIT.equals(device.accessType)) {
                    holder.restrictExitSwitch.setVisibility(View.VISIBLE);
                    // A null restrictExit is shown unchecked.
                    boolean restrictExit = device.restrictExit != null ? device.restrictExit : false;
                    holder.restrictExitSwitch.setChecked(restrictExit);
                    holder.restrictExitSwitch
                            .setOnCheckedChangeListener(new ToggleCheckListener(this, 1));
                } else {
                    holder.restrictExitSwitch.setVisibility(View.GONE);
                }
                break;
            }

            case 25: { // Find device
                FindDeviceHolder holder = (FindDeviceHolder) viewHolder;

                String notes = device.installationNotes;

                // The literal text "null" is treated like a missing note, so the field is cleared
                // rather than showing it.
                if (notes != null && !notes.equals("null")) {
                    holder.notesField.setText(device.installationNotes);
                } else {
                    holder.notesField.setText(null);
                }

                // The notes field follows isEditable, and its editor actions go to
                // EditorActionListener code 0.
                holder.notesField.setEnabled(isEditable());
                holder.notesField.setOnEditorActionListener(new EditorActionListener(0, this));

                // The button is first shown only when editable. It is then hidden again when
                // localize is NOT_SUPPORTED and the device is not a beacon, so both conditions
                // must allow it.
                int findDeviceVisibility = isEditable() ? View.VISIBLE : View.GONE;
                holder.findButton.setVisibility(findDeviceVisibility);
                holder.findButton.setOnClickListener(new DeviceDialogClickListener(this, 7));

                int color = ((ZalnovelActivity) host).getAccentColor();
                holder.findButton.setTextColor(color);

                if (device.supportsLocalize() == DeviceInfo.SupportLevel.NOT_SUPPORTED &&
                        !device.beacon) {
                    holder.findButton.setVisibility(View.GONE);
                }

                break;
            }

            case 26: { // Modo testing
                SwitchHolder holder = (SwitchHolder) viewHolder;
                holder.switchView.setText(activity.getString(R.string.testing_mode));
                // A null isTesting reads as false.
                holder.switchView.setChecked(device.isTesting != null && device.isTesting);
                holder.switchView.setOnCheckedChangeListener(new SwitchCheckedListener(this, 0));
                break;
            }

            case 13: { // Remove permissions
                ButtonHolder holder = (ButtonHolder) viewHolder;
                // Row 13 sets no text, so the button keeps the remove_permissions label and red
                // styling given when onCreateViewHolder built it.
                holder.button.setOnClickListener(new DeviceDialogClickListener(this, 1));
                break;
            }

            case 14: { // Remove device
                FooterHolder holder = (FooterHolder) viewHolder;
                // The footer always shows the Bluetooth id, whatever the mode.
                holder.bluetoothIdText.setText(activity.getString(R.string.id_device, device.getBluetoothId()));

                // originalType ordinals 3 and 19 are shown as one of 2 and ordinal 26 as one of 4,
                // with the index made 1-based. Example: multiIndex 0 on ordinal 26 reads as 1 of
                // "4". Other ordinals hide the line.
                switch (device.originalType.ordinal()) {
                    case 3:
                    case 19:
                        holder.multiIndexText.setText(activity.getString(R.string.device_multi_index, Integer.toString(device.multiIndex+1), "2"));
                        holder.multiIndexText.setVisibility(View.VISIBLE);
                        break;
                    case 26:
                        holder.multiIndexText.setText(activity.getString(R.string.device_multi_index, Integer.toString(device.multiIndex+1), "4"));
                        holder.multiIndexText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.multiIndexText.setVisibility(View.GONE);
                }

                switch (mode) {
                    case 0:
                        // In mode 0, delete is offered only when the location allows deletion and
                        // the device has no factory reset; otherwise the button is hidden and its
                        // listener cleared.
                        if (permissions.deleteEnabled && device.supportsFactoryReset() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                            holder.removeButton.setVisibility(View.VISIBLE);
                            holder.removeButton.setText(activity.getString(R.string.delete));
                            holder.removeButton.setOnClickListener(new DeviceActionClickListener(this, 3));
                            holder.rebootButton.setVisibility(View.GONE);
                        } else {
                            holder.removeButton.setVisibility(View.GONE);
                            holder.removeButton.setOnClickListener(null);
                        }
                        break;

                    case 1:
                        // Mode 1 never shows the remove button.
                        holder.removeButton.setVisibility(View.GONE);
                        holder.removeButton.setOnClickListener(null);
                        break;

                    case 2:
                        // In mode 2 only a superuser gets the remove button, wired to
                        // SettingsClickListener4 code 3. For others this case changes nothing on
                        // the footer.
                        if (superUser) {
                            holder.removeButton.setVisibility(View.VISIBLE);
                            holder.removeButton.setOnClickListener(new SettingsClickListener4(this, 3));
                            holder.rebootButton.setVisibility(View.GONE);
                        }
                        break;
                }
                break;
            }

            case 17: //Update time
                CommonHolder holder1 = (CommonHolder) viewHolder;
                holder1.titleText.setText(activity.getString(R.string.update_time));
                // The update-time row shows an empty value; it acts only as a tap target.
                holder1.valueText.setText("");
                holder1.additionalText.setVisibility(View.GONE);

                // Tapping goes through SettingsClickListener4 code 0, only when editable.
                if (isEditable()) {
                    SettingsClickListener4 updateTimeListener = new SettingsClickListener4(this, 0);
                    holder1.view.setOnClickListener(updateTimeListener);
                } else {
                    holder1.view.setOnClickListener(null);
                }
                break;

            case 32: // Knock test
                ButtonHolder holder3 = (ButtonHolder) viewHolder;
                holder3.button.setText(activity.getString(R.string.knock_test));
                // The knock test button is wired to DeviceSettingsClickListener3 code 3, whatever
                // isEditable returns.
                holder3.button.setOnClickListener(new DeviceSettingsClickListener3(this, 3));
                break;

            case 50: // Knock timeout
                CommonHolder holder4 = (CommonHolder) viewHolder;
                holder4.additionalText.setVisibility(View.GONE);
                holder4.titleText.setText(activity.getString(R.string.global_device_setting_knock_timeout));

                // A null knockTimeout falls back to 120 seconds, which goes through the minute
                // step only (remainder 0), so no seconds number is appended.
                int duration = 120;

                if(device.knockTimeout != null)
                    duration = device.knockTimeout;

                // Same hour, minute and seconds formatting as the timer row. Example: 3661 leaves
                // 61 after the hour step and 1 after the minute step, ending with " 1".
                String result = "";
                if (duration >= 3600) {
                    result = HeaderUtils.appendQuotient(duration, 3600, new StringBuilder(""), "");
                    duration = duration % 3600;
                }
                if (duration >= 60) {
                    if (result.length() > 0)
                        result = result.concat(" ");
                    result = HeaderUtils.appendQuotient(duration, 60,
                            androidx.compose.ui.platform.StringHelpers.builderOf(result), "");
                    duration = duration % 60;
                }
                if (duration > 0) {
                    if (result.length() > 0)
                        result = result.concat(" ");
                    result = result + duration;
                }
                holder4.valueText.setText(result);

                if (isEditable()) {
                    // Editing the timeout goes through SettingsClickListener code 0, only when
                    // editable.
                    holder4.view.setOnClickListener(new SettingsClickListener(this, 0));
                } else {
                    holder4.view.setOnClickListener(null);
                }
                break;

            case 36:
                CommonHolder gowaylockCongig = (CommonHolder) viewHolder;
                gowaylockCongig.titleText.setText(activity.getString(R.string.device_setting_lock_configuration));
                // The value is cleared so the row shows only its title; tapping runs
                // DeviceActionClickListener code 8, whatever isEditable returns.
                gowaylockCongig.valueText.setText(null);
                gowaylockCongig
                        .view
                        .setOnClickListener(new DeviceActionClickListener(this, 8));
                gowaylockCongig.additionalText.setVisibility(View.GONE);
                break;

            case 31:
                CommonHolder movementSafeConfig = (CommonHolder) viewHolder;
                movementSafeConfig.titleText.setText(activity.getString(R.string.configuration));
                // The value is cleared so the row shows only its title; tapping runs
                // DeviceSettingsClickListener4 code 8.
                movementSafeConfig.valueText.setText(null);
                movementSafeConfig
                        .view
                        .setOnClickListener(new DeviceSettingsClickListener4(this, 8));
                movementSafeConfig.additionalText.setVisibility(View.GONE);
                break;

            case 56: //Alarm duration
                CommonHolder holder2 = (CommonHolder) viewHolder;
                holder2.additionalText.setVisibility(View.GONE);
                holder2.titleText.setText(activity.getString(R.string.alarm_duration));

                // Shows the muted text when the siren is off or its active seconds are 0 or less;
                // otherwise it shows the seconds as a bare number.
                if (!device.siren || device.sirenSecondsActive <= 0) {
                    holder2.valueText.setText(activity.getString(R.string.muted));
                } else {
                    holder2.valueText.setText(device.sirenSecondsActive + "");
                }
                // The listener goes on itemView, which for CommonHolder is the same view as
                // holder.view.
                holder2.itemView.setOnClickListener(new DeviceDialogClickListener(this, 0));
                break;

            case 49: // Replace button
                ButtonHolder holderReplacement = (ButtonHolder) viewHolder;
                // The whole row, not just the button, is hidden when not editable.
                int replaceVisibility = isEditable() ? View.VISIBLE : View.GONE;
                holderReplacement.view.setVisibility(replaceVisibility);
                String replaceText = activity.getString(R.string.device_setting_replacement);
                holderReplacement.button.setText(replaceText);
                holderReplacement.button.setOnClickListener(new DeviceSettingsClickListener4(this, 2));
                break;

            case 34: // Factory reset
                ButtonHolder holder5 = (ButtonHolder) viewHolder;
                // Row 34 sets no text, so the button keeps the remove label from creation; it is
                // hidden as a whole when not editable.
                int visibility = isEditable() ? View.VISIBLE : View.GONE;
                holder5.view.setVisibility(visibility);
                holder5.button.setOnClickListener(new SettingsClickListener(this, 2));
                break;

            case 21: { // Calibrate
                ButtonHolder holder = (ButtonHolder) viewHolder;
                // Labels the button and wires it to DeviceSettingsClickListener code 2.
                holder.button.setText(activity.getString(R.string.calibrate));
                holder.button.setOnClickListener(new DeviceSettingsClickListener(this, 2));
                break;
            }

            case 22: // Reboot
                ButtonHolder holderReboot = (ButtonHolder) viewHolder;
                // Labels the button and wires it to DeviceSettingsClickListener code 1.
                holderReboot.button.setText(activity.getString(R.string.reboot_brain));
                holderReboot.button.setOnClickListener(new DeviceSettingsClickListener(this, 1));
                break;

            case 23: // Reset BLE
                ButtonHolder holderBleReset = (ButtonHolder) viewHolder;
                holderBleReset.button.setText(activity.getString(R.string.reset_ble));
                // Replaces the red text color set at creation with the accent color.
                int BLEcolor = ((ZalnovelActivity) host).getAccentColor();
                holderBleReset.button.setTextColor(BLEcolor);
                holderBleReset.button.setOnClickListener(new DeviceSettingsClickListener3(this, 2));
                break;

            case 47: // Reset WIFI
                ButtonHolder holderWifiReset = (ButtonHolder) viewHolder;
                // Replaces the red creation color with the accent color; the action is
                // SettingsClickListener code 1.
                holderWifiReset.button.setText(activity.getString(R.string.global_device_setting_reset_wifi));
                int WIFIcolor = ((ZalnovelActivity) host).getAccentColor();
                holderWifiReset.button.setTextColor(WIFIcolor);
                holderWifiReset.button.setOnClickListener(new SettingsClickListener(this, 1));
                break;

            case 48: { // Reset BLE (global setting)
                ButtonHolder holder = (ButtonHolder) viewHolder;
                holder.button.setText(activity.getString(R.string.global_device_setting_reset_ble));
                int bleResetColor = ((ZalnovelActivity) host).getAccentColor();
                holder.button.setTextColor(bleResetColor);
                // Accent text again over the red creation color; the action is
                // DeviceActionClickListener code 2.
                holder.button.setOnClickListener(new DeviceActionClickListener(this, 2));
                break;
            }

            case 33: {
                ButtonHolder holder = (ButtonHolder) viewHolder;
                holder.button.setText(activity.getString(R.string.advanced_configuration));
                // Opens the advanced configuration through SettingsClickListener4 code 2.
                holder.button.setOnClickListener(new SettingsClickListener4(this, 2));
                break;
            }

            case 43:
                ButtonHolder nfcListUpdateHolder = (ButtonHolder) viewHolder;
                nfcListUpdateHolder.button.setText(activity.getString(R.string.device_sync));
                // The sync button runs DeviceDialogClickListener code 2.
                nfcListUpdateHolder.button.setOnClickListener(new DeviceDialogClickListener(this, 2));
                break;

            case 51: { // Superuser settings
                ButtonHolder holder = (ButtonHolder) viewHolder;
                holder.button.setText(activity.getString(R.string.superuser_settings));
                // Reached only in mode 1 for superusers; runs DeviceSettingsClickListener2 code 2.
                holder.button.setOnClickListener(new DeviceSettingsClickListener2(this, 2));
                break;
            }

            case 54:
                MotionHolder motionHolder = (MotionHolder) viewHolder;
                int accentColor = ((ZalnovelActivity) host).getAccentColor();
                ColorStateList tintList = new ColorStateList(
                        new int[][]{},
                        new int[]{}
                );

                // With motion on, both switches follow isEditable and the perimeter switch
                // reflects activateMovementBrains, where null reads as false.
                if (device.motion) {
                    motionHolder.motionSwitch.setChecked(true);
                    motionHolder.motionSwitch.setEnabled(isEditable());

                    motionHolder.perimeterSwitch.setEnabled(isEditable());
                    boolean activateMovementBrains = device.activateMovementBrains != null &&
                            device.activateMovementBrains;

                    motionHolder.perimeterSwitch.setChecked(activateMovementBrains);
                    // Attached after setChecked, so seeding the perimeter state does not pass
                    // through this new SwitchCheckListener.
                    motionHolder.perimeterSwitch
                            .setOnCheckedChangeListener(new SwitchCheckListener(this, 1));
                } else {
                    motionHolder.motionSwitch.setChecked(false);
                    motionHolder.perimeterSwitch.setEnabled(false);
                    // The listener is removed before unchecking, so forcing the perimeter switch
                    // off does not report a change through the previous listener.
                    motionHolder.perimeterSwitch.setOnCheckedChangeListener(null);
                    motionHolder.perimeterSwitch.setChecked(false);
                }

                androidx.core.graphics.drawable.DrawableCompat.setTintList(motionHolder.motionSwitch.getThumbDrawable(), tintList);
                androidx.core.graphics.drawable.DrawableCompat.setTintList(motionHolder.perimeterSwitch.getThumbDrawable(), tintList);

                // Attached after both switches are seeded.
                motionHolder.motionSwitch.setOnCheckedChangeListener(new MotionSwitchListener(this, motionHolder));

                // Only device type ordinals 17 and 20 show the sensibility selector; every other
                // type hides the whole motion layout.
                switch (device.type.ordinal()) {
                    case 17:
                    case 20:
                        int motionSensibility = device.motionSensibility;
                        // motionSensibility 0, 1 and 2 select low, medium and high; other values
                        // leave the selection as it was.
                        switch (motionSensibility) {
                            case 0:
                                motionHolder.sensibilityGroup.check(R.id.btnLow);
                                break;
                            case 1:
                                motionHolder.sensibilityGroup.check(R.id.btnMedium);
                                break;
                            case 2:
                                motionHolder.sensibilityGroup.check(R.id.btnHigh);
                                break;
                        }

                        // Attached after the initial check, so seeding does not pass through
                        // RadioGroupListener code 2.
                        motionHolder.sensibilityGroup.setOnCheckedChangeListener(
                                new RadioGroupListener(2, this)
                        );

                        motionHolder.sensibilityGroup.setEnabled(isEditable());
                        motionHolder.sensibilityGroup.setTintColor(accentColor);
                        // The group and each of its three buttons are enabled separately, all from
                        // isEditable.
                        motionHolder.sensibilityGroup.findViewById(R.id.btnLow).setEnabled(isEditable());
                        motionHolder.sensibilityGroup.findViewById(R.id.btnMedium).setEnabled(isEditable());
                        motionHolder.sensibilityGroup.findViewById(R.id.btnHigh).setEnabled(isEditable());
                        break;

                    default:
                        motionHolder.motionLayout.setVisibility(View.GONE);
                }
                break;

            case 55:
                InhibitionHolder inhibitionHolder = (InhibitionHolder) viewHolder;
                int color1 = ((ZalnovelActivity) host).getAccentColor();
                ColorStateList tintList1 = new ColorStateList(
                        new int[][]{},
                        new int[]{}
                );

                // For firmware below 2.2.3, as judged by AppUtils.compareVersions, the content is
                // hidden and this break skips all listener setup below.
                if (AppUtils.compareVersions(device.version, "2.2.3") < 0) {
                    inhibitionHolder.inhibitionLayout.setVisibility(View.GONE);
                    break;
                } else {
                    // A uid that is null or the literal text "null" means no inhibition sensor is
                    // linked.
                    if (device.bleInhibitionUid != null && !(device.bleInhibitionUid.equals("null"))) {
                        inhibitionHolder.inhibitionSwitch.setChecked(true);
                        inhibitionHolder.inhibitionSensorLayout.setVisibility(View.VISIBLE);
                        // The linked sensor's display name is looked up from its uid through
                        // Device.getDeviceName.
                        String name = Device.getDeviceName(activity, device.bleInhibitionUid);
                        inhibitionHolder.inhibitionSensorText.setText(name);
                    } else {
                        inhibitionHolder.inhibitionSwitch.setChecked(false);
                        inhibitionHolder.inhibitionSensorLayout.setVisibility(View.GONE);

                    }
                }
                androidx.core.graphics.drawable.DrawableCompat.setTintList(inhibitionHolder.inhibitionSwitch.getThumbDrawable(), tintList1);
                // The switch follows isEditable, and CheckChangeListener receives this holder.
                inhibitionHolder.inhibitionSwitch.setEnabled(isEditable());
                inhibitionHolder.inhibitionSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, inhibitionHolder));
                // The sensor picker is tappable only when editable.
                if (isEditable()) {
                    inhibitionHolder.inhibitionSensorLayout.
                            setOnClickListener(new DeviceSettingsClickListener2(this, 0));
                } else {
                    inhibitionHolder.inhibitionSensorLayout.setOnClickListener(null);
                }
                String bleInhibitionUid = device.bleInhibitionUid;
                if (bleInhibitionUid != null && !(bleInhibitionUid.equals("null"))) {
                    inhibitionHolder.inhibitionSwitch.setChecked(true);
                    inhibitionHolder.inhibitionSensorLayout.setVisibility(View.VISIBLE);
                    String name = Device.getDeviceName(activity, device.bleInhibitionUid);
                    inhibitionHolder.inhibitionSensorText.setText(name);
                } else {
                    // With no linked sensor, the text is set to the select-device prompt while the
                    // layout stays hidden.
                    String name = activity.getString(R.string.select_device);
                    inhibitionHolder.inhibitionSensorText.setText(name);
                    inhibitionHolder.inhibitionSensorLayout.setVisibility(View.GONE);
                }

                break;

            case 53: {
                StreamHolder streamHolder = (StreamHolder) viewHolder;
                final int color = ((ZalnovelActivity) host).getAccentColor();

                Double minuts_left = device.streamMinutesRemaining;
                // The remaining stream amount is in minutes and is split by 60 into quotient and
                // remainder. Example: 135.0 gives 2 and 15.
                String streamMinutes = activity.getString(R.string.video_minutes_remaining, (int)(minuts_left / 60.0), (int)(minuts_left % 60.0));
                streamHolder.streamText.setText(streamMinutes);
                // The remaining recording and view counts are shown as plain integers.
                streamHolder.recordsText.setText(String.valueOf(device.videoRecordingsRemaining));
                streamHolder.visualizationsText.setText(String.valueOf(device.videoViewsRemaining));

                // Resolution ordinal 0 checks low and 2 checks high; every other ordinal checks
                // medium.
                switch (device.videoResolution.ordinal()) {
                    case 0:
                        streamHolder.lowResolutionButton.setChecked(true);
                        break;
                    case 2:
                        streamHolder.highResolutionButton.setChecked(true);
                        break;
                    default:
                        streamHolder.mediumResolutionButton.setChecked(true);
                        break;
                }
                // Each button carries its VideoResolution as a tag, and one ToggleListener with
                // code 0 serves all three.
                streamHolder.lowResolutionButton.setTag(Device.VideoResolution._360P);
                streamHolder.mediumResolutionButton.setTag(Device.VideoResolution._720P);
                streamHolder.highResolutionButton.setTag(Device.VideoResolution._1080P);

                ToggleListener resolutionListener = new ToggleListener(this, 0);
                streamHolder.lowResolutionButton.setOnCheckedChangeListener(resolutionListener);
                streamHolder.mediumResolutionButton.setOnCheckedChangeListener(resolutionListener);
                streamHolder.highResolutionButton.setOnCheckedChangeListener(resolutionListener);

                // For firmware below 3.0, as judged by AppUtils.compareVersions, the resolution
                // choice is hidden but still bound.
                if (AppUtils.compareVersions(device.version, "3.0") < 0) {
                    streamHolder.resolutionLayout.setVisibility(View.GONE);
                }

                streamHolder.resolutionGroup.setEnabled(isEditable());
                streamHolder.lowResolutionButton.setEnabled(isEditable());
                streamHolder.mediumResolutionButton.setEnabled(isEditable());
                streamHolder.highResolutionButton.setEnabled(isEditable());
                streamHolder.resolutionGroup.setTintColor(color);


                // Gain and volume each show their current integer next to a bar tinted with the
                // accent color, and both bars follow isEditable.
                streamHolder.brainGainText.setText(String.valueOf(device.audioGain));
                streamHolder.audioGainSeekBar.setProgress(device.audioGain);
                streamHolder.audioGainSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                streamHolder.audioGainSeekBar.setEnabled(isEditable());
                streamHolder.audioGainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Only the released value is sent: DeviceSettingsValueTask with code 1 on a
                    // fresh thread, so dragging itself sends nothing.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) host;
                        int progress = seekBar.getProgress();
                        DevicePresenter presenter = settingsActivity.presenter;
                        new Thread(new DeviceSettingsValueTask(progress, 1, presenter)).start();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Live label update only; this also runs for the programmatic setProgress
                    // above.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        streamHolder.brainGainText.setText(Integer.toString(progress));
                    }
                });


                streamHolder.brainVolumeText.setText(String.valueOf(device.audioVolume));
                streamHolder.audioVolumeSeekBar.setProgress(device.audioVolume);
                streamHolder.audioVolumeSeekBar.setEnabled(isEditable());
                streamHolder.audioVolumeSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                streamHolder.audioVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Volume mirrors gain but uses code 2 when handing the released value to
                    // DeviceSettingsValueTask.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) host;
                        int progress = seekBar.getProgress();
                        DevicePresenter presenter = settingsActivity.presenter;
                        new Thread(new DeviceSettingsValueTask(progress, 2, presenter)).start();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        streamHolder.brainVolumeText.setText(Integer.toString(progress));
                    }
                });

                break;
            }

            case 19: {
                SuperuserHolder holder = (SuperuserHolder) viewHolder;
                // Every row of the superuser section gets a listener class plus an integer code
                // built with this adapter; the same class appears on several rows with different
                // codes.
                holder.enablePairingLayout.setOnClickListener(new DeviceDialogClickListener(this, 3));
                holder.disablePairingLayout.setOnClickListener(new DeviceSettingsClickListener(this, 3));
                holder.pressButtonLayout.setOnClickListener(new DeviceSettingsClickListener3(this, 4));
                holder.floodLayout.setOnClickListener(new SettingsClickListener(this, 3));
                holder.deviceActionLayout.setOnClickListener(new DeviceSettingsClickListener4(this, 3));
                holder.movementLayout.setOnClickListener(new DeviceActionClickListener(this, 4));
                holder.accelerometerLayout.setOnClickListener(new SettingsClickListener4(this, 4));
                holder.thLayout.setOnClickListener(new DeviceSettingsClickListener2(this, 3));
                holder.screenOnLayout.setOnClickListener(new DeviceDialogClickListener(this, 4));
                holder.resetBleLayout.setOnClickListener(new DeviceSettingsClickListener(this, 4));
                holder.resetWifiLayout.setOnClickListener(new SettingsClickListener(this, 4));
                holder.resetCalibrationLayout.setOnClickListener(new DeviceSettingsClickListener4(this, 4));
                holder.calibrationCheckLayout.setOnClickListener(new DeviceActionClickListener(this, 5));
                holder.showGowaylockCalibrationLayout.setOnClickListener(new SettingsClickListener4(this, 5));
                holder.changeLockPowerLayout.setOnClickListener(new DeviceSettingsClickListener2(this, 4));
                holder.knockTestStressLayout.setOnClickListener(new DeviceDialogClickListener(this, 5));
                holder.btStressTestLayout.setOnClickListener(new DeviceSettingsClickListener(this, 5));
                holder.backgroundConnectionLayout.setOnClickListener(new DeviceSettingsClickListener3(this, 5));
                holder.validateLayout.setOnClickListener(new SettingsClickListener(this, 5));
                holder.ledOpenLayout.setOnClickListener(new DeviceSettingsClickListener4(this, 5));
                holder.ledCloseLayout.setOnClickListener(new SettingsClickListener4(this, 6));
                holder.haloLayout.setOnClickListener(new DeviceSettingsClickListener2(this, 5));
                holder.otaLayout.setOnClickListener(new DeviceDialogClickListener(this, 6));
                holder.autoconnectScriptLayout.setOnClickListener(new DeviceSettingsClickListener(this, 6));
                holder.autoconnectScriptLayout.setOnClickListener(new DeviceSettingsClickListener3(this, 6));
                holder.resetConfigurationLayout.setOnClickListener(new SettingsClickListener(this, 6));
                holder.knockTestLayout.setOnClickListener(new DeviceSettingsClickListener4(this, 6));
                holder.irTestLayout.setOnClickListener(new DeviceActionClickListener(this, 6));
                holder.timeUpdateLayout.setOnClickListener(new SettingsClickListener4(this, 7));
                holder.firmInfoLayout.setOnClickListener(new DeviceSettingsClickListener2(this, 6));
                holder.hardwareCheckLayout.setOnClickListener(new DeviceSettingsClickListener(this, 7));
                holder.readTimeLayout.setOnClickListener(new DeviceSettingsClickListener3(this, 7));
                holder.wifiStatusLayout.setOnClickListener(new SettingsClickListener(this, 7));
                holder.nfcListUpdateLayout.setOnClickListener(new DeviceSettingsClickListener4(this, 7));
                holder.wifiScanLayout.setOnClickListener(new DeviceActionClickListener(this, 7));
                holder.watchDogLayout.setOnClickListener(new SettingsClickListener4(this, 8));
                break;
            }

            case 57: {
                EasyLockPowerHolder holder = (EasyLockPowerHolder) viewHolder;

                // A null lockPower starts the bar and label at 64.
                int power = device.lockPower != null ? device.lockPower : 64;
                holder.powerText.setText(Integer.toString(power));
                holder.powerBar.setProgress(power);

                SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) host;
                        // The loading dialog is created, prepared and shown on the activity before
                        // setLockPower is called, and it is kept in the activity's loadingDialog
                        // field.
                        settingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(settingsActivity);
                        settingsActivity.loadingDialog.prepare();
                        settingsActivity.loadingDialog.show(
                                settingsActivity.getSupportFragmentManager(),
                                "Loading"
                        );
                        // Unlike the other sliders, the released value goes straight to the
                        // presenter on the calling thread.
                        settingsActivity.presenter.setLockPower(seekBar.getProgress());
                    }

                    // Live label update only; nothing is sent until release.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        holder.powerText.setText(Integer.toString(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                };

                holder.powerBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds one holder per row type. Three kinds of row are built in code and read back by child
     * index: the name row, the switch rows and the button rows. Every other kind is inflated from
     * a layout and read back by view id. Each type the constructor can add has a case here; any
     * other value falls to default and gets null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Programmatic rows use the activity as their context, while inflated rows use the
        // parent's context.
        Context context = activity;

        switch (viewType) {
            case 0: { //Device name pair
                // setup the linear layout
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linLayoutParam);
                linearLayout.setBackgroundColor(context.getColor(R.color.white));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // 10 dp of margin around the title and the field, converted to pixels for the
                // current density.
                final int padding = (int) AppUtils.dpToPx(context, 10);

                // name setup
                TextView nameTextView = new TextView(context);
                LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParam.setMargins(padding, padding, padding , padding);
                nameTextView.setLayoutParams(textLayoutParam);
                // The title is added first and the EditText second; EditTextHolder reads them back
                // as children 0 and 1, so this order must stay.
                linearLayout.addView(nameTextView);

                EditText descEditTextView = new EditText(context);
                LinearLayout.LayoutParams gowayProgrammeTextLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the field take the width the title leaves.
                gowayProgrammeTextLayoutParam.weight = 1;
                gowayProgrammeTextLayoutParam.setMargins(padding, padding, padding, padding);
                descEditTextView.setLayoutParams(gowayProgrammeTextLayoutParam);
                descEditTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                // Single line together with IME_ACTION_DONE makes the keyboard show a done action
                // instead of inserting new lines, and that action reaches
                // SettingsEditorActionListener on bind.
                descEditTextView.setSingleLine();
                // set keyboard functionality to EditText
                descEditTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                linearLayout.addView(descEditTextView);

                return new EditTextHolder(linearLayout);
            }

            // Every type listed here shares the common title/value/extra layout and CommonHolder.
            // Adding a common row type means adding it here and giving it a bind case that casts
            // to CommonHolder.
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 17:
            case 27:
            case 29:
            case 31:
            case 36:
            case 38:
            case 42:
            case 44:
            case 45:
            case 46:
            case 50:
            case 52:
            case 56: { //common items
                // set the holder and view
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_common, parent, false);
                // Inflated with attachToRoot false, since RecyclerView attaches the item view
                // itself.
                return new CommonHolder(view);
            }

            case 37: { //Arriving/Exit access options
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_access, parent, false);
                return new AccessHolder(view);
            }

            case 39: { // Access levels
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_access_levels, parent, false);
                return new AccessLevelsHolder(view);
            }

            case 40: { // Barrier
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_barrier, parent, false);
                return new BarrierHolder(view);
            }

            case 57: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_easylock_power, parent, false);
                return new EasyLockPowerHolder(view);
            }

            // Switch rows are a white LinearLayout holding a single SwitchCompat at child index 0,
            // which SwitchHolder reads back.
            case 3:
            case 9:
            case 18:
            case 20:
            case 24:
            case 26: { // switch items
                // setup the linear layout
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linLayoutParam);
                linearLayout.setBackgroundColor(context.getColor(R.color.white));
                final int padding = (int) AppUtils.dpToPx(context, 10);

                // The switch spans the full width with 10 dp margins and uses the material text
                // color.
                SwitchCompat switchCompat = new SwitchCompat(context);
                switchCompat.setTextColor(context.getColor(R.color.material_text));
                LinearLayout.LayoutParams switchCompactParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                switchCompactParams.setMargins(padding, padding, padding, padding);
                switchCompat.setLayoutParams(switchCompactParams);
                int color = ((ZalnovelActivity) host).getAccentColor();
                ColorStateList tintList = new ColorStateList(
                        new int[][]{},
                        new int[]{}
                );
                // The thumb tint is applied at creation, so it is not repeated on bind.
                androidx.core.graphics.drawable.DrawableCompat.setTintList(switchCompat.getThumbDrawable(), tintList);
                linearLayout.addView(switchCompat);

                return new SwitchHolder(linearLayout);
            }

            case 28: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_segmentedgroup, parent, false);
                return new SegmentedHolder(view);
            }

            case 35: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_separator, parent, false);
                return new SegmentedHolder(view);
            }

            // Button rows are a LinearLayout holding one full-width Button at child index 0, which
            // ButtonHolder reads back.
            case 13:
            case 22:
            case 23:
            case 47:
            case 48: { // buttons with red text
                // setup the linear layout
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linLayoutParam);

                //button setup
                int leftRightMarginInPx = (int) AppUtils.dpToPx(context, 5);
                // 5 dp side and 20 dp top and bottom margins around the button.
                int topBottomMarginInPx = (int) AppUtils.dpToPx(context, 20);

                // set the holder and view
                Button button = new Button(context);
                LinearLayout.LayoutParams layoutParam =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(
                        leftRightMarginInPx,
                        topBottomMarginInPx,
                        leftRightMarginInPx,
                        topBottomMarginInPx);

                button.setLayoutParams(layoutParam);
                // manage the background
                button.setBackground(DeviceIcons.IconLoader.load(context, R.drawable.button_error));
                // mutate gives this button its own drawable state, so the white filter does not
                // reach other users of the same button_error drawable.
                button.getBackground().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                // Default label; row 13 keeps it, while rows 22, 23, 47 and 48 overwrite text and
                // color on bind.
                button.setText(context.getString(R.string.remove_permissions));
                button.setTextColor(context.getColor(R.color.red));
                linearLayout.addView(button);

                return new ButtonHolder(linearLayout);
            }

            case 5: { // Item for thermostat card
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_thermostat, parent, false);
                return new ThermostatHolder(view);
            }

            case 25: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_find_device, parent, false);
                return new FindDeviceHolder(view);
            }

            case 14: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_footer, parent, false);
                return new FooterHolder(view);
            }

            case 19: { // Superuser section
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device_settings_superuser, parent, false);
                return new SuperuserHolder(view);
            }

            // Same structure as the red-text buttons, but the button_error background is not
            // filtered and the text is white.
            case 34:
            case 49: { // Remove/replace buttons
                // setup the linear layout
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linLayoutParam);

                //button setup
                int leftRightMarginInPx = (int) AppUtils.dpToPx(context, 5);
                int topBottomMarginInPx = (int) AppUtils.dpToPx(context, 20);

                // set the holder and view
                Button button = new Button(context);
                LinearLayout.LayoutParams layoutParam =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(
                        leftRightMarginInPx,
                        topBottomMarginInPx,
                        leftRightMarginInPx,
                        topBottomMarginInPx);

                button.setLayoutParams(layoutParam);
                // manage the background
                button.setBackground(DeviceIcons.IconLoader.load(context, R.drawable.button_error));
                // Default label; row 34 keeps it and row 49 replaces it on bind.
                button.setText(context.getString(R.string.remove));
                button.setTextColor(context.getColor(R.color.white));
                linearLayout.addView(button);
                return new ButtonHolder(linearLayout);
            }

            // Same structure with a white-filtered background and accent-colored text; the label
            // is always set on bind.
            case 21:
            case 32:
            case 33:
            case 43:
            case 51: { // buttons with accent text
                // setup the linear layout
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linLayoutParam);

                //button setup
                int leftRightMarginInPx = (int) AppUtils.dpToPx(context, 5);
                int topBottomMarginInPx = (int) AppUtils.dpToPx(context, 20);

                // set the holder and view
                Button button = new Button(context);
                LinearLayout.LayoutParams layoutParam =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(
                        leftRightMarginInPx,
                        topBottomMarginInPx,
                        leftRightMarginInPx,
                        topBottomMarginInPx);

                button.setLayoutParams(layoutParam);
                // manage the background
                button.setBackground(DeviceIcons.IconLoader.load(context, R.drawable.button_error));
                // mutate again keeps the filter local to this button's drawable.
                button.getBackground().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                int color = ((ZalnovelActivity) host).getAccentColor();
                button.setTextColor(color);
                linearLayout.addView(button);

                return new ButtonHolder(linearLayout);
            }

            case 53: { // Stream
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_stream, parent, false);
                return new StreamHolder(view);
            }

            case 54: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_camera_motion_detection, parent, false);
                return new MotionHolder(view);
            }

            case 55: {
                View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_inhibition, parent, false);
                return new InhibitionHolder(view);
            }

            default:
                break;
        }
        // Reached only for types without a case above.
        return null;
    }

    /**
     * ViewHolders for the rows of the settings list
     */
    public static final class EditTextHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public final EditText editText;

        /**
         * Reads children by index: 0 is the title TextView and 1 is the EditText, in the order
         * onCreateViewHolder adds them.
         */
        public EditTextHolder(LinearLayout itemView) {
            super(itemView);
            titleText = (TextView) itemView.getChildAt(0);
            editText = (EditText) itemView.getChildAt(1);
        }
    }

    public static final class CommonHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView titleText;
        public final TextView valueText;
        public final TextView additionalText;

        /**
         * view is the row itself and takes the click listeners. The three texts come from the
         * tvTitle, tvValue and tvAdditional ids of the common layout.
         */
        public CommonHolder(View itemView) {
            super(itemView);
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            valueText = (TextView) itemView.findViewById(R.id.tvValue);
            additionalText = (TextView) itemView.findViewById(R.id.tvAdditional);
        }
    }

    public static final class SwitchHolder extends RecyclerView.ViewHolder {

        public final SwitchCompat switchView;

        /**
         * The switch is the only child, at index 0.
         */
        public SwitchHolder(LinearLayout itemView) {
            super(itemView);
            switchView = (SwitchCompat) itemView.getChildAt(0);
        }
    }

    public static final class ThermostatHolder extends RecyclerView.ViewHolder {

        public final SwitchCompat climateSwitch;
        public final SegmentedGroup workingModeGroup;
        public final LinearLayout climateOptionsLayout;
        public final TextView climateText;
        public final TextView homeTempText;
        public final TextView awayTempText;
        public final TextView freezingTempText;
        public final SeekBar homeSeekBar;
        public final SeekBar awaySeekBar;
        public final SeekBar freezingSeekBar;
        public final LinearLayout associatedClimateLayout;
        public final SeekBar sleepSeekBar;
        public final TextView sleepTempText;
        public final Button coolButton;
        public final Button heatButton;

        /**
         * All controls of the thermostat card are looked up once here by id in the inflated
         * layout.
         */
        public ThermostatHolder(View itemView) {
            super(itemView);
            workingModeGroup = (SegmentedGroup) itemView.findViewById(R.id.segWorkingMode);
            climateSwitch = (SwitchCompat) itemView.findViewById(R.id.swClimateAssociate);
            climateOptionsLayout = (LinearLayout) itemView.findViewById(R.id.linlaClimateOptions);
            climateText = (TextView) itemView.findViewById(R.id.tvClimate);
            homeTempText = (TextView) itemView.findViewById(R.id.tvTemperatureHome);
            awayTempText = (TextView) itemView.findViewById(R.id.tvTemperatureAway);
            freezingTempText = (TextView) itemView.findViewById(R.id.tvTemperatureFreezing);
            homeSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarHome);
            awaySeekBar = (SeekBar) itemView.findViewById(R.id.seekBarAway);
            freezingSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarFreezing);
            LinearLayout thermostatClimateLayout = itemView.findViewById(R.id.linlaThermostatClimate);
            LinearLayout associatedClimateParentLayout = itemView.findViewById(R.id.linlaClimate);
            associatedClimateLayout = (LinearLayout) itemView.findViewById(R.id.linlaAssociatedClimate);
            sleepSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarSleep);
            sleepTempText = (TextView) itemView.findViewById(R.id.tvTemperatureSleep);
            coolButton = (Button) itemView.findViewById(R.id.btnCool);
            heatButton = (Button) itemView.findViewById(R.id.btnHeat);
        }
    }

    public static final class SegmentedHolder extends RecyclerView.ViewHolder {

        public final SegmentedGroup group;
        public final RadioButton leftButton;
        public final RadioButton rightButton;
        public final TextView titleText;

        /**
         * The left and right option ids are the same ones the access type bind checks.
         */
        public SegmentedHolder(View itemView) {
            super(itemView);
            group = (SegmentedGroup) itemView.findViewById(R.id.segmentedGroup);
            leftButton = itemView.findViewById(R.id.btnOptionLeft);
            rightButton = itemView.findViewById(R.id.btnOptionRight);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    public static final class StreamHolder extends RecyclerView.ViewHolder {

        public final TextView streamText;
        public final TextView recordsText;
        public final TextView visualizationsText;
        public final SegmentedGroup resolutionGroup;
        public final RadioButton lowResolutionButton;
        public final RadioButton mediumResolutionButton;
        public final RadioButton highResolutionButton;
        public final TextView brainVolumeText;
        public final TextView brainGainText;
        public final SeekBar audioVolumeSeekBar;
        public final SeekBar audioGainSeekBar;
        public final LinearLayout resolutionLayout;

        /**
         * Lookups for the stream card: remaining counts, resolution buttons, and the gain and
         * volume bars with their labels.
         */
        public StreamHolder(View itemView) {
            super(itemView);
            streamText = (TextView) itemView.findViewById(R.id.tvLeftStream);
            recordsText = (TextView) itemView.findViewById(R.id.tvLeftRecords);
            visualizationsText = (TextView) itemView.findViewById(R.id.tvLeftVisualizations);
            resolutionGroup = (SegmentedGroup) itemView.findViewById(R.id.segVideoResolution);
            lowResolutionButton = itemView.findViewById(R.id.btnVideoResolutionLow);
            mediumResolutionButton = itemView.findViewById(R.id.btnVideoResolutionMedium);
            highResolutionButton = itemView.findViewById(R.id.btnVideoResolutionHigh);
            LinearLayout volumeLayout = itemView.findViewById(R.id.linlaAudioVolume);
            LinearLayout gainLayout = itemView.findViewById(R.id.linlaAudioGain);
            brainVolumeText = (TextView) itemView.findViewById(R.id.tvBrainVolume);
            brainGainText = (TextView) itemView.findViewById(R.id.tvBrainGain);
            audioVolumeSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarVolume);
            audioGainSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarGain);
            resolutionLayout = itemView.findViewById(R.id.linlaVideoResolution);
        }
    }

    public static final class FindDeviceHolder extends RecyclerView.ViewHolder {

        public final EditText notesField;
        public final Button findButton;

        /**
         * Lookups for the notes field and the find button of the find-device layout.
         */
        public FindDeviceHolder(View itemView) {
            super(itemView);
            notesField = (EditText) itemView.findViewById(R.id.etNotes);
            findButton = (Button) itemView.findViewById(R.id.btnFind);
        }
    }

    public static final class FooterHolder extends RecyclerView.ViewHolder {

        public final TextView bluetoothIdText;
        public final TextView multiIndexText;
        public final Button removeButton;
        public final Button rebootButton;

        /**
         * Lookups for the footer's Bluetooth id, index line and the remove and reboot buttons.
         */
        public FooterHolder(View itemView) {
            super(itemView);
            bluetoothIdText = (TextView) itemView.findViewById(R.id.tvBluetoothId);
            multiIndexText = itemView.findViewById(R.id.tvMultiIndex);
            removeButton = (Button) itemView.findViewById(R.id.btnRemove);
            rebootButton = (Button) itemView.findViewById(R.id.btnReboot);
        }
    }

    public static final class ButtonHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final Button button;

        /**
         * view is the row container, used to hide the whole row; button is its only child, at
         * index 0.
         */
        public ButtonHolder(LinearLayout itemView) {
            super(itemView);
            view = itemView;
            button = (Button) itemView.getChildAt(0);
        }
    }

    public static final class AccessHolder extends RecyclerView.ViewHolder {
        public final LinearLayout exitVehicleLayout;
        public final LinearLayout exitWalkingLayout;
        public final RadioButton arriveVehicleNoneButton;
        public final RadioButton arriveVehicleAskButton;
        public final RadioButton arriveVehicleOpenButton;
        public final RadioButton exitVehicleNoneButton;
        public final RadioButton exitVehicleAskButton;
        public final RadioButton exitVehicleOpenButton;
        public final RadioButton arriveWalkingNoneButton;
        public final RadioButton arriveWalkingAskButton;
        public final RadioButton arriveWalkingOpenButton;
        public final RadioButton exitWalkingNoneButton;
        public final RadioButton exitWalkingAskButton;
        public final RadioButton exitWalkingOpenButton;
        public final RadioButton alwaysOpenArriveButton;
        public final SegmentedGroup arriveVehicleGroup;
        public final SegmentedGroup exitVehicleGroup;

        /**
         * Lookups for every arrive and exit option by id; the segmented groups are the two that
         * bind attaches listeners to.
         */
        public AccessHolder(View itemView) {
            super(itemView);
            final LinearLayout arriveVehicleLayout = (LinearLayout) itemView.findViewById(R.id.linlaArriveVehicle);
            exitVehicleLayout = (LinearLayout) itemView.findViewById(R.id.linlaExitVehicle);
            final LinearLayout arriveWalkingLayout = (LinearLayout) itemView.findViewById(R.id.linlaArriveWalking);
            exitWalkingLayout = (LinearLayout) itemView.findViewById(R.id.linlaExitWalking);
            arriveVehicleNoneButton = (RadioButton) itemView.findViewById(R.id.btnArriveVehicleNone);
            arriveVehicleAskButton = (RadioButton) itemView.findViewById(R.id.btnArriveVehicleAsk);
            arriveVehicleOpenButton = (RadioButton) itemView.findViewById(R.id.btnArriveVehicleOpen);
            exitVehicleNoneButton = (RadioButton) itemView.findViewById(R.id.btnExitVehicleNone);
            exitVehicleAskButton = (RadioButton) itemView.findViewById(R.id.btnExitVehicleAsk);
            exitVehicleOpenButton = (RadioButton) itemView.findViewById(R.id.btnExitVehicleOpen);
            arriveWalkingNoneButton = (RadioButton) itemView.findViewById(R.id.btnArriveWalkingNone);
            arriveWalkingAskButton = (RadioButton) itemView.findViewById(R.id.btnArriveWalkingAsk);
            arriveWalkingOpenButton = (RadioButton) itemView.findViewById(R.id.btnArriveWalkingOpen);
            exitWalkingNoneButton = (RadioButton) itemView.findViewById(R.id.btnExitWalkingNone);
            exitWalkingAskButton = (RadioButton) itemView.findViewById(R.id.btnExitWalkingAsk);
            exitWalkingOpenButton = (RadioButton) itemView.findViewById(R.id.btnExitWalkingOpen);
            alwaysOpenArriveButton = (RadioButton) itemView.findViewById(R.id.btnAlwaysOpenArrive);
            arriveVehicleGroup = (SegmentedGroup) itemView.findViewById(R.id.segArriveVehicle);
            exitVehicleGroup = (SegmentedGroup) itemView.findViewById(R.id.segExitVehicle);
        }
    }

    public static final class AccessLevelsHolder extends RecyclerView.ViewHolder {

        public final LinearLayout container;
        public final TextView titleText;
        public final ImageView icon;

        /**
         * The item view itself is the container and must be a LinearLayout, with the title
         * TextView at index 0 and the icon ImageView at index 1.
         */
        public AccessLevelsHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
            titleText = (TextView) container.getChildAt(0);
            icon = (ImageView) container.getChildAt(1);
        }
    }

    public static final class BarrierHolder extends RecyclerView.ViewHolder {

        public final SwitchCompat restrictAccessSwitch;
        public final SwitchCompat restrictExitSwitch;

        /**
         * Both switches are looked up by id.
         */
        public BarrierHolder(View itemView) {
            super(itemView);
            restrictAccessSwitch = (SwitchCompat) itemView.findViewById(R.id.swRestrictAccess);
            restrictExitSwitch = (SwitchCompat) itemView.findViewById(R.id.swRestrictExit);
            TextView footerBarriers = itemView.findViewById(R.id.tvFooterBarriers);
        }
    }

    public static final class MotionHolder extends RecyclerView.ViewHolder {

        public final SwitchCompat motionSwitch;
        public final SegmentedGroup sensibilityGroup;
        public final LinearLayout motionLayout;
        public final SwitchCompat perimeterSwitch;

        /**
         * motionLayout is the part bind hides for device types without a sensibility selector.
         */
        public MotionHolder(View itemView) {
            super(itemView);
            motionSwitch = (SwitchCompat) itemView.findViewById(R.id.swMotion);
            sensibilityGroup = (SegmentedGroup) itemView.findViewById(R.id.segMotionSensibility);
            motionLayout = (LinearLayout) itemView.findViewById(R.id.linlaMotionDetection);
            perimeterSwitch = (SwitchCompat) itemView.findViewById(R.id.swPerimeter);
        }
    }

    public static final class InhibitionHolder extends RecyclerView.ViewHolder {

        public final SwitchCompat inhibitionSwitch;
        public final LinearLayout inhibitionSensorLayout;
        public final LinearLayout inhibitionLayout;
        public final TextView inhibitionSensorText;

        /**
         * inhibitionLayout is hidden as a whole for old firmware, and inhibitionSensorLayout only
         * when no sensor is linked.
         */
        public InhibitionHolder(View itemView) {
            super(itemView);
            inhibitionLayout = (LinearLayout) itemView.findViewById(R.id.linlaInhibition);
            inhibitionSensorLayout = (LinearLayout) itemView.findViewById(R.id.linlaInhibitionSensor);
            inhibitionSwitch = (SwitchCompat) itemView.findViewById(R.id.swInhibition);
            inhibitionSensorText = (TextView) itemView.findViewById(R.id.tvInhibitionSensor);
        }
    }


    public static final class SuperuserHolder extends RecyclerView.ViewHolder {

        public final LinearLayout enablePairingLayout;
        public final LinearLayout disablePairingLayout;
        public final LinearLayout pressButtonLayout;
        public final LinearLayout floodLayout;
        public final LinearLayout deviceActionLayout;
        public final LinearLayout movementLayout;
        public final LinearLayout accelerometerLayout;
        public final LinearLayout screenOnLayout;
        public final LinearLayout thLayout;
        public final LinearLayout resetBleLayout;
        public final LinearLayout resetCalibrationLayout;
        public final LinearLayout calibrationCheckLayout;
        public final LinearLayout showGowaylockCalibrationLayout;
        public final LinearLayout changeLockPowerLayout;
        public final LinearLayout knockTestStressLayout;
        public final LinearLayout btStressTestLayout;
        public final LinearLayout validateLayout;
        public final LinearLayout ledOpenLayout;
        public final LinearLayout ledCloseLayout;
        public final LinearLayout haloLayout;
        public final LinearLayout backgroundConnectionLayout;
        public final LinearLayout otaLayout;
        public final LinearLayout autoconnectScriptLayout;
        public final LinearLayout resetConfigurationLayout;
        public final LinearLayout knockTestLayout;
        public final LinearLayout irTestLayout;
        public final LinearLayout firmInfoLayout;
        public final LinearLayout timeUpdateLayout;
        public final LinearLayout hardwareCheckLayout;
        public final LinearLayout readTimeLayout;
        public final LinearLayout resetWifiLayout;
        public final LinearLayout wifiStatusLayout;
        public final LinearLayout nfcListUpdateLayout;
        public final LinearLayout wifiScanLayout;
        public final LinearLayout watchDogLayout;


        /**
         * Lookups for every action row of the superuser section, by id.
         */
        public SuperuserHolder(View itemView) {
            super(itemView);
            enablePairingLayout = itemView.findViewById(R.id.linlaEnablePairing);
            disablePairingLayout = itemView.findViewById(R.id.linlaDisablePairing);
            pressButtonLayout = itemView.findViewById(R.id.linlaPressButton);
            floodLayout = itemView.findViewById(R.id.linlaFlood);
            deviceActionLayout = itemView.findViewById(R.id.linlaDeviceAction);
            movementLayout = itemView.findViewById(R.id.linlaMovement);
            accelerometerLayout = itemView.findViewById(R.id.linlaAccelerometer);
            screenOnLayout = itemView.findViewById(R.id.linlaScreenOn);
            thLayout = itemView.findViewById(R.id.linlaTH);
            resetBleLayout = itemView.findViewById(R.id.linlaResetBle);
            resetCalibrationLayout = itemView.findViewById(R.id.linlaResetCalibration);
            calibrationCheckLayout = itemView.findViewById(R.id.linlaCalibrationCheck);
            showGowaylockCalibrationLayout = itemView.findViewById(R.id.linlaShowGowaylockCalibration);
            changeLockPowerLayout = itemView.findViewById(R.id.linlaChangeLockPower);
            knockTestStressLayout = itemView.findViewById(R.id.linlaKnockTestStress);
            btStressTestLayout = itemView.findViewById(R.id.linlaBTStressTest);
            validateLayout = itemView.findViewById(R.id.linlaValidate);
            ledOpenLayout = itemView.findViewById(R.id.linlaLedOpen);
            ledCloseLayout = itemView.findViewById(R.id.linlaLedClose);
            LinearLayout buzzerLayout = itemView.findViewById(R.id.linlaBuzzer);
            haloLayout = itemView.findViewById(R.id.linlaHalo);
            backgroundConnectionLayout = itemView.findViewById(R.id.linlaBackgroundConnection);
            otaLayout = itemView.findViewById(R.id.linlaOTA);
            autoconnectScriptLayout = itemView.findViewById(R.id.linlaAutoconnectScript);
            resetConfigurationLayout = itemView.findViewById(R.id.linlaResetConfiguration);
            knockTestLayout = itemView.findViewById(R.id.linlaKnockTest);
            irTestLayout = itemView.findViewById(R.id.linlaIRTest);
            firmInfoLayout = itemView.findViewById(R.id.linlaFirmInfo);
            timeUpdateLayout = itemView.findViewById(R.id.linlaTimeUpdate);
            hardwareCheckLayout = itemView.findViewById(R.id.linlaHardwareCheck);
            readTimeLayout = itemView.findViewById(R.id.linlaReadTime);
            resetWifiLayout = itemView.findViewById(R.id.linlaResetWifi);
            wifiStatusLayout = itemView.findViewById(R.id.linlaWifiStatus);
            nfcListUpdateLayout = itemView.findViewById(R.id.linlaNFCListUpdate);
            wifiScanLayout = itemView.findViewById(R.id.linlaWifiScan);
            watchDogLayout = itemView.findViewById(R.id.linlaWatchDog);
        }
    }


    public static final class EasyLockPowerHolder extends RecyclerView.ViewHolder {

        public final TextView powerText;
        public final SeekBar powerBar;

        /**
         * The power label and bar are kept in step by the listener set on bind.
         */
        public EasyLockPowerHolder(View itemView) {
            super(itemView);
            powerText = (TextView) itemView.findViewById(R.id.tvPower);
            powerBar = (SeekBar) itemView.findViewById(R.id.seekBarPower);

        }
    }
}
