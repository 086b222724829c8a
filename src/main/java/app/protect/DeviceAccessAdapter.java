/*
 * Backs a list of devices split into two notification levels: level 0 holds devices whose
 * notification flag is true and level 1 holds the rest. Each level also gets a header row and a
 * placeholder row, and sorting by AccessItem's key keeps each level's rows together in the order
 * header, placeholder, devices. moveItem shifts a device between levels and keeps countsPerLevel
 * in step. It then either asks for confirmation or starts a background task with the new
 * notification setting. getView reads those counts to decide whether a placeholder shows a
 * no-devices message.
 */
package app.protect;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.callbacks.ActionClickListener;
import app.callbacks.ActionClickListener4;
import app.callbacks.BeaconConfigTask;
import app.callbacks.DialogClickListener2;
import app.callbacks.DialogDismissListener2;
import app.device.SecurityDevice;

public final class DeviceAccessAdapter extends BaseAdapter {

    public static final int DEFAULT_TYPE = 0;

    public final ProtectDevicesActivity activity;
    public final ArrayList<AccessItem> items;
    /**
     * Device count per level, at index 0 and 1. The constructor fills it, moveItem adjusts it, and
     * getView reads it to show or hide each level's placeholder.
     */
    public final int[] countsPerLevel = new int[2];

    /**
     * One list row: type 1 is a level header, 2 a device and 3 the placeholder for a level with no
     * devices. The constructor passes a null device for types 1 and 3.
     */
    public static final class AccessItem implements Comparable {
        public final Object device;
        public int level;
        public final int type;

        /**
         * Orders rows level by level: 10000 per level, plus 1000 for the header, 2000 for the
         * placeholder, or 3000 plus hashCode % 100 for a device. A level 1 device whose hash is
         * 1234 gets 10000 + 3000 + 34 = 13034, so it sorts after level 1's header (11000) and
         * placeholder (12000). The remainder lies between -99 and 99, so device keys stay 2901 to
         * 3099 above the level base and never cross into another row kind or level.
         */
        public final int getSortKey() {
            int key = 10000 * this.level;
            switch (this.type) {
                case 1:
                    key = key + 1000;
                    break;
                case 2:
                    key += 3000;
                    key += this.device.hashCode() % 100;
                    break;
                case 3:
                    key += 2000;
                    break;
            }
            return key;
        }

        @Override
        public final int compareTo(Object another) {
            // The signum of the key difference gives -1, 0 or 1. Devices with the same level and
            // hash remainder compare as equal.
            return (int) Math.signum((float)(getSortKey() - ((AccessItem) another).getSortKey()));
        }

        public AccessItem(int type, int level, Device device) {
            this.type = type;
            this.device = device;
            this.level = level;
        }
    }

    /**
     * Expects a device row (type 2) and a toLevel of 0 or 1. The counts and the item's level
     * change before any dialog appears.
     */
    public final void moveItem(AccessItem item, int toLevel) {
        int[] counts = this.countsPerLevel;
        counts[item.level] = counts[item.level] - 1;
        counts[toLevel] = counts[toLevel] + 1;
        item.level = toLevel;
        Device device = (Device) item.device;
        // Level 0 is the notifying level, so moving there turns notification on and moving to
        // level 1 turns it off.
        boolean enableNotification = toLevel == 0;
        DeviceAccessState presenter = this.activity.presenter;

        // Removing locks and security devices from protection needs confirmation
        if (!enableNotification && (device instanceof GowayLock || device instanceof SecurityDevice)) {
            Context dialogContext = presenter.activity;
            new AlertDialog.Builder(dialogContext).setTitle(dialogContext.getString(R.string.warning_disable_device_protect_title, device.desc))
                    .setMessage(dialogContext.getString(R.string.warning_disable_device_protect_description))
                    .setPositiveButton(dialogContext.getString(R.string.accept), new DialogClickListener2(3, dialogContext, device))
                    .setNegativeButton(android.R.string.cancel, new DialogDismissListener2(3)).create()
                    .show();
        } else {
            // Every other move, including every move to level 0, runs BeaconConfigTask on a new
            // thread so the work stays off the calling thread.
            Thread thread = new Thread(new BeaconConfigTask(presenter, device, enableNotification));
            thread.start();
        }
    }

    /**
     * A null list leaves items empty, with no headers or placeholders, so the adapter shows no
     * rows.
     */
    public DeviceAccessAdapter(ProtectDevicesActivity activity, ArrayList<Device> itemList) {
        this.items = new ArrayList<>();
        this.activity = activity;
        if(itemList != null) {
            Iterator itemIterator = itemList.iterator();
            int level;
            while (itemIterator.hasNext()) {
                Device item = (Device) itemIterator.next();
                // A null or false notification flag puts the device in level 1; only a true flag
                // puts it in level 0.
                level = (item.notification == null || !item.notification) ? 1 : 0;
                int[] counts = this.countsPerLevel;
                counts[level] = counts[level] + 1;
                this.items.add(new AccessItem(2, level, item));
            }
            // After the devices, one header and one placeholder are added per level, and sorting
            // then moves them in front of that level's devices.
            level = 0;
            while (level < 2) {
                this.items.add(new AccessItem(1, level, null));
                this.items.add(new AccessItem(3, level, null));
                ++level;
            }
        }
        // Collections.sort is stable, so devices with equal keys keep their input order.
        Collections.sort(this.items);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list order does.
        return (long) position;
    }

    @Override
    public final int getItemViewType(int position) {
        return ((AccessItem) getItem(position)).type;
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        // Each call inflates or creates a new view and does not reuse convertView.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ProtectDevicesActivity activity = this.activity;
        final DeviceAccessAdapter adapter = this;
        final AccessItem item = (AccessItem) getItem(position);
        switch (item.type) {
            case 1:
                convertView = inflater.inflate(R.layout.list_item_access_level_header, null, true);
                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                // Only levels 0 and 1 have titles; any other level gets an empty one.
                switch (item.level) {
                    case 0:
                        title.setText(((ZalnovelActivity) activity).getString(R.string.added_devices));
                        break;
                    case 1:
                        title.setText(((ZalnovelActivity) activity).getString(R.string.not_added_devices));
                        break;
                    default:
                        title.setText("");
                        break;
                }
                return convertView;
            case 2:
                convertView = inflater.inflate(R.layout.list_item_access_level, null, true);
                BeaconDevice device = (BeaconDevice) item.device;
                // A device row without a device yields null instead of a view.
                if (device == null) return null;
                convertView.setContentDescription(device.getBluetoothId());
                TextView deviceName = (TextView) convertView.findViewById(R.id.tvDevice);
                deviceName.setText(device.desc);
                TextView textView = (TextView) convertView.findViewById(R.id.tvRoom);
                textView.setText(((ZalnovelActivity) activity).getString(R.string.in_room, Room.getNameByUid((Context) activity, device.roomUid)));
                final ImageView ivIncreaseLevel = (ImageView) convertView.findViewById(R.id.ivIncreaseLevel);
                // The increase arrow shows only at level 0 and the decrease arrow only at level 1.
                // Each arrow gets a listener holding the item, whether it is visible or not.
                if(item.level<1) {
                    ivIncreaseLevel.setVisibility(View.VISIBLE);
                } else {
                    ivIncreaseLevel.setVisibility(View.GONE);
                }
                ivIncreaseLevel.setOnClickListener(new ActionClickListener4(4, adapter, item));

                final ImageView ivDecreaseLevel = (ImageView) convertView.findViewById(R.id.ivDecreaseLevel);
                if(item.level > 0) {
                    ivDecreaseLevel.setVisibility(View.VISIBLE);
                } else {
                    ivDecreaseLevel.setVisibility(View.GONE);
                }
                ivDecreaseLevel.setOnClickListener(new ActionClickListener(6, adapter, item));

                break;
            case 3:
                // The placeholder shows the no-devices message only when the level's count is zero
                // or less. Otherwise it becomes an empty Space, so nothing is visible.
                if (this.countsPerLevel[item.level] <= 0) {
                    convertView = inflater.inflate(R.layout.list_item_access_level, null, true);
                    TextView textViewTemp = (TextView) convertView.findViewById(R.id.tvDevice);
                    textViewTemp.setText(R.string.there_are_no_devices);
                    textViewTemp.setTypeface(Typeface.DEFAULT);
                    ((TextView) convertView.findViewById(R.id.tvRoom)).setVisibility(View.GONE);
                    ((LinearLayout) convertView.findViewById(R.id.linlaButtons)).setVisibility(View.GONE);
                    break;
                } else {
                    convertView = new Space(parent.getContext());
                    break;
                }
            default:
                // Any other type returns null.
                convertView = null;
                break;
        }
        return convertView;
    }
}
