/*
 * Draws bar charts of sensor statistics into list rows. getView takes the first JSON array of the
 * data list, in which every element holds a datetime string and numeric readings. For the
 * non-consumption modes it reads one key per row position, finds the lowest and highest reading
 * and the earliest and latest time, and writes four value labels, a row of date labels and one
 * weighted bar column per sample. Consumption mode passes the row to Device.buildGraphic and
 * returns early. With no array at all, rows show placeholder strings instead. The context must be
 * an Activity, because each row is inflated through its layout inflater.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;

import app.device.UnsupportedDevice;
import app.utilities.AppUtils;
import device.ui.StatisticHolder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are separate charts, not items of a backing list. Every row reads the same sample array and
 * differs only in the JSON key and the title it uses.
 */
public final class StatisticAdapter extends BaseAdapter {
    /**
     * Selects the measurement. getView reads 0 and 3 as temperature keys with a tinted bar, 1 and
     * 4 as humidity keys, and 2 as consumption, which also makes getCount return a single row.
     */
    public final int mode;
    /**
     * Chooses the date label format and the column padding. 2 gives day and month, 4 gives the
     * "cc" pattern with six gaps and 15dp padding, 6 gives hour with AM/PM, and 0 gives 5dp
     * padding. Any other value, 0 included, falls back to the "MMM" pattern.
     */
    public final int period;
    /**
     * Must be an Activity at runtime, because getView casts it to reach the layout inflater. It
     * also supplies strings, colours and display density.
     */
    public final Context context;
    /**
     * Only element 0 is ever read. A null or empty list sends every row to the placeholder branch.
     */
    public final ArrayList<JSONArray> data;

    /**
     * The list is stored by reference, not copied, so rows built later see any change the caller
     * makes to it.
     */
    public StatisticAdapter(Context context, int modeType, int periodType, ArrayList<JSONArray> data) {
        this.mode = modeType;
        this.data = data;
        this.context = context;
        this.period = periodType;
    }

    /**
     * Row positions match keys in getView: 0 reads the plain reading, 1 the __max key and 2 the
     * __min key. That is why the other modes report three rows.
     */
    @Override
    public int getCount() {
        // the consumption mode shows a single chart
        if (this.mode == 2)
            return 1;
        else
            return 3;
    }

    /**
     * Rows are not backed by item objects, so every position returns null here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new row on every call and never reads the recycled content view. This keeps the
     * columns and date labels added with addView from piling up on a reused row. A JSONException
     * or NumberFormatException stops the build at that step, and the partly filled row is still
     * returned.
     */
    @Override
    public View getView(int position, View content, ViewGroup parent) {
        // Throws ClassCastException if the adapter was created with a context that is not an
        // Activity.
        Activity activity = (Activity) context;
        // With a null root, the top-level layout_ attributes of list_item_statistic are not turned
        // into LayoutParams. The list sizes the row when it adds it.
        View convertView = activity.getLayoutInflater().inflate(R.layout.list_item_statistic, null, false);
        // Every position reads this same first array; the position only changes which key is read
        // below.
        JSONArray statistics = null;
        if (data != null && data.size() > 0)
            statistics = data.get(0);

        try {
            // One bar column per sample is appended to this layout after the scan.
            LinearLayout layoutGraphic = convertView.findViewById(R.id.layoutGraphic);
            // The period selector in the row layout is hidden for every mode, with or without
            // data.
            convertView.findViewById(R.id.segPeriodType).setVisibility(View.GONE);
            // A null array means there is nothing to chart, and the else branch fills placeholders
            // instead.
            if (statistics != null) {
                // One slot per sample. A sample whose value is the string "null" keeps NaN, and it
                // is left out of minValue and maxValue.
                double[] minMaxValues = new double[statistics.length()];
                // Index i here matches sample i in the array, so the column loop further down
                // finds each bar's reading by that same index.
                Arrays.fill(minMaxValues, Double.NaN);
                // Appended to all four value labels. It stays empty when mode is not 0, 1, 3 or 4.
                String unit = "";
                TextView title = convertView.findViewById(R.id.tvStatisticTitle);
                // Time sentinels. minTime starts at Long.MAX_VALUE and maxTime at Long.MIN_VALUE,
                // so the first parsed date replaces both.
                long minTime, maxTime = Long.MIN_VALUE;
                minTime = Long.MAX_VALUE;
                // Starts at the largest double, so the first non-null reading always becomes the
                // minimum. If no reading is non-null it stays there, and that later turns the
                // value axis into dashes.
                double minValue = Double.MAX_VALUE;
                // -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE is the
                // smallest positive double, so starting from it would let no negative reading
                // register as the maximum.
                double maxValue = -Double.MAX_VALUE;
                // modes: 0 interior temperature, 1 interior humidity, 2 consumption,
                // 3 exterior temperature, 4 exterior humidity
                switch (mode) {
                    // Mode 0 reads the interior temperature keys. The same scan appears twelve
                    // times, once for each position of modes 0, 1, 3 and 4, with only the key,
                    // title and unit changed, so keep all twelve copies in step.
                    case 0:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.temperature_interior));
                                // Walks every sample in order. Readings and times are tracked
                                // separately, so a sample whose reading is null still widens the
                                // time range.
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    // getString returns a JSON null as the text "null", so this
                                    // test skips null readings. A missing key throws JSONException
                                    // instead, and that abandons the whole row.
                                    if (!object.getString("temperature").equals("null")) {
                                        // The reading is stored at the sample's own index, so the
                                        // bar for that sample uses it later. All the getDouble
                                        // calls in this block read the same value.
                                        minMaxValues[i] = object.getDouble("temperature");
                                        if (object.getDouble("temperature") > maxValue)
                                            maxValue = object.getDouble("temperature");
                                        if (object.getDouble("temperature") < minValue)
                                            minValue = object.getDouble("temperature");
                                    }
                                    // datetime is read for every sample, so an element without it
                                    // throws JSONException just like a missing reading.
                                    String datetime = object.getString("datetime");
                                    // Parses in the device's default time zone, so the same string
                                    // gives different epoch values on devices set to different
                                    // zones.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        // getTime returns epoch milliseconds, the unit used by
                                        // minTime, maxTime and timeRange.
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        // A datetime that fails to parse is only logged. Its
                                        // reading is still charted, but it adds nothing to the
                                        // time range.
                                        e.printStackTrace();
                                    }
                                }
                                // The degree sign is appended to all four value labels of the
                                // temperature rows.
                                unit = "º";
                                break;
                            case 1:
                                // Position 1 reads the temperature__max key. The scan is otherwise
                                // the same as for position 0.
                                title.setText(context.getString(R.string.temperature_interior_max));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("temperature__max").equals("null")) {
                                        minMaxValues[i] = object.getDouble("temperature__max");
                                        if (object.getDouble("temperature__max") > maxValue)
                                            maxValue = object.getDouble("temperature__max");
                                        if (object.getDouble("temperature__max") < minValue)
                                            minValue = object.getDouble("temperature__max");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "º";
                                break;
                            case 2:
                                // Position 2 reads temperature__min with the same scan.
                                title.setText(context.getString(R.string.temperature_interior_min));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("temperature__min").equals("null")) {
                                        minMaxValues[i] = object.getDouble("temperature__min");
                                        if (object.getDouble("temperature__min") > maxValue)
                                            maxValue = object.getDouble("temperature__min");
                                        if (object.getDouble("temperature__min") < minValue)
                                            minValue = object.getDouble("temperature__min");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "º";
                                break;
                        }
                        break;
                    // Mode 1 reads the humidity, humidity__max and humidity__min keys in positions
                    // 0, 1 and 2.
                    case 1:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.humidity_interior));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity");
                                        if (object.getDouble("humidity") > maxValue)
                                            maxValue = object.getDouble("humidity");
                                        if (object.getDouble("humidity") < minValue)
                                            minValue = object.getDouble("humidity");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Humidity labels carry a percent sign, as do the exterior
                                // humidity rows of mode 4.
                                unit = "%";
                                break;
                            case 1:
                                title.setText(context.getString(R.string.humidity_interior_max));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity__max").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity__max");
                                        if (object.getDouble("humidity__max") > maxValue)
                                            maxValue = object.getDouble("humidity__max");
                                        if (object.getDouble("humidity__max") < minValue)
                                            minValue = object.getDouble("humidity__max");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "%";
                                break;
                            case 2:
                                title.setText(context.getString(R.string.humidity_interior_min));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity__min").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity__min");
                                        if (object.getDouble("humidity__min") > maxValue)
                                            maxValue = object.getDouble("humidity__min");
                                        if (object.getDouble("humidity__min") < minValue)
                                            minValue = object.getDouble("humidity__min");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "%";
                                break;
                        }
                        break;
                    case 2:
                        // Consumption rows skip all of the axis code below. Device.buildGraphic
                        // receives the row wrapped in a StatisticHolder, an UnsupportedDevice, the
                        // raw array and the period. The row is then returned as that call leaves
                        // it.
                        if (position == 0) {
                            Device.buildGraphic(context, new StatisticHolder(convertView), new UnsupportedDevice(), statistics, period);
                            return convertView;
                        }
                        break;
                    // Mode 3 reads the exterior temperature keys temperature_ext,
                    // temperature_ext__max and temperature_ext__min, with the degree unit.
                    case 3:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.temperature_exterior));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("temperature_ext").equals("null")) {
                                        minMaxValues[i] = object.getDouble("temperature_ext");
                                        if (object.getDouble("temperature_ext") > maxValue)
                                            maxValue = object.getDouble("temperature_ext");
                                        if (object.getDouble("temperature_ext") < minValue)
                                            minValue = object.getDouble("temperature_ext");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "º";
                                break;
                            case 1:
                                title.setText(context.getString(R.string.temperature_exterior_max));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("temperature_ext__max").equals("null")) {
                                        minMaxValues[i] = object.getDouble("temperature_ext__max");
                                        if (object.getDouble("temperature_ext__max") > maxValue)
                                            maxValue = object.getDouble("temperature_ext__max");
                                        if (object.getDouble("temperature_ext__max") < minValue)
                                            minValue = object.getDouble("temperature_ext__max");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "º";
                                break;
                            case 2:
                                title.setText(context.getString(R.string.temperature_exterior_min));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("temperature_ext__min").equals("null")) {
                                        minMaxValues[i] = object.getDouble("temperature_ext__min");
                                        if (object.getDouble("temperature_ext__min") > maxValue)
                                            maxValue = object.getDouble("temperature_ext__min");
                                        if (object.getDouble("temperature_ext__min") < minValue)
                                            minValue = object.getDouble("temperature_ext__min");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "º";
                                break;
                        }
                        break;
                    // Mode 4 reads humidity_ext, humidity_ext__max and humidity_ext__min. A mode
                    // outside 0 to 4 matches no case, which leaves the title unset, the unit empty
                    // and every slot NaN.
                    case 4:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.humidity_exterior));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity_ext").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity_ext");
                                        if (object.getDouble("humidity_ext") > maxValue)
                                            maxValue = object.getDouble("humidity_ext");
                                        if (object.getDouble("humidity_ext") < minValue)
                                            minValue = object.getDouble("humidity_ext");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "%";
                                break;
                            case 1:
                                title.setText(context.getString(R.string.humidity_exterior_max));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity_ext__max").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity_ext__max");
                                        if (object.getDouble("humidity_ext__max") > maxValue)
                                            maxValue = object.getDouble("humidity_ext__max");
                                        if (object.getDouble("humidity_ext__max") < minValue)
                                            minValue = object.getDouble("humidity_ext__max");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "%";
                                break;
                            case 2:
                                title.setText(context.getString(R.string.humidity_exterior_min));
                                for (int i = 0; i < statistics.length(); i++) {
                                    JSONObject object = statistics.getJSONObject(i);
                                    if (!object.getString("humidity_ext__min").equals("null")) {
                                        minMaxValues[i] = object.getDouble("humidity_ext__min");
                                        if (object.getDouble("humidity_ext__min") > maxValue)
                                            maxValue = object.getDouble("humidity_ext__min");
                                        if (object.getDouble("humidity_ext__min") < minValue)
                                            minValue = object.getDouble("humidity_ext__min");
                                    }
                                    String datetime = object.getString("datetime");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(datetime);
                                        if (date.getTime() > maxTime)
                                            maxTime = date.getTime();
                                        if (date.getTime() < minTime)
                                            minTime = date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                unit = "%";
                                break;
                        }
                        break;
                }
                // Low end of the value axis: the minimum truncated toward zero, minus one. A
                // minimum of 18.4 gives 18 - 1 = 17, and -2.5 gives -2 - 1 = -3. Either way the
                // low end lies below the minimum, so every real reading draws a bar taller than
                // zero.
                double zoom_intMin_value = ((int) minValue) - 1;
                if (mode == 2 && zoom_intMin_value < 0)
                    zoom_intMin_value = 0;
                // High end: the maximum truncated toward zero, plus one. So 23.7 gives 24, and
                // -0.5 gives 0 + 1 = 1.
                double intMax_value = ((int) maxValue) + 1;
                // When at least one reading exists, the span is at least 2, because the truncated
                // maximum is never below the truncated minimum. This keeps the bar percentages
                // below from dividing by zero. With 17 and 24 the span is 7.
                double zoom_interval = intMax_value - zoom_intMin_value;
                // Span of the time axis in milliseconds. It is computed in long arithmetic and
                // then widened to double.
                double timeRange = maxTime - minTime;
                // False when no reading was found. minValue, still at Double.MAX_VALUE, casts to
                // Integer.MAX_VALUE and gives a low end of 2147483646. maxValue, still at
                // -Double.MAX_VALUE, casts to Integer.MIN_VALUE and gives a high end of
                // -2147483647. The four labels then show dashes.
                boolean zoom = zoom_intMin_value < intMax_value;
                if (zoom) {
                    String segment_1, segment_2, segment_3, segment_4;
                    String unit_1 = unit, unit_2 = unit, unit_3 = unit, unit_4 = unit;
                    if (mode == 2) {
                        // consumption labels above 1000 are shown in kWh
                        double kwh_intMin_value = zoom_intMin_value;
                        if (kwh_intMin_value > 1000) {
                            unit_1 = "kWh";
                            kwh_intMin_value /= 1000;
                        }
                        segment_1 = AppUtils.formatDouble(AppUtils.roundToDecimals(kwh_intMin_value, 1));
                        double segment_2Value = 1.0 * zoom_interval / 3 + zoom_intMin_value;
                        if (segment_2Value > 1000) {
                            unit_2 = "kWh";
                            segment_2Value /= 1000;
                        }
                        segment_2 = AppUtils.formatDouble(AppUtils.roundToDecimals(segment_2Value, 1));
                        double segment_3Value = 2.0 * zoom_interval / 3 + zoom_intMin_value;
                        if (segment_3Value > 1000) {
                            unit_3 = "kWh";
                            segment_3Value /= 1000;
                        }
                        segment_3 = AppUtils.formatDouble(AppUtils.roundToDecimals(segment_3Value, 1));
                        double segment_4Value = zoom_interval * 3 / 3 + zoom_intMin_value;
                        if (segment_4Value > 1000) {
                            unit_4 = "kWh";
                            segment_4Value /= 1000;
                        }
                        segment_4 = AppUtils.formatDouble(AppUtils.roundToDecimals(segment_4Value, 1));
                    } else {
                        // Four evenly spaced labels from the low end to the high end, each passed
                        // through AppUtils.roundToDecimals with 1 and then AppUtils.formatDouble.
                        // With a low end of 17 and a span of 7, the raw values are 17, 19.333…,
                        // 21.666… and 24.
                        segment_1 = AppUtils.formatDouble(AppUtils.roundToDecimals(zoom_intMin_value, 1));
                        segment_2 = AppUtils.formatDouble(AppUtils.roundToDecimals(1.0 * zoom_interval / 3 + zoom_intMin_value, 1));
                        segment_3 = AppUtils.formatDouble(AppUtils.roundToDecimals(2.0 * zoom_interval / 3 + zoom_intMin_value, 1));
                        // zoom_interval * 3 / 3 plus the low end equals intMax_value, so the last
                        // label sits at the top of the axis.
                        segment_4 = AppUtils.formatDouble(AppUtils.roundToDecimals(zoom_interval * 3 / 3 + zoom_intMin_value, 1));
                    }
                    ((TextView) convertView.findViewById(R.id.tvRange1)).setText(segment_1 + unit_1);
                    ((TextView) convertView.findViewById(R.id.tvRange2)).setText(segment_2 + unit_2);
                    ((TextView) convertView.findViewById(R.id.tvRange3)).setText(segment_3 + unit_3);
                    ((TextView) convertView.findViewById(R.id.tvRange4)).setText(segment_4 + unit_4);
                } else {
                    ((TextView) convertView.findViewById(R.id.tvRange1)).setText("--");
                    ((TextView) convertView.findViewById(R.id.tvRange2)).setText("--");
                    ((TextView) convertView.findViewById(R.id.tvRange3)).setText("--");
                    ((TextView) convertView.findViewById(R.id.tvRange4)).setText("--");
                }
                // Date labels are added only when timeRange is positive. Samples whose parsed
                // times are all equal give zero and add no labels.
                if (timeRange > 0) {
                    LinearLayout linlaDateRange = convertView.findViewById(R.id.linlaDateRange);
                    TextView tvDateRange_aux = convertView.findViewById(R.id.tvRangeDate);
                    // The template's LayoutParams object is handed to every new label, so each
                    // label is laid out like tvRangeDate.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDateRange_aux.getLayoutParams();
                    // The template itself is hidden, and only the generated labels show.
                    tvDateRange_aux.setVisibility(View.GONE);
                    // segments counts the gaps between labels. It is five by default and six for
                    // period 4.
                    int segments = 5;
                    if (period == 4)
                        segments = 6;
                    String aux = "";
                    // Inclusive bound: i runs from 0 to segments, so the first label is at
                    // minTime, the last is at maxTime, and there are six labels by default or
                    // seven for period 4.
                    for (int i = 0; i <= segments; i++) {
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(layoutParams);
                        SimpleDateFormat dateFormat;
                        // The patterns use the default locale, so month and AM/PM text follow the
                        // device language.
                        switch (period) {
                            case 2:
                                dateFormat = new SimpleDateFormat("dd MMM");
                                break;
                            case 4:
                                dateFormat = new SimpleDateFormat("cc");
                                break;
                            case 6:
                                dateFormat = new SimpleDateFormat("hh a");
                                break;
                            default:
                                dateFormat = new SimpleDateFormat("MMM");
                                break;
                        }
                        // Evenly spaced instants across the time range. For a five-day span and
                        // five segments, label i falls i days after the earliest sample, and label
                        // 5 lands on maxTime.
                        long timeActual = ((long) (i * timeRange / segments) + minTime);
                        // The instant passes through Double and through BigDecimal rounded half-up
                        // at scale 0, then back to long. For 1500000000000 the text is "1.5E12",
                        // it rounds to 1500000000000, and the same long comes back.
                        String conv = Double.valueOf(timeActual).toString();
                        BigDecimal big = new BigDecimal(conv);
                        BigDecimal roundedWithScale = big.setScale(0, BigDecimal.ROUND_HALF_UP);
                        // Formatting uses the default time zone, the same zone the datetime
                        // strings were parsed in.
                        String date = dateFormat.format(new Date(Long.valueOf(roundedWithScale.toString())));
                        // Drops a repeated tail. Everything from the third character on is
                        // compared with the previous label's tail, and on a match only the first
                        // two characters are kept. With hh a, "03 PM" followed by "05 PM" shows
                        // "03 PM" and then "05". With dd MMM, a label in the same month as the one
                        // before shows only the day number.
                        if (aux.equals(date.substring(2)))
                            date = date.substring(0, 2);
                        else
                            aux = date.substring(2);
                        textView.setText(date);
                        textView.setVisibility(View.VISIBLE);
                        // Labels are appended to linlaDateRange, which is why each call must start
                        // from a newly inflated row.
                        linlaDateRange.addView(textView);
                    }
                }
                // One column per sample in array order, including samples whose reading was null.
                for (int i = 0; i < statistics.length(); i++) {
                    double minMaxValue = minMaxValues[i];
                    // With a null root, the attachToRoot flag has no effect. The column comes back
                    // unattached and is added to layoutGraphic at the end of this pass.
                    View column = activity.getLayoutInflater().inflate(R.layout.statistic_column_layout, null, true);
                    // Samples below the axis low end, and the NaN left for missing values, draw
                    // an empty bar.
                    double height = minMaxValue >= zoom_intMin_value ? minMaxValue - zoom_intMin_value : 0;
                    // Bar share of the axis in percent. With a low end of 17 and a span of 7, a
                    // reading of 21 gives (21 - 17) * 100 / 7 = 57.14, and a reading of 24 gives
                    // 100.
                    double percentOfMaxValue = (height * 100) / zoom_interval;
                    Space spaceStatisticBar = column.findViewById(R.id.spaceStatisticBar);
                    ImageView ivStatisticBar = column.findViewById(R.id.ivStatisticBar);
                    ivStatisticBar.setVisibility(View.VISIBLE);
                    // Temperature bars are tinted with the snack_bar colour. mutate gives this bar
                    // its own drawable state, so the tint does not spread to other views that
                    // share the same background resource.
                    if (mode == 0 || mode == 3)
                        ivStatisticBar.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                    // The space and the bar split the column by weight: 100 minus the percent for
                    // the space, the percent for the bar. A share of 57.14 leaves 42.86 for the
                    // space, so the bar fills about 57% of the column.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spaceStatisticBar.getLayoutParams();
                    layoutParams.weight = (float) (100 - percentOfMaxValue);
                    spaceStatisticBar.setLayoutParams(layoutParams);
                    layoutParams = (LinearLayout.LayoutParams) ivStatisticBar.getLayoutParams();
                    layoutParams.weight = (float) percentOfMaxValue;
                    ivStatisticBar.setLayoutParams(layoutParams);
                    // Every column gets weight 1 with MATCH_PARENT in both directions, so the
                    // columns share layoutGraphic equally however many samples there are.
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    float scale = metrics.density;
                    // Side padding in dp, converted with the screen density. Period 0 uses 5dp,
                    // which is 15px per side at density 3. Period 4 uses 15dp, assigned to the
                    // padding variable declared in case 0, which the switch scope allows. Other
                    // periods add no padding.
                    switch (period) {
                        case 0:
                            int padding = (int) (5 * scale);
                            column.setPadding(padding, 0, padding, 0);
                            break;
                        case 4:
                            padding = (int) (15 * scale);
                            column.setPadding(padding, 0, padding, 0);
                            break;
                    }
                    column.setLayoutParams(layoutParams);
                    layoutGraphic.addView(column);
                }
                // Scales the chart vertically from zero to full height while x stays at 1. The
                // pivot is at y 1 relative to the view, the bottom edge, so the bars grow upward.
                Animation animation = new ScaleAnimation(
                        1.0f, 1.0f,
                        0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f);
                // fillAfter keeps the full-height state once the 850ms animation ends.
                animation.setFillAfter(true);
                animation.setDuration(850);
                layoutGraphic.setAnimation(animation);
            } else {
                // No data. Each row still gets the title for its mode and position, and the value
                // and the four axis labels get placeholder strings instead of computed values.
                TextView title = convertView.findViewById(R.id.tvStatisticTitle);
                TextView value = convertView.findViewById(R.id.tvStatisticValue);
                switch (mode) {
                    case 0:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.temperature_interior));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 1:
                                title.setText(context.getString(R.string.temperature_interior_max));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 2:
                                title.setText(context.getString(R.string.temperature_interior_min));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                        }
                        break;
                    case 1:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.humidity_interior));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 1:
                                title.setText(context.getString(R.string.humidity_interior_max));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 2:
                                title.setText(context.getString(R.string.humidity_interior_min));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                        }
                        break;
                    case 2:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.consumption_average));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_energy));
                                break;
                            case 1:
                                title.setText(context.getString(R.string.total_consumption));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_energy));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_energy));
                                break;
                        }
                        break;
                    case 3:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.temperature_exterior));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 1:
                                title.setText(context.getString(R.string.temperature_exterior_max));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 2:
                                title.setText(context.getString(R.string.temperature_exterior_min));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                        }
                        break;
                    case 4:
                        switch (position) {
                            case 0:
                                title.setText(context.getString(R.string.humidity_exterior));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 1:
                                title.setText(context.getString(R.string.humidity_exterior_max));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                            case 2:
                                title.setText(context.getString(R.string.humidity_exterior_min));
                                value.setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange1)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange2)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange3)).setText(context.getString(R.string.default_temperature));
                                ((TextView) convertView.findViewById(R.id.tvRange4)).setText(context.getString(R.string.default_temperature));
                                break;
                        }
                        break;
                }
                // Made visible only in this branch. A row with data leaves linlaHeaderProgress as
                // the layout defines it.
                LinearLayout linlaHeaderProgress = convertView.findViewById(R.id.linlaHeaderProgress);
                linlaHeaderProgress.setVisibility(View.VISIBLE);
            }

            // A 10dp top padding, rounded to the nearest pixel. At density 2.625, 26.25 + 0.5 =
            // 26.75, which truncates to 26px.
            convertView.setPadding(0, (int) (10 * context.getResources().getDisplayMetrics().density + 0.5), 0, 0);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
