/*
 * Shows the access-contact devices of the current location sorted into entry, exit and not-added
 * sections, with a server URL row at the top and a save button at the bottom. onCreate loads the
 * devices of type EFR32_EASY_ACCESS_CONTACT and passes them to AccessLevelAdapter. The adapter
 * wraps every row in a ConfigItem and sorts the rows by sortKey, so headers, placeholders, devices
 * and the button come out in section order. getView builds a different view for each viewType, and
 * deviceCounts decides whether a section placeholder shows a "no devices" line. Row click
 * listeners receive the adapter and, where relevant, the row's item.
 */
package com.sylemex.zalnovel.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.listeners.ActivityClickListener;
import app.listeners.DialogClickListener;
import app.listeners.LocationClickListener;
import app.listeners.PreviousDayListener;

/**
 * Class to configure access level settings for attendance system
 * */
public class ZalnovelAttendanceSystemConfigActivity extends ZalnovelActivity {

    public ListView listView;
    public List<Device> devices;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.attendance_control_system));
        // The device list is read synchronously just below, so the spinner is never needed here.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        listView = findViewById(R.id.listView);

        // The list is read once at creation, and the adapter builds its own row list from it.
        devices = Location.getLocation(ZalnovelAttendanceSystemConfigActivity.this)
                .getDevicesByType(ZalnovelAttendanceSystemConfigActivity.this, Device.DeviceType.EFR32_EASY_ACCESS_CONTACT);
        ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter adapter = new ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter(devices);
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean onOptionsItemSelected ( MenuItem item ){

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Returning false leaves every item other than home to other handlers.
        return false;
    }

    /**
     * One row of the list. It implements raw Comparable, so compareTo casts its argument, and
     * anything that is not a ConfigItem throws ClassCastException.
     */
    public static final class ConfigItem implements Comparable {
        /** view type
         * 0 - Header Server Config
         * 1 - Level header with text
         * 2 - Device item
         * 3 - Placeholder of a level
         * 5 - Button
         */
        public final int viewType;
        /** Device is different from null when viewType = 2*/
        public final Object device;
        /**Access level
         * 1 - ENTRY
         * 2 - EXIT
         * 3 - NOT ADDED
         */
        public int level;

        public ConfigItem(int viewType, int level, Device device){

            this.viewType = viewType;
            this.device = device;
            this.level = level;
        }

        @Override
        public final int compareTo(Object o) {

            ConfigItem other = (ConfigItem)o;
            // Math.signum turns the key difference into -1, 0 or 1. The keys stay below 60000, so
            // the subtraction cannot overflow.
            return (int)Math.signum(this.sortKey() - other.sortKey());
        }

        /**
         * Builds the key as level times 10000 plus an offset for the view type, so rows sort by
         * section first and then as header (1000), placeholder (2000), device (3000 plus hashCode
         * % 100), button (5000). For example, an entry device whose hash is 1234 gets
         * 10000+3000+34=13034, which falls between the entry placeholder (12000) and the exit
         * header (21000). The server header gets 0 and the level-4 button gets 45000. A negative
         * hash gives at least 2901, which still sorts after the placeholder.
         */
        public final int sortKey(){

            int key = 0;

            key += this.level * 10000;

            switch (viewType){

                case 0:
                    key += 0;
                    break;

                case 1:
                    key += 1000;
                    break;

                case 2:
                    key += 3000;
                    // Devices whose hashes agree modulo 100 compare equal. Collections.sort is
                    // stable, so those devices keep the order they were added in.
                    key += this.device.hashCode() % 100;
                    break;

                case 3:
                    key += 2000;
                    break;

                case 4:
                    key += 4000;
                    break;

                case 5:
                    key += 5000;
                    break;
            }

            return key;
        }
    }

    public final class AccessLevelAdapter extends BaseAdapter {

        public final ArrayList<ConfigItem> items;

        /**
         * We store counters to detect empty section
         * index 0 = entry, 1 = exit, 2 = not added
         */
        public final int[] deviceCounts = new int[3];

        /**
         * Adds the server header, one row per device, then a header and a placeholder for each of
         * levels 1 to 3 and the button, and sorts them all into display order.
         */
        public AccessLevelAdapter(List<Device> devices){
            this.items = new ArrayList<>();
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(0, 0, null));//Header Server Config
            for(Device device : devices){
                //level @3 -> not added
                if(!device.disableControlAccess){
                    // A device whose disableControlAccess is false goes to level 3 and is counted
                    // at index 2. Only devices with that flag set reach the entry/exit split
                    // below.
                    deviceCounts[2]++;
                    items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(2, 3, device));
                    continue;
                }

                //level @1 -> entry
                if(device.accessType == Device.AccessType.ENTRY) {
                    deviceCounts[0]++;
                    items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(2, 1, device));
                }
                //level @2 -> exit
                else {
                    // Every access type other than ENTRY is treated as exit.
                    deviceCounts[1]++;
                    items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(2, 2, device));
                }
            }
            //level @1
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(1, 1, null));
            //delimiter @1
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(3, 1, null));
            //level @2
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(1, 2, null));
            //delimiter @2
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(3, 2, null));
            //level @3
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(1, 3, null));
            //delimiter @3
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(3, 3, null));
            // The button is given level 4 so its key sorts after every level-3 row.
            items.add(new ZalnovelAttendanceSystemConfigActivity.ConfigItem(5, 4, null));//Button
            // Sorting is required because device rows were added before their section headers.
            Collections.sort(items);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final int getItemViewType(int position) {

            return items.get(position).viewType;
        }


        /**
         * The recycled view argument is ignored, and every call builds a fresh row.
         */
        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {

            Context context = ZalnovelAttendanceSystemConfigActivity.this;
            final LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());

            ZalnovelAttendanceSystemConfigActivity.ConfigItem configItem = (ZalnovelAttendanceSystemConfigActivity.ConfigItem)getItem(i);

            switch (configItem.viewType) {

                case 0:
                    View serverConfig = inflater.inflate(R.layout.list_item_header_server_config, null, true);

                    TextView tvServerUrl = serverConfig.findViewById(R.id.tvServerUrl);
                    // The URL comes from the private "PreferencesFile" preferences under
                    // "url_attendance_server". The no_value string is shown when it is absent.
                    SharedPreferences sharedPref = context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
                    tvServerUrl.setText(sharedPref.getString("url_attendance_server",context.getString(R.string.no_value)));

                    LinearLayout linearLayout = serverConfig.findViewById(R.id.linlaUrl);
                    // Tapping the URL row hands the adapter to PreviousDayListener with code 0.
                    linearLayout.setOnClickListener(new PreviousDayListener(0, this));

                    return serverConfig;

                case 1:

                    View headerView = inflater.inflate(R.layout.list_item_access_level_header, null, true);

                    TextView tvTitle = headerView.findViewById(R.id.tvTitle);

                    // Level 0 and any level other than 1 to 3 get an empty title.
                    switch (configItem.level){
                        case 1:
                            tvTitle.setText(context.getString(R.string.access_type_entry));
                            break;
                        case 2:
                            tvTitle.setText(context.getString(R.string.access_type_exit));
                            break;
                        case 3:
                            tvTitle.setText(context.getString(R.string.not_added_devices));
                            break;
                        default:
                            tvTitle.setText("");
                            break;
                    }

                    return headerView;

                case 3:
                    // "No devices" text if the level is empty, otherwise an empty space
                    int lvl = configItem.level;
                    // Levels 1 to 3 map to indexes 0 to 2. Placeholders are created only with
                    // these levels, so the index stays inside the array.
                    int count = deviceCounts[lvl-1];

                    if(count<=0){//No Devices

                        View noDevicesView = inflater.inflate(R.layout.list_item_access_level, null, true);
                        TextView tvDevice = noDevicesView.findViewById(R.id.tvDevice);
                        tvDevice.setText(R.string.there_are_no_devices);
                        tvDevice.setTypeface(Typeface.DEFAULT);

                        TextView tvRoom = noDevicesView.findViewById(R.id.tvRoom);
                        tvRoom.setVisibility(View.GONE);

                        LinearLayout buttons = noDevicesView.findViewById(R.id.linlaButtons);
                        buttons.setVisibility(View.GONE);

                        return noDevicesView;
                    }
                    else{
                        // A non-empty section still has its placeholder row, so the row is drawn
                        // as an empty Space.
                        return new Space(context.getApplicationContext());
                    }

                case 2:
                    View deviceView = inflater.inflate(R.layout.list_item_access_level, null, true);

                    Device device = (Device)configItem.device;

                    if(device == null) {
                        // Breaking out of the switch makes getView return null for a device row
                        // that has no device.
                        break;
                    }

                    TextView tvDevice = deviceView.findViewById(R.id.tvDevice);
                    tvDevice.setText(device.desc);

                    TextView tvRoom = deviceView.findViewById(R.id.tvRoom);
                    tvRoom.setText(context.getString(R.string.in_room, Room.getNameByUid(context.getApplicationContext(), device.roomUid)));

                    ImageView ivIncrease = deviceView.findViewById(R.id.ivIncreaseLevel);
                    // The increase arrow is hidden at level 3 and the decrease arrow at level 1.
                    // For example, level 1 gives level-1=0: 0>=2 is false, so increase is visible,
                    // and 0>0 is false, so decrease is gone.
                    ivIncrease.setVisibility(((configItem.level-1) >= 2) ? View.GONE : View.VISIBLE);
                    ivIncrease.setOnClickListener(new ActivityClickListener(0, this, configItem));

                    ImageView ivDecrease = deviceView.findViewById(R.id.ivDecreaseLevel);
                    ivDecrease.setVisibility(((configItem.level-1) > 0) ? View.VISIBLE : View.GONE);
                    ivDecrease.setOnClickListener(new LocationClickListener(0, this, configItem));

                    return deviceView;

                case 5:

                    LinearLayout linearlayout = new LinearLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams linlaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearlayout.setLayoutParams(linlaLayoutParams);

                    Button button = new Button(context.getApplicationContext());
                    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are 15dp left and right, 20dp top and 10dp bottom, converted to
                    // pixels.
                    btnLayoutParams.setMargins((int) AppUtils.dpToPx(context.getApplicationContext(), 15), (int) AppUtils.dpToPx(context.getApplicationContext(), 20), (int) AppUtils.dpToPx(context.getApplicationContext(), 15), (int) AppUtils.dpToPx(context.getApplicationContext(), 10));
                    button.setLayoutParams(btnLayoutParams);
                    button.setBackground(context.getDrawable(R.drawable.button_custom));
                    button.setText(context.getString(R.string.save));
                    button.setAllCaps(true);
                    Object colorLock = compat.DeviceIcons.lock;
                    button.setTextColor(compat.DeviceIcons.Colors.getColor(context.getApplicationContext(),R.color.white));
                    // Tapping save hands the adapter to DialogClickListener with code 0.
                    button.setOnClickListener(new DialogClickListener(0, this));

                    linearlayout.addView(button);

                    return linearlayout;
            }

            // Reached for a view type with no case here, and for a device row whose device is
            // null.
            return null;
        }

    }
}
