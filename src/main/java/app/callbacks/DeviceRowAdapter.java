/*
 * A RecyclerView adapter for device-info rows. It turns an integer view type into an inflated
 * layout and its matching holder: generic cards, temperature sensors, statistics, device activity,
 * approach triggers, triggers and firmware-update notices. The nested holders look up their
 * widgets once, when they are created. Binding only resets visibility on generic
 * DeviceCardViewHolder cards, and partial-update binds take the same path as full binds.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;

import app.data.SensorReading;
import app.utilities.AppUtils;
import device.ui.DeviceViewHolder;
import device.ui.DeviceCardViewHolder;
import app.triggers.TriggerListAdapter.TriggerViewHolder;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public final class DeviceRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public List<SensorReading> items;

    /**
     * Each layout is inflated with attachToRoot false. The parent supplies the layout params,
     * while RecyclerView attaches the view itself when it places the row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        switch (viewType){
            // Type 0 is the generic value row held by DeviceCardViewHolder, the only holder type
            // that onBindViewHolder changes.
            case 0: {
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceinfo_generic_row, parent, false);
                return new DeviceCardViewHolder(view);
            } case 1: {
                // Type 1 is the temperature and humidity row, type 3 the statistics row and type 4
                // the device activity row.
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceinfo_temperature_row, parent, false);
                return new TemperatureHolder(view);
            } case 3: {
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_statistic, parent, false);
                return new StatisticHolder(view);
            } case 4: {
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_row, parent, false);
                return new DeviceViewHolder(view);
            } case 6: case 15: {
                final LinearLayout llRoot = new LinearLayout(null);
                llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                new TextView(null);

                throw null;

            } case 9: case 16: {
                final LinearLayout llRoot = new LinearLayout(null);
                llRoot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                new LinearLayout(null).setOrientation(LinearLayout.HORIZONTAL);

                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                AppUtils.dpToPx(null, 15.0F);

                throw null;
            } case 10: case 11: {
                LinearLayout llRoot = new LinearLayout(null);
                llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                throw null;
            } case 12: {
                // Type 12 is an approach-trigger row, 14 reuses TriggerViewHolder from the trigger
                // list adapter, and 17 is the firmware-update notice.
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_approach_trigger, parent, false);
                return new ApproachTriggerHolder(view);
            } case 14: {
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_trigger, parent, false);
                return new TriggerViewHolder(view);
            } case 17: {
                view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device_firmware_update, parent, false);
                return new FirmwareUpdateHolder(view);
            } case 13: {
                LinearLayout llRoot = new LinearLayout(null);
                llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                throw null;
            }
        }
        return null;
    }

    /**
     * Only DeviceCardViewHolder rows are touched; every other holder is left exactly as it was
     * created.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // A recycled holder keeps whatever visibility its views last had, so the value layout,
        // label and icon are set VISIBLE on every bind.
        if(holder instanceof DeviceCardViewHolder){

            ((DeviceCardViewHolder) holder).valueLayout.setVisibility(View.VISIBLE);
            ((DeviceCardViewHolder) holder).labelView.setVisibility(View.VISIBLE);
            ((DeviceCardViewHolder) holder).iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Payloads are ignored, so a partial change rebinds the row exactly like a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holder for the temperature sensor row. The constructor resolves the sensor icons, title and
     * last-change text, temperature and humidity values, the read button with its progress bar and
     * background, the temperature seek bar and the status text.
     */
    public static final class TemperatureHolder extends RecyclerView.ViewHolder {

        public TemperatureHolder(View itemView) {
            super(itemView);

            // Each cast requires the view with that id in the inflated layout to be of that widget
            // type. Otherwise creating the holder throws ClassCastException.
            LinearLayout parent = (LinearLayout) itemView.findViewById(R.id.linlaParent);

            ImageView ivIconSensor = (ImageView) itemView.findViewById(R.id.ivIconSensor);
            ImageView ivNotificationRight = (ImageView) itemView.findViewById(R.id.ivNotificationRight);
            ImageView ivIconTemperature = (ImageView) itemView.findViewById(R.id.ivIconTemperature);
            ImageView ivIconHumidity = (ImageView) itemView.findViewById(R.id.ivIconHumidity);

            TextView tvTitleSensor = (TextView) itemView.findViewById(R.id.tvTitleSensor);
            TextView tvLastChangeSensor = (TextView) itemView.findViewById(R.id.tvLastChangeSensor);

            TextView tvTemperature = (TextView) itemView.findViewById(R.id.tvTemperature);
            TextView tvHumidity = (TextView) itemView.findViewById(R.id.tvHumidity);
            TextView tvThermoTemperature = (TextView) itemView.findViewById(R.id.tvThermoTemperature);
            TextView tvKeyHealthRight = (TextView) itemView.findViewById(R.id.tvTemperatureIndicatorRight);


            LinearLayout linlaBottom = (LinearLayout) itemView.findViewById(R.id.linlaBottom);
            LinearLayout linlaTempLeft = (LinearLayout) itemView.findViewById(R.id.linlaTemperature);
            FrameLayout layoutSensorRight = (FrameLayout) itemView.findViewById(R.id.layoutSensorRight);
            FrameLayout layoutTemperatureRead = (FrameLayout) itemView.findViewById(R.id.layoutSensorLeft);

            ProgressBar temperatureProgressBar = (ProgressBar) itemView.findViewById(R.id.pbTemperatureRead);
            SeekBar temperatureBar = (SeekBar) itemView.findViewById(R.id.seekBarTemperature);
            ImageButton temperatureReadButton = (ImageButton) itemView.findViewById(R.id.ibTemperatureRead);
            ImageView temperatureLeftBackground = (ImageView) itemView.findViewById(R.id.ivTemperatureReadBackground);

            TextView tvStatus =  (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }

    /**
     * Holder for an approach-trigger row, with a title, a description and a Switch.
     */
    public static final class ApproachTriggerHolder extends RecyclerView.ViewHolder {

        public ApproachTriggerHolder(View itemView) {
            super(itemView);

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            TextView tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);

            Switch swApproach = (Switch) itemView.findViewById(R.id.swApproach);
        }
    }

    /**
     * Holder for a statistics row. A SegmentedGroup from the android-segmented library holds day,
     * week, month and year radio buttons. Next to it sit four range labels, the date-range text,
     * the main value, the change value and a header progress bar.
     */
    public static final class StatisticHolder extends RecyclerView.ViewHolder {

        public StatisticHolder(final View itemView) {
            super(itemView);

            RelativeLayout header = (RelativeLayout) itemView.findViewById(R.id.header);

            SegmentedGroup segmentedGroup = (SegmentedGroup) itemView.findViewById(R.id.segPeriodType);

            TextView statisticTitle = (TextView) itemView.findViewById(R.id.tvStatisticTitle);
            TextView currentDayRange = (TextView) itemView.findViewById(R.id.tvRange4);
            TextView consumptionTotal = (TextView) itemView.findViewById(R.id.tvStatisticValue);
            TextView weekDayRange = (TextView) itemView.findViewById(R.id.tvRange1);
            TextView monthDayRange = (TextView) itemView.findViewById(R.id.tvRange2);
            TextView prevYearRange = (TextView) itemView.findViewById(R.id.tvRange3);
            TextView rangeDate = (TextView) itemView.findViewById(R.id.tvRangeDate);

            TextView periodThanValue = (TextView) itemView.findViewById(R.id.tvLastConsumptionChange);

            LinearLayout linlaHeaderProgress = (LinearLayout) itemView.findViewById(R.id.linlaHeaderProgress);
            LinearLayout layoutGraphic = (LinearLayout) itemView.findViewById(R.id.layoutGraphic);
            LinearLayout linlaDateRange =  (LinearLayout) itemView.findViewById(R.id.linlaDateRange);

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pbHeaderProgress);
            RadioButton rbDay = (RadioButton) itemView.findViewById(R.id.btnDay);
            RadioButton rbWeek = (RadioButton) itemView.findViewById(R.id.btnWeek);
            RadioButton rbMonth = (RadioButton) itemView.findViewById(R.id.btnMonth);
            RadioButton rbYear = (RadioButton) itemView.findViewById(R.id.btnYear);
        }
    }

    /**
     * Holder for the firmware-update notice. itemView is cast directly, so the root of its layout
     * must be a LinearLayout.
     */
    public static final class FirmwareUpdateHolder extends RecyclerView.ViewHolder {

        public FirmwareUpdateHolder(View itemView) {
            super(itemView);

            LinearLayout linlaCard = (LinearLayout) itemView;
            TextView message = (TextView) itemView.findViewById(R.id.tvMessage);
            TextView update = (TextView) itemView.findViewById(R.id.tvUpdate);
        }
    }
}
