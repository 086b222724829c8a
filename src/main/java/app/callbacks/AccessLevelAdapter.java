/*
 * Feeds a list view that shows devices grouped by access levels 0 to 2, with a help header, level
 * headers, notes for empty levels, a help footer describing the order, and a save button. The
 * constructor turns the device list into Item rows, counts devices per level and sorts the rows by
 * Item.sortKey, so each level's header, spacer and devices sit together. getView builds a fresh
 * view for each row kind. The footer text is derived through groupDevicesByLevel, which walks the
 * sorted rows. Clicks go to listener objects that receive this adapter and, for device rows, the
 * row's Item.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.listeners.ActionClickListener;
import app.listeners.ActivityClickListener;
import app.listeners.DialogClickListener;
import app.listeners.LocationClickListener;
import app.utilities.AppUtils;
import compat.DeviceIcons;

public final class AccessLevelAdapter extends BaseAdapter {
    /**
     * Row kinds, numbered 0 to 5; getItemViewType returns these values and getView switches on
     * them.
     */
    public static final int TYPE_HELP_HEADER = 0;
    private static final int TYPE_LEVEL_HEADER = TYPE_HELP_HEADER + 1;
    private static final int TYPE_DEVICE = TYPE_LEVEL_HEADER + 1;
    private static final int TYPE_LEVEL_SPACE = TYPE_DEVICE + 1;
    private static final int TYPE_HELP_FOOTER = TYPE_LEVEL_SPACE + 1;
    private static final int TYPE_SAVE_BUTTON = TYPE_HELP_FOOTER + 1;

    public final DeviceConfigAccessLevelActivity activity;
    public final ArrayList items;
    public final Device selectedDevice;
    /**
     * Devices per access level, filled in the constructor and indexed by level, so each device's
     * accessLevel must be 0, 1 or 2.
     */
    public final int[] deviceCounts = new int[3];
    /**
     * The constructor fixes editable to true and restrictToSelected to false; getView reads both
     * to decide which device rows get level buttons.
     */
    public final boolean editable;
    public final boolean restrictToSelected;

    /**
     * One list row: its kind, the device for device rows (null otherwise), and the level it sorts
     * under; level is not final.
     */
    public static final class Item implements Comparable {
        public final int viewType;
        public final Object device;
        public int level;

        public Item(final int viewType, final int level, final Device device) {
            super();

            this.viewType = viewType;
            this.device = device;
            this.level = level;
        }

        // Orders items by level first, then by view type inside the level.
        public int sortKey() {
            // Level dominates the key, so any row of level n stays below every row of level n+1.
            // Example: a level-1 device scores 10000+3000 plus its hash remainder, while the
            // level-2 header scores 21000.
            int sort = this.level * 10000;

            switch (this.viewType) {
                case TYPE_DEVICE:
                    sort += 3000;
                    // The hash remainder lies between -99 and 99, so it spreads devices of one
                    // level apart without leaving the band between the spacer offset (2000) and
                    // the footer offset (4000).
                    sort += this.device.hashCode() % 100;
                    break;

                case TYPE_LEVEL_SPACE:
                    sort += 2000;
                    break;

                case TYPE_HELP_HEADER:
                    sort += 0;
                    break;

                case TYPE_LEVEL_HEADER:
                    sort += 1000;
                    break;

                case TYPE_HELP_FOOTER:
                    sort += 4000;
                    break;

                case TYPE_SAVE_BUTTON:
                    sort += 5000;
                    break;
            }

            return sort;
        }

        /**
         * Compares by sortKey; the sign of the difference gives -1, 0 or 1, so rows with equal
         * keys compare as equal.
         */
        public int compareTo(final Object o) {
            final Item compare = (Item)o;
            final int sort1 = this.sortKey();
            final int sort2 = compare.sortKey();

            return (int)Math.signum(sort1 - sort2);
        }
    }

    /**
     * devices must hold Device objects; selectedDevice may be null and otherwise must be a
     * BeaconDevice, since getView casts it.
     */
    public AccessLevelAdapter(final DeviceConfigAccessLevelActivity activity, final ArrayList devices, final Device selectedDevice) {
        super();

        this.activity = activity;
        this.items = new ArrayList();
        this.selectedDevice = selectedDevice;
        this.editable = true;
        this.restrictToSelected = false;

        Device device;

        this.items.add(new Item(TYPE_HELP_HEADER, 0, null));

        // The loop's update clause adds each device row after the body has counted it, tagging the
        // row with the device's level.
        for (final Iterator it = devices.iterator(); it.hasNext(); this.items.add(new Item(TYPE_DEVICE, device.accessLevel.intValue(), device))) {
            device = (Device)it.next();

            ++this.deviceCounts[device.accessLevel.intValue()];
        }

        // Every level gets a header and a spacer even with no devices, so groupDevicesByLevel
        // always sees three headers.
        for (int level = 0; level < 3; ++level) {
            this.items.add(new Item(TYPE_LEVEL_HEADER, level, null));
            this.items.add(new Item(TYPE_LEVEL_SPACE, level, null));
        }

        // The footer and save rows use level 4 so they sort after all three device levels.
        if (!devices.isEmpty()) {
            this.items.add(new Item(TYPE_HELP_FOOTER, 4, null));
        }

        if (this.editable) {
            this.items.add(new Item(TYPE_SAVE_BUTTON, 4, null));
        }

        // Collections.sort keeps rows with equal keys in insertion order. After sorting, the help
        // header (key 0) comes first, then each level's header, spacer and devices.
        Collections.sort(this.items);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(final int position) {
        return this.items.get(position);
    }

    public long getItemId(final int position) {
        // Positions serve as ids.
        return position;
    }

    public int getItemViewType(final int position) {
        final Item item = (Item)this.items.get(position);

        return item.viewType;
    }

    /**
     * Each call builds a new view for the row and returns it; the view passed in for reuse is
     * overwritten, not recycled.
     */
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final Context context = this.activity;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Item item = (Item)this.getItem(position);
        int i, j, k, l;

        switch (item.viewType) {
            case TYPE_HELP_HEADER:
                view = inflater.inflate(R.layout.list_item_access_level_help_header, null, true);

                // Tapping the help header hands code 1 and this adapter to DialogClickListener;
                // the save button uses code 2.
                view.setOnClickListener(new DialogClickListener(1, this));

                return view;

            case TYPE_LEVEL_HEADER:
                view = inflater.inflate(R.layout.list_item_access_level_header, null, true);

                String level = "";

                switch (item.level) {
                    case 0:
                        level = context.getString(R.string.priority_high);
                        break;

                    case 1:
                        level = context.getString(R.string.priority_mid);
                        break;

                    case 2:
                        level = context.getString(R.string.priority_low);
                        break;
                }

                final TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);

                // The title shows the level counted from one: level 0 is shown as 1 with the
                // priority_high text, and level 2 as 3 with priority_low.
                tvTitle.setText(context.getString(R.string.level_header, item.level + 1, level));

                return view;

            case TYPE_LEVEL_SPACE:
                // A level with no devices reuses the device-row layout as a "no devices" note,
                // with the room line and buttons hidden; otherwise the spacer is an empty Space.
                if (this.deviceCounts[item.level] <= 0) {
                    view = inflater.inflate(R.layout.list_item_access_level, null, true);

                    final TextView tvDevice = (TextView)view.findViewById(R.id.tvDevice);

                    tvDevice.setText(R.string.there_are_no_devices);
                    tvDevice.setTypeface(Typeface.DEFAULT);

                    final TextView tvRoom = (TextView)view.findViewById(R.id.tvRoom);

                    tvRoom.setVisibility(View.GONE);

                    final LinearLayout linlaButtons = (LinearLayout)view.findViewById(R.id.linlaButtons);

                    linlaButtons.setVisibility(View.GONE);
                }
                else
                    view = new Space(context);

                return view;

            case TYPE_DEVICE:
                view = inflater.inflate(R.layout.list_item_access_level, null, true);

                final Device device = (Device)item.device;

                if (device == null)
                    return null;

                // The cast throws ClassCastException unless selectedDevice is null or a
                // BeaconDevice; the selected row is found by uid.
                final BeaconDevice bconDevice = (BeaconDevice)this.selectedDevice;

                if ((bconDevice != null) && (bconDevice.uid.equals(device.uid))) {
                    final FrameLayout frameSelected = (FrameLayout)view.findViewById(R.id.frameSelected);

                    frameSelected.setVisibility(View.VISIBLE);
                }

                // The content description carries the device's Bluetooth id.
                view.setContentDescription(device.getBluetoothId());

                final TextView tvDevice = (TextView)view.findViewById(R.id.tvDevice);

                tvDevice.setText(device.desc);

                final TextView tvRoom = (TextView)view.findViewById(R.id.tvRoom);

                tvRoom.setText(context.getString(R.string.in_room, Room.getNameByUid(context, device.roomUid)));

                // Buttons appear when editing is on and any one of these holds: no restriction
                // applies, no device is selected, or this row is the selected device. Otherwise
                // the whole button bar is hidden.
                if ((this.editable) && (!this.restrictToSelected || bconDevice == null || bconDevice.uid.equals(device.uid))) {
                    final ImageView ivIncreaseLevel = (ImageView)view.findViewById(R.id.ivIncreaseLevel);

                    // Increase shows only below level 2, and decrease only above level 0.
                    ivIncreaseLevel.setVisibility((item.level < 2) ? View.VISIBLE : View.GONE);

                    // Both level listeners receive code 1, this adapter and this row's Item.
                    ivIncreaseLevel.setOnClickListener(new ActivityClickListener(1, this, item));

                    final ImageView ivDecreaseLevel = (ImageView)view.findViewById(R.id.ivDecreaseLevel);

                    ivDecreaseLevel.setVisibility((item.level > 0) ? View.VISIBLE : View.GONE);

                    ivDecreaseLevel.setOnClickListener(new LocationClickListener(1, this, item));
                }
                else {
                    final LinearLayout linlaButtons = (LinearLayout)view.findViewById(R.id.linlaButtons);

                    linlaButtons.setVisibility(View.GONE);
                }
                return view;

            case TYPE_HELP_FOOTER:
                view = inflater.inflate(R.layout.list_item_access_level_help_footer, null, true);

                final TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);
                final StringBuilder strbuf = new StringBuilder();
                // A level with no devices gives an empty group, which is skipped here, and
                // numbering goes on without a gap.
                final LinkedList groups = this.groupDevicesByLevel();

                int num = 1;

                // Example: with groups [[A], [], [B, C]], group 0 gets the first prefix and number
                // 1, group 1 is skipped, and group 2, the last index, gets the last prefix and
                // number 2.
                for (i = 0; i < groups.size(); ++i) {
                    final List devices = (List)groups.get(i);

                    if ((devices == null) || (devices.isEmpty()))
                        continue;

                    final String priority;

                    k = i;

                    if (k <= 0)
                        priority = context.getString(R.string.device_access_level_description_first_item_prefix);
                    else {
                        l = i;

                        // The prefix depends on the group index, not on the non-empty groups. If
                        // level 2 is empty, level 1 still gets the middle prefix and no sentence
                        // gets the last one.
                        if (l < groups.size() - 1)
                            priority = context.getString(R.string.device_access_level_description_other_item_prefix);
                        else
                            priority = context.getString(R.string.device_access_level_description_last_item_prefix);
                    }

                    final StringBuilder strbufLevel = new StringBuilder();

                    // Names are joined with the separator string between them and the or-string
                    // before the last, as in "A, B or C"; a single name gets no joiner.
                    for (j = 0; j < devices.size(); ++j) {
                        if (j > 0)
                            if (j == devices.size() - 1) {
                                strbufLevel.append(" ");
                                strbufLevel.append(context.getString(R.string.global_or));
                                strbufLevel.append(" ");
                            }
                            else {
                                strbufLevel.append(context.getString(R.string.global_enum_separator));
                                strbufLevel.append(" ");
                            }

                        strbufLevel.append(context.getString(R.string.device_access_level_description_item_device_pa, ((Device)devices.get(j)).desc));
                    }

                    strbufLevel.append(context.getString(R.string.global_mark_dot));
                    strbuf.append(context.getString(R.string.device_access_level_description_item_pa, num, priority, strbufLevel.toString()));
                    ++num;
                }

                // The sentences are built from resource strings and rendered as HTML.
                tvDescription.setText(Html.fromHtml(strbuf.toString()));

                return view;

            case TYPE_SAVE_BUTTON:
                // The save row is built in code: a full-width wrapper around a full-width button
                // with 15 dp side margins, a 20 dp top margin and a 10 dp bottom margin.
                final LinearLayout layout = new LinearLayout(context);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layout.setLayoutParams(params);

                final Button submitButton = new Button(context);
                final LinearLayout.LayoutParams flRegisterLayerButtonlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                flRegisterLayerButtonlp.setMargins((int)AppUtils.dpToPx(context, 15), (int)AppUtils.dpToPx(context, 20),
                        (int)AppUtils.dpToPx(context, 15), (int)AppUtils.dpToPx(context, 10) );
                submitButton.setLayoutParams(flRegisterLayerButtonlp);
                submitButton.setBackground(context.getDrawable(R.drawable.button_custom));
                submitButton.setText(context.getString(R.string.save));
                submitButton.setAllCaps(true);
                submitButton.setTextColor(DeviceIcons.Colors.getColor(context, R.color.white));
                submitButton.setOnClickListener(new DialogClickListener(2, this));

                layout.addView(submitButton);

                view = layout;

                return view;
        }

        // Reached only for a view type outside the six constants.
        return null;
    }

    /**
     * Returns one device list per level header in sorted order, which gives three lists for rows
     * built by the constructor; the footer reads it.
     */
    public LinkedList groupDevicesByLevel() {
        final LinkedList groups = new LinkedList();

        int group = -1;

        // This relies on the sorted order, in which each level header comes before its devices.
        // Every level makes a group, empty or not, so the group index is the level.
        for (int position = 0; position < this.items.size(); ++position) {
            final Item item = (Item)this.items.get(position);

            switch (item.viewType) {
                case TYPE_LEVEL_HEADER:
                    ++group;

                    groups.add(new LinkedList());
                    break;

                case TYPE_DEVICE:
                    ((List)groups.get(group)).add((Device)item.device);
            }
        }

        return groups;
    }
}
