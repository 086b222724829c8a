/*
 * Fills a device's detail list. `getItemViewType` turns each position into a row type,
 * `onCreateViewHolder` builds a holder for that type, and `onBindViewHolder` fills it from the
 * shared fields `device`, `items`, `layoutMode` and `rowState`. The first four positions have
 * fixed types. From position 4, a `PLUG_30` device gets its statistics row either at 4 or at 5,
 * depending on whether its time zone, local link and signal agree with the phone. Type 0 shows a
 * plug card with its last-change time and a turn-off countdown. Type 3 draws the consumption graph
 * and wires its controls to listeners that hold this adapter.
 */
package app.callbacks;

import android.view.Gravity;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import compat.DeviceIcons;
import app.device.DeviceTurnOffCountdown;
import app.device.Plug30Device;
import app.device.TurnOffCountdown;
import app.data.SensorReading;
import device.ui.DeviceCardViewHolder;
import device.ui.StatisticHolder;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display mode handed to `Device.buildGraphic` when the statistics row is bound.
     */
    public int layoutMode;
    /**
     * Chooses the branch used to bind the group row of type 2.
     */
    public int rowState;
    public Device device;
    /**
     * Sensor readings that `Device.buildGraphic` draws in the statistics row.
     */
    public List<SensorReading> items;

    @Override
    public final int getItemCount() {
        // The count starts at zero and is returned unchanged for device types other than ordinals
        // 24 and 28.
        int[] rowCount = {0};
        int ordinal = this.device.type.ordinal();
        if (ordinal == 24) {
            throw null;
        }
        if (ordinal == 28) {
            throw null;
        }
        return rowCount[0];
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0 to 3 map straight to types 0, 1, 2 and 13; later positions depend on the
        // device type.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 13;
            default: {
                Device.DeviceType plug30 = Device.DeviceType.PLUG_30;
                if (position != 4 || this.device.type != plug30) {
                    // Position 5 or later on a plug: it is the statistics row (3) when position 4
                    // was taken by the status row, otherwise a text row (10).
                    if (this.device.type == plug30) {
                        // Compare the device's configured offset with the phone's current offset
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        // `Calendar` field 15 is `ZONE_OFFSET` and 16 is `DST_OFFSET`, both in
                        // milliseconds. In a zone one hour ahead of UTC during daylight time, the
                        // sum is 7,200,000 ms, or 7200 s, which is compared with the device's
                        // `timezoneSeconds`.
                        int zoneOffset = calendar.get(15);
                        long device_offset = TimeUnit.MILLISECONDS.toSeconds(calendar.get(16) + zoneOffset);
                        Device device = this.device;
                        if (device.timezoneSeconds != device_offset || !device.isLocal || device.lostSignal(null)) {
                            return 3;
                        }
                    }
                    // Every non-plug device gets a text row from position 4 on.
                    return 10;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                int zoneOffset = calendar.get(15);
                long device_offset = TimeUnit.MILLISECONDS.toSeconds(calendar.get(16) + zoneOffset);
                Device device = this.device;
                // Position 4 on a plug is the statistics row only when the offsets match, the
                // device is local and it has signal; otherwise it becomes the status row (9) and
                // the statistics move to position 5.
                if (device.timezoneSeconds == device_offset && device.isLocal && !device.lostSignal(null)) {
                    return 3;
                }
                return 9;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                DeviceCardViewHolder deviceViewHolder = (DeviceCardViewHolder) viewHolder;
                Plug30Device plug30Device = (Plug30Device) this.device;
                plug30Device.getClass();
                // `lastChange` is read as a UTC timestamp in "yyyy-MM-dd HH:mm:ss" form.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("utc"));
                deviceViewHolder.description.setText(plug30Device.desc);
                if (plug30Device.lastChange.equals("") || plug30Device.lastChange.equals("null")) {
                    throw null;
                }
                Date date;
                try {
                    date = sdf.parse(plug30Device.lastChange);
                } catch (ParseException e) {
                    // For a value that fails the first parse, the 'T' separator becomes a space
                    // and the last two characters are dropped before a second parse.
                    String normalized = plug30Device.lastChange.replace('T', ' ');
                    String trimmed = normalized.substring(0, normalized.length() - 2);
                    try {
                        date = sdf.parse(trimmed);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        date = null;
                    }
                }
                // Shows the change as a span relative to now, with a minimum resolution of 1000 ms
                // so the smallest unit is seconds.
                CharSequence status = DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(),
                        1000L, 262144);
                deviceViewHolder.lastChangeText.setText(status);
                int deviceIcon = Device.getDeviceIcon(plug30Device.type);
                Object lock = DeviceIcons.lock;
                Drawable drawable = DeviceIcons.IconLoader.getDrawable(null, deviceIcon);
                deviceViewHolder.icon.setImageDrawable(drawable);
                int timer = plug30Device.timer;
                SettingsToggle toggle = deviceViewHolder.toggle;
                TextView statusText = deviceViewHolder.statusText;
                // A countdown runs only when a turn-off timer is set and the plug is on.
                if (timer > 0 && plug30Device.status > 0) {
                    Calendar last = Calendar.getInstance();
                    try {
                        // The same 'T' fallback as above; if both parses fail, "last" stays at the
                        // current time, so the countdown runs the full timer from now.
                        last.setTime(sdf.parse(plug30Device.lastChange));
                    } catch (ParseException e) {
                        String normalized = plug30Device.lastChange.replace('T', ' ');
                        try {
                            last.setTime(sdf.parse(normalized.substring(0, normalized.length() - 2)));
                        } catch (ParseException e1) {
                        }
                    }
                    // `Calendar` field 13 is `SECOND`. The timer length is added to the last
                    // change to get the turn-off moment: with a 600 s timer and a change 200 s
                    // ago, 400,000 ms remain.
                    last.add(13, plug30Device.timer);
                    if (last.getTimeInMillis() > new Date().getTime()) {
                        long remaining = last.getTimeInMillis() - new Date().getTime();
                        if (deviceViewHolder.countDownTimer == null) {
                            deviceViewHolder.countDownTimer = new TurnOffCountdown(remaining, deviceViewHolder);
                            deviceViewHolder.countDownTimer.start();
                        } else if (Math.abs(remaining - deviceViewHolder.remainingMillis) > 1000L) {
                            deviceViewHolder.countDownTimer.cancel();
                            deviceViewHolder.countDownTimer = new DeviceTurnOffCountdown(remaining, deviceViewHolder);
                            deviceViewHolder.countDownTimer.start();
                        }
                    } else {
                        // Once the turn-off moment has passed, the status text comes from the
                        // device's JSON instead.
                        statusText.setText(Device.getDeviceStatus(null, plug30Device.toJSONObject()));
                    }
                } else {
                    // With no active timer, any countdown left on a recycled holder is cancelled
                    // and cleared so it stops updating this row.
                    CountDownTimer countdownTimer = deviceViewHolder.countDownTimer;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        deviceViewHolder.countDownTimer = null;
                    }
                    statusText.setText(Device.getDeviceStatus(null, plug30Device.toJSONObject()));
                    // A status of 1 turns the toggle on; other values leave the toggle as it is.
                    if (plug30Device.status == 1) {
                        toggle.setState(true);
                    }
                }
                deviceViewHolder.detailsView.setVisibility(View.VISIBLE);
                toggle.setDevice(plug30Device);
                if (plug30Device.isUndefined) {
                    throw null;
                }
                throw null;
            }
            case 1:
                ((SectionViewHolder) viewHolder).getClass();
                throw null;
            case 2: {
                GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
                int rowState = this.rowState;
                if (rowState == 0) {
                    groupViewHolder.getClass();
                    throw null;
                }
                if (rowState == 1) {
                    groupViewHolder.getClass();
                    throw null;
                }
                if (rowState == 2) {
                    groupViewHolder.getClass();
                    throw null;
                }
                if (rowState == 3) {
                    groupViewHolder.getClass();
                    throw null;
                }
                if (rowState == 4) {
                    groupViewHolder.getClass();
                    throw null;
                }
                if (this.device.isUndefined) {
                    groupViewHolder.getClass();
                    throw null;
                }
                groupViewHolder.getClass();
                throw null;
            }
            case 3: {
                StatisticHolder statisticHolder = (StatisticHolder) viewHolder;
                // Draws the readings with the current layout mode, then attaches the period
                // selector, the read-consumption button and the advanced row to listeners that
                // hold this adapter.
                Device.buildGraphic(null, statisticHolder, this.device, this.items, this.layoutMode);
                statisticHolder.segmentedPeriod.setOnCheckedChangeListener(new RadioGroupListener(1, this));
                statisticHolder.readConsumptionRow.setVisibility(View.VISIBLE);
                ActionClickListener4 readListener = new ActionClickListener4(0, this, statisticHolder);
                statisticHolder.readConsumptionButton.setOnClickListener(readListener);
                View advancedRow = statisticHolder.advancedRow;
                advancedRow.setVisibility(View.VISIBLE);
                advancedRow.setOnClickListener(new ActionClickListener2(1, this));
                return;
            }
            case 9: {
                StatusViewHolder statusViewHolder = (StatusViewHolder) viewHolder;
                if (this.device.lostSignal(null)) {
                    statusViewHolder.getClass();
                    String desc = this.device.desc;
                    throw null;
                }
                if (!this.device.isLocal) {
                    statusViewHolder.getClass();
                    throw null;
                }
                statusViewHolder.getClass();
                throw null;
            }
            case 10:
                ((TextViewHolder) viewHolder).getClass();
                throw null;
            case 13: {
                // Only device types with ordinals 24 and 28 do anything here; every other type
                // leaves the row as created.
                int ordinal = this.device.type.ordinal();
                if (ordinal == 24) {
                    ((EmptyViewHolder) viewHolder).getClass();
                    throw null;
                }
                if (ordinal == 28) {
                    ((EmptyViewHolder) viewHolder).getClass();
                    throw null;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int type) {
        switch (type) {
            case 0: {
                // Inflates into the parent for its layout parameters but with `attachToRoot`
                // false, since `RecyclerView` adds the row itself.
                View itemView = android.view.LayoutInflater.from(view.getContext()).inflate(R.layout.deviceinfo_generic_row, view, false);
                return new DeviceCardViewHolder(itemView);
            }
            case 1:
                new FrameLayout(null).setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                throw null;
            case 2: {
                LinearLayout layout2 = new LinearLayout(null);
                layout2.setOrientation(0);
                layout2.setGravity(Gravity.END);
                new LinearLayout.LayoutParams(-1, -2);
                AppUtils.dpToPx(null, 15.0F);
                throw null;
            }
            case 3: {
                View itemView = android.view.LayoutInflater.from(view.getContext()).inflate(R.layout.list_item_statistic, view, false);
                return new StatisticHolder(itemView);
            }
            case 9:
                new LinearLayout(null).setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                new LinearLayout(null).setOrientation(0);
                new LinearLayout.LayoutParams(-1, -2);
                AppUtils.dpToPx(null, 15.0F);
                throw null;
            case 10:
                new LinearLayout(null).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                throw null;
            case 13:
                new LinearLayout(null).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                throw null;
            default:
                // Unknown row types yield no holder.
                return null;
        }
    }

    public static final class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupViewHolder() {
            super(null);
            throw null;
        }
    }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder() {
            super(null);
            throw null;
        }
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder() {
            super(null);
            throw null;
        }
    }

    public static final class TextViewHolder extends RecyclerView.ViewHolder {
        public TextViewHolder() {
            super(null);
            throw null;
        }
    }

    public static final class StatusViewHolder extends RecyclerView.ViewHolder {
        public StatusViewHolder() {
            super(null);
            throw null;
        }
    }
}
