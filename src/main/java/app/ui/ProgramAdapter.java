/*
 * Shows one weekday of an editable weekly schedule as a RecyclerView list: a heading, a seven-day
 * selector, a bar graph of the day's blocks, one row per event plus an add row, and three action
 * buttons. The adapter edits the Schedule in place and calls notifyDataSetChanged to rebuild every
 * row, so program and selectedDay are the shared state that each bind reads. getItemViewType fixes
 * each row kind by position, onCreateViewHolder builds the view for that kind and onBindViewHolder
 * fills it. Block editing, saving and the edited flag go through the hosting
 * ZalnovelThermostatProgramActivity, which the context is cast to. The device's stored home, away
 * and sleep temperatures are read once through SqlTask in the constructor.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import compat.DeviceIcons;
import app.utilities.AppUtils;

import api.SqlTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelThermostatBlockConfigActivity;
import com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.Schedule;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public final Context context;
    /**
     * The schedule being edited. The delete-block, delete-day and copy actions change it in place,
     * and it is serialized to JSON for the block editor, so the editor sees those changes before
     * any save.
     */
    public Schedule program;
    /**
     * Index into program.days, where 0 is Monday and 6 is Sunday, as the bind switches map it.
     * Taps on the day selector change it, and every row reads it, so each change must be followed
     * by notifyDataSetChanged.
     */
    public int selectedDay;
    public final DeviceType programType;
    /**
     * Negative infinity marks a temperature that is not loaded yet. The graph bind skips a label
     * while its field still holds this value, so the label keeps its layout text until the query
     * result arrives.
     */
    public double temperatureHome = Double.NEGATIVE_INFINITY;
    public double temperatureAway = Double.NEGATIVE_INFINITY;
    public double temperatureSleep = Double.NEGATIVE_INFINITY;


    /**
     * uid selects the device row whose temperatures are read. type is also written onto
     * program.deviceType because the delete-day handler reads the type from the schedule, not from
     * programType.
     */
    public ProgramAdapter(Context context, int selectedDay, String uid, DeviceType type, Schedule program) {
        this.context = context;
        this.selectedDay = selectedDay;
        this.programType = type;
        this.program = program;
        program.deviceType = this.programType;

        // Reads the three temperature columns from the device table for this uid. onResult uses
        // only the first row, then rebinds every item so the graph can show the values.
        new SqlTask(context) {
            @Override
            public void onResult(JSONArray array) {
                ProgramAdapter.this.temperatureHome = array.optJSONObject(0).optDouble("temperature_home");
                ProgramAdapter.this.temperatureAway = array.optJSONObject(0).optDouble("temperature_away");
                ProgramAdapter.this.temperatureSleep = array.optJSONObject(0).optDouble("temperature_sleep");
                notifyDataSetChanged();
            }
        }.execute("ReadableDatabase", "Select", "device",
                new String[]{"temperature_home", "temperature_away", "temperature_sleep" }, "uid=?", new String[]{uid}, null, null, null);
    }

    @Override
    public final int getItemCount() {
        // Example: with 2 events there are 9 rows: 0 heading, 1 day selector, 2 graph, 3 and 4 the
        // events, 5 the add row, 6 delete-day, 7 copy and 8 update. The day is read on each call,
        // so changing selectedDay or a day's events changes the count.
        return 7 + program.days.get(selectedDay).events.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The checks run from the top, so for an empty day (7 rows) positions 0 to 2 still match
        // first and position 3 becomes the add row. The last three positions map to types 5, 4 and
        // 6 in that order, so the delete-day button (5) sits above the copy button (4).
        if (position == 0) return 0;
        else if (position == 1) return 1;
        else if (position == 2) return 2;
        else if (position == getItemCount() - 1) return 6;
        else if (position == getItemCount() - 2) return 4;
        else if (position == getItemCount() - 3) return 5;
        // Covers every position between the graph and the three buttons: each event row and the
        // add row after them.
        return 3;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These type numbers must match getItemViewType and the holder casts in onBindViewHolder.
        // An unknown type falls through to the null return.
        switch (viewType) {
            case 0: {
                LinearLayout rootLayout = new LinearLayout(context);
                // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values.
                rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                TextView title = new TextView(context);
                title.setText(context.getString(R.string.activity));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are 15dp at the sides and 40dp at the top, converted to pixels for
                // the current screen.
                params.setMargins((int) AppUtils.dpToPx(context, 15.0F), (int) AppUtils.dpToPx(context, 40.0F), (int) AppUtils.dpToPx(context, 15.0F), 0);
                title.setLayoutParams(params);
                rootLayout.addView(title);
                // HeaderViewHolder reads its title as child 0, so the TextView must stay the first
                // child added.
                return new HeaderViewHolder(rootLayout);
            }
            case 1: {
                LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.thermostat_program_days_row, parent, false);
                final View.OnClickListener onDayClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each panel's tag must be a numeric string holding the day index, or the
                        // parse throws. The rebind then redraws the highlight, the graph and the
                        // blocks for that day.
                        int day = Integer.valueOf((String) view.getTag());
                        selectedDay = day;
                        notifyDataSetChanged();
                    }
                };
                // The first child of the inflated row must be the container of the day panels.
                // Every direct child of that container gets the same listener.
                LinearLayout daysLayout = (LinearLayout) rootLayout.getChildAt(0);
                for (int i = 0; i < daysLayout.getChildCount(); i++) {
                    View dayPanel = daysLayout.getChildAt(i);
                    dayPanel.setOnClickListener(onDayClickListener);
                }
                return new DayViewHolder(rootLayout);
            }
            case 2:
                View statisticLayout;
                // Ordinals 24 and 37 use a separate graph layout. Both layouts are read through
                // StatisticViewHolder, which accepts missing temperature labels.
                int ordinal = programType.ordinal();
                if (ordinal == 24 || ordinal == 37) {
                    statisticLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.thermo_program_graphic, parent, false);
                    return new StatisticViewHolder(statisticLayout);
                } else {
                    statisticLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.thermostat_program_graphic, parent, false);
                    return new StatisticViewHolder(statisticLayout);
                }
            case 3: {
                View blockLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.thermostat_program_block, parent, false);
                return new BlockViewHolder(blockLayout);
            }
            case 4:
            case 5:
            case 6: {
                LinearLayout rootLayout = new LinearLayout(context);
                // The outer view is the list item root, so it takes RecyclerView.LayoutParams. The
                // button inside takes the LinearLayout params of its parent.
                rootLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                Button button = new Button(context);
                // All three bottom rows start from the same background resource. Each bind then
                // tints it on a mutated copy.
                button.setBackground(context.getResources().getDrawable(R.drawable.button_custom));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.setMargins((int)AppUtils.dpToPx(context, 15.0F), (int)AppUtils.dpToPx(context, 15.0F), (int)AppUtils.dpToPx(context, 15.0F), (int)AppUtils.dpToPx(context, 15.0F));
                button.setLayoutParams(params);
                rootLayout.addView(button);
                // ButtonViewHolder takes child 0 as the button. The three bottom rows share this
                // holder and differ only in what the bind sets.
                return new ButtonViewHolder(rootLayout);
            }
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                switch (position) {
                    case 0:
                        headerViewHolder.title.setText(context.getResources().getString(R.string.day_of_the_week));
                        break;
                    case 2:
                        headerViewHolder.title.setText("");
                        break;
                    case 4:
                        headerViewHolder.title.setText("");
                        break;
                }
                break;
            }
            case 1: {
                DayViewHolder dayViewHolder = (DayViewHolder) holder;
                // Every day is reset to the ring icon and blue label first, because a recycled
                // holder keeps the previous highlight. Then only selectedDay gets the filled
                // circle and white label. A selectedDay outside 0 to 6 leaves all seven days
                // unhighlighted.
                dayViewHolder.mondayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.mondayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.tuesdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.tuesdayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.wednesdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.wednesdayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.thursdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.thursdayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.fridayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.fridayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.saturdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.saturdayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                dayViewHolder.sundayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_ring));
                dayViewHolder.sundayLabel.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                switch (selectedDay) {
                    case 0:
                        dayViewHolder.mondayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.mondayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 1:
                        dayViewHolder.tuesdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.tuesdayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 2:
                        dayViewHolder.wednesdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.wednesdayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        dayViewHolder.thursdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.thursdayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 4:
                        dayViewHolder.fridayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.fridayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 5:
                        dayViewHolder.saturdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.saturdayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 6:
                        dayViewHolder.sundayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_circle));
                        dayViewHolder.sundayLabel.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                }
                break;
            }
            case 2: {
                StatisticViewHolder statisticViewHolder = (StatisticViewHolder) holder;
                switch (selectedDay) {
                    case 0:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.monday));
                        break;
                    case 1:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.tuesday));
                        break;
                    case 2:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.wednesday));
                        break;
                    case 3:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.thursday));
                        break;
                    case 4:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.friday));
                        break;
                    case 5:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.saturday));
                        break;
                    case 6:
                        statisticViewHolder.title.setText(context.getResources().getString(R.string.sunday));
                        break;
                }

                // The holder may be reused, so the old columns are removed before one column per
                // event is added again on each bind.
                statisticViewHolder.graphContainer.removeAllViews();

                try {
                    Schedule.Day day = program.days.get(selectedDay);

                    ArrayList<JSONObject> data = new ArrayList<>();
                    // This pattern is used only to parse the end-of-day time for the last block.
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

                    for (int i = 0; i < day.events.size(); ) {
                        Schedule.Event firstEvent = day.events.get(i);
                        // Event times become whole minutes: milliseconds divided by 1000 and then
                        // by 60, truncating. Seconds therefore never change a weight.
                        long firstTimestamp = firstEvent.time.getTime() / 1000 / 60;
                        i++;
                        // weight is the block's share of the day in percent
                        if (i < day.events.size()) {
                            Schedule.Event secondEvent = day.events.get(i);
                            long secondTimestamp = secondEvent.time.getTime() / 1000 / 60;
                            // The cast applies to the minute difference before the multiply.
                            // Example: blocks starting at 06:00 and 22:00 are 960 minutes apart,
                            // and 960 * 100 / 1440 gives 66 after integer division.
                            int weight = (int) (secondTimestamp - firstTimestamp) * 100 / (24 * 60);
                            JSONObject element = new JSONObject();
                            element.put("type", firstEvent.type);
                            element.put("weight", weight);
                            data.add(element);
                        } else {
                            // The last block ends at the parsed 23:59:59, also taken in whole
                            // minutes. Example: if that end is 119 minutes after the block's
                            // start, the weight is 119 * 100 / 1440 = 8.
                            long endDayTimestamp = dateFormat.parse("23:59:59").getTime() / 1000 / 60;
                            int weight = (int) (endDayTimestamp - firstTimestamp) * 100 / (24 * 60);
                            JSONObject element = new JSONObject();
                            element.put("type", firstEvent.type);
                            element.put("weight", weight);
                            data.add(element);
                        }
                    }

                    for (JSONObject obj : data) {
                        LinearLayout eventLayout = new LinearLayout(context);
                        eventLayout.setOrientation(LinearLayout.VERTICAL);
                        // Zero width plus a weight makes the columns share the container width in
                        // proportion to their weights.
                        eventLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, obj.getInt("weight")));

                        // One params object is shared by both spacers. Each spacer has weight 1,
                        // the same as the column, so the column fills one equal slot of the
                        // vertical stack.
                        LinearLayout.LayoutParams emptySpaceParams = new LinearLayout.LayoutParams(-1, 0, 1);
                        Space topEmptySpace = new Space(context);
                        topEmptySpace.setLayoutParams(emptySpaceParams);
                        Space bottomEmptySpace = new Space(context);
                        bottomEmptySpace.setLayoutParams(emptySpaceParams);

                        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(-1, 0, 1);
                        ImageView column = new ImageView(context);
                        column.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.statistic_column));
                        column.setPadding(0, (int) AppUtils.dpToPx(context, 5.0F), 0, (int) AppUtils.dpToPx(context, 5.0F));
                        column.setLayoutParams(columnParams);

                        int eventType = obj.getInt("type");
                        // The slot order sets the column's height band. Types 0 and 4 put it in
                        // the top slot, 1 and 3 in the bottom slot, and 2 in the middle. For
                        // ordinals 11 and 41 the stack always has three slots, so columns fall in
                        // the top, middle or bottom third. For other ordinals the extra spacer is
                        // left out, so types 0, 1, 3 and 4 fill the top or bottom half. Any other
                        // type value adds a layout with no children, which leaves a gap of its
                        // weight.
                        switch (eventType) {
                            case 0:
                            case 4:
                                // mutate gives this column its own drawable state, so the color
                                // filter does not spread to other drawables loaded from the same
                                // resource.
                                column.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                eventLayout.addView(column);
                                eventLayout.addView(topEmptySpace);
                                if (programType.ordinal() == 11 || programType.ordinal() == 41) {
                                    eventLayout.addView(bottomEmptySpace);
                                }
                                break;
                            case 1:
                            case 3:
                                column.getDrawable().mutate().setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                eventLayout.addView(topEmptySpace);
                                if (programType.ordinal() == 11 || programType.ordinal() == 41) {
                                    eventLayout.addView(bottomEmptySpace);
                                }
                                eventLayout.addView(column);
                                break;
                            case 2:
                                column.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
                                eventLayout.addView(topEmptySpace);
                                eventLayout.addView(column);
                                eventLayout.addView(bottomEmptySpace);
                                break;
                        }
                        statisticViewHolder.graphContainer.addView(eventLayout);
                    }

                    // only device types with home/away modes show temperatures
                    int ordinal = programType.ordinal();
                    if (ordinal == 11 || ordinal == 41) {
                        if (temperatureHome != Double.NEGATIVE_INFINITY) {
                            // Rounded to one decimal, then passed through formatDouble into the
                            // temperature_value string.
                            double temp = AppUtils.roundToDecimals(temperatureHome, 1);
                            statisticViewHolder.homeTemperatureLabel.setText(context.getString(R.string.temperature_value, AppUtils.formatDouble(temp)));
                        }
                        if (temperatureAway != Double.NEGATIVE_INFINITY) {
                            double temp = AppUtils.roundToDecimals(temperatureAway, 1);
                            statisticViewHolder.awayTemperatureLabel.setText(context.getString(R.string.temperature_value, AppUtils.formatDouble(temp)));
                        }
                        if (temperatureSleep != Double.NEGATIVE_INFINITY) {
                            double temp = AppUtils.roundToDecimals(temperatureSleep, 1);
                            statisticViewHolder.sleepTemperatureLabel.setText(context.getString(R.string.temperature_value, AppUtils.formatDouble(temp)));
                        }
                    }
                } catch (JSONException e) {
                    // A failed JSON put or time parse stops the graph build part way, and the
                    // columns added so far stay. The exception is only printed.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                BlockViewHolder blockViewHolder = (BlockViewHolder) holder;
                // Blocks start at position 3, so blockIndex 0 is the first event, and blockIndex
                // equal to the event count is the add row.
                final int blockIndex = position - 3;
                final Schedule.Day day = program.days.get(selectedDay);
                if (blockIndex < day.events.size()) {
                    Schedule.Event event = day.events.get(blockIndex);
                    // Types 0 and 1 depend on the device ordinal: 11 and 41 show home and away,
                    // while 24 and 37 show on and off. For other ordinals these cases set nothing.
                    // Types 2, 3 and 4 are labelled the same for every device.
                    switch (event.type) {
                        case 0:
                            switch (programType.ordinal()) {
                                case 11:
                                case 41:

                                    blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_room_enter));
                                    blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                    blockViewHolder.modeName.setText(context.getResources().getString(R.string.home));
                                    break;

                                case 24:
                                case 37:

                                    blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_standby));
                                    blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                    blockViewHolder.modeName.setText(context.getResources().getString(R.string.on));
                                    break;
                            }
                            break;
                        case 1:
                            switch (programType.ordinal()) {
                                case 11:
                                case 41:

                                    blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_room_exit));
                                    blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                    blockViewHolder.modeName.setText(context.getResources().getString(R.string.away));
                                    break;

                                case 24:
                                case 37:

                                    blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_standby_off));
                                    blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                    blockViewHolder.modeName.setText(context.getResources().getString(R.string.off));
                                    break;
                            }
                            break;
                        case 2:
                            blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_sleep));
                            blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
                            blockViewHolder.modeName.setText(context.getResources().getString(R.string.sleeping));
                            break;
                        case 3:

                            blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_standby_off));
                            blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                            blockViewHolder.modeName.setText(context.getResources().getString(R.string.off));
                            break;
                        case 4:

                            blockViewHolder.modeIcon.setImageDrawable(DeviceIcons.Loader.load(context, R.drawable.icon_standby));
                            blockViewHolder.modeIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            blockViewHolder.modeName.setText(context.getResources().getString(R.string.on));
                            break;
                    }
                    // A block ends where the next event starts, and the last block ends at 23:59.
                    // The formatted time is cut to its first five characters, so a time formatted
                    // as 06:30:00 shows as 06:30.
                    if (blockIndex + 1 < day.events.size()) {
                        Schedule.Event nextEvent = day.events.get(blockIndex + 1);
                        String eventFrom = event.formatTime().substring(0, 5);
                        String eventTo = nextEvent.formatTime().substring(0, 5);
                        blockViewHolder.modeTime.setText(eventFrom + " - " + eventTo);
                    } else {
                        String eventFrom = event.formatTime().substring(0, 5);
                        blockViewHolder.modeTime.setText(eventFrom + " - 23:59");
                    }
                    // This has to be made visible again because the add row hides it, and holders
                    // are recycled between the two kinds of row.
                    blockViewHolder.modeTime.setVisibility(View.VISIBLE);

                    // The block editor receives the whole schedule as JSON, the block index under
                    // update, the day under current and the device type. Request code 700
                    // identifies this editor's result in the activity.
                    View.OnClickListener onItemClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent blockConfig = new Intent(context, ZalnovelThermostatBlockConfigActivity.class);
                            blockConfig.putExtra("schedule", program.toJson().toString());
                            blockConfig.putExtra("update", blockIndex);
                            blockConfig.putExtra("current", selectedDay);
                            blockConfig.putExtra("type", programType);
                            ((ZalnovelThermostatProgramActivity) context).startActivityForResult(blockConfig, 700);
                        }
                    };
                    blockViewHolder.root.setOnClickListener(onItemClickListener);
                    // Only the last block of a day can be deleted, and only when it is not the
                    // first, so a day always keeps its first event. With 3 events only blockIndex
                    // 2 shows the button; with 1 event none does.
                    if ((blockIndex == (day.events.size() - 1)) && (blockIndex != 0)) {
                        blockViewHolder.deleteButton.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                        blockViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ZalnovelThermostatProgramActivity) context).scheduleEdited = true;
                                // The day index comes from the Day captured when this row was
                                // bound, through its own day field. The handler removes that day's
                                // last event after marking the schedule edited, then rebinds.
                                int index = day.day;
                                program.days.get(index).events.remove(program.days.get(index).events.size() - 1);
                                notifyDataSetChanged();
                            }
                        });
                        blockViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        blockViewHolder.deleteButton.setVisibility(View.GONE);
                    }
                } else {
                    // The add row reuses the block layout. Delete and time are hidden, and a click
                    // opens the same editor without an update index.
                    blockViewHolder.deleteButton.setVisibility(View.GONE);
                    Drawable addIcon = DeviceIcons.Loader.load(context, R.drawable.icon_add_circle);
                    blockViewHolder.modeIcon.setImageDrawable(addIcon);
                    blockViewHolder.modeName.setText(context.getResources().getString(R.string.add_block));
                    blockViewHolder.modeTime.setVisibility(View.GONE);
                    View.OnClickListener onItemClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent blockConfig = new Intent(context, ZalnovelThermostatBlockConfigActivity.class);
                            blockConfig.putExtra("schedule", program.toJson().toString());
                            blockConfig.putExtra("type", programType);
                            blockConfig.putExtra("current", selectedDay);
                            ((ZalnovelThermostatProgramActivity) context).startActivityForResult(blockConfig, 700);
                        }
                    };
                    blockViewHolder.root.setOnClickListener(onItemClickListener);
                }
                break;
            }
            case 4: {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.button.setText(context.getString(R.string.copy_to_another_days));
                buttonViewHolder.button.setTextColor(context.getResources().getColor(R.color.blue_actionbar));
                // mutate keeps this white tint from recoloring the other buttons' backgrounds,
                // which come from the same resource.
                buttonViewHolder.button.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                buttonViewHolder.button.setOnClickListener(new DaysPickerClickListener(this));
                break;
            }
            case 5: {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.button.setText(context.getString(R.string.delete_day_schedule));
                buttonViewHolder.button.setTextColor(context.getResources().getColor(R.color.red));
                buttonViewHolder.button.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ZalnovelThermostatProgramActivity) context).scheduleEdited = true;
                        // Resetting replaces the Day object with a fresh one holding a single
                        // event at midnight, so the day becomes one block running to 23:59.
                        // Ordinals 24 and 37 get type 1, shown as off. Other devices get type 0,
                        // shown as home for ordinals 11 and 41.
                        int week_day = selectedDay;
                        int ordinal = program.deviceType.ordinal();
                        if (ordinal == 24 || ordinal == 37) {
                            program.days.set(week_day, program.new Day(week_day));
                            program.days.get(week_day).events.add(program.new Event(1, "00:00:00"));
                        } else {
                            program.days.set(week_day, program.new Day(week_day));
                            program.days.get(week_day).events.add(program.new Event(0, "00:00:00"));
                        }
                        notifyDataSetChanged();
                    }
                });
                break;
            }
            case 6: {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.button.setText(context.getString(R.string.update_schedule));
                buttonViewHolder.button.setTextColor(context.getResources().getColor(R.color.white));
                buttonViewHolder.button.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                // Saving is left to the activity, which receives this same schedule object with
                // all edits made so far.
                buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ZalnovelThermostatProgramActivity) context).saveSchedule(program);
                    }
                });
                break;
            }
        }
    }

    /**
     * Holds the icon and label of each weekday panel, looked up by id in the inflated days row.
     * The bind resets all of them and then highlights one.
     */
    public final class DayViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mondayIcon;
        public final ImageView tuesdayIcon;
        public final ImageView wednesdayIcon;
        public final ImageView thursdayIcon;
        public final ImageView fridayIcon;
        public final ImageView saturdayIcon;
        public final ImageView sundayIcon;

        public final TextView mondayLabel;
        public final TextView tuesdayLabel;
        public final TextView wednesdayLabel;
        public final TextView thursdayLabel;
        public final TextView fridayLabel;
        public final TextView saturdayLabel;
        public final TextView sundayLabel;

        public DayViewHolder(@NonNull View day) {
            super(day);
            mondayIcon =  day.findViewById(R.id.ivMonday);
            tuesdayIcon =  day.findViewById(R.id.ivTuesday);
            wednesdayIcon =  day.findViewById(R.id.ivWednesday);
            thursdayIcon =  day.findViewById(R.id.ivThursday);
            fridayIcon =  day.findViewById(R.id.ivFriday);
            saturdayIcon =  day.findViewById(R.id.ivSaturday);
            sundayIcon =  day.findViewById(R.id.ivSunday);

            mondayLabel =  day.findViewById(R.id.tvMonday);
            tuesdayLabel =  day.findViewById(R.id.tvTuesday);
            wednesdayLabel =  day.findViewById(R.id.tvWednesday);
            thursdayLabel =  day.findViewById(R.id.tvThursday);
            fridayLabel =  day.findViewById(R.id.tvFriday);
            saturdayLabel =  day.findViewById(R.id.tvSaturday);
            sundayLabel =  day.findViewById(R.id.tvSunday);
        }
    }

    /**
     * root is kept so that the whole row takes the click. deleteButton is an ImageView whose
     * drawable is tinted on bind.
     */
    public final class BlockViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView modeIcon;
        public final TextView modeName;
        public final TextView modeTime;
        public final ImageView deleteButton;

        public BlockViewHolder(@NonNull View root) {
            super(root);
            this.root = root;
            modeIcon = root.findViewById(R.id.ivIconMode);
            modeName = root.findViewById(R.id.tvMode);
            modeTime = root.findViewById(R.id.tvModeTime);
            deleteButton = root.findViewById(R.id.btnDeleteBlock);
        }
    }

    public final class StatisticViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final LinearLayout graphContainer;
        public final TextView homeTemperatureLabel;
        public final TextView sleepTemperatureLabel;
        public final TextView awayTemperatureLabel;

        public StatisticViewHolder(@NonNull View statisticLayout) {
            super(statisticLayout);
            title = statisticLayout.findViewById(R.id.tvStatisticTitle);
            graphContainer = statisticLayout.findViewById(R.id.layoutGraphic);
            TextView temperatureHome, temperatureSleep, temperatureAway;
            // findViewById returns null when an id is missing from the inflated layout, so these
            // labels may be null. The catch also sets all three to null if any lookup throws. The
            // bind writes them only for ordinals 11 and 41.
            try {
                temperatureHome = statisticLayout.findViewById(R.id.tvTemperatureHome);
                temperatureSleep = statisticLayout.findViewById(R.id.tvTemperatureSleep);
                temperatureAway = statisticLayout.findViewById(R.id.tvTemperatureAway);
            } catch (Exception e) {
                temperatureHome = null;
                temperatureSleep = null;
                temperatureAway = null;
            }
            homeTemperatureLabel = temperatureHome;
            sleepTemperatureLabel = temperatureSleep;
            awayTemperatureLabel = temperatureAway;
        }
    }

    public final class ButtonViewHolder extends RecyclerView.ViewHolder {
        public final Button button;

        /**
         * The root must hold the button as its first child, as onCreateViewHolder builds it.
         */
        public ButtonViewHolder(@NonNull LinearLayout root) {
            super(root);
            button = (Button) root.getChildAt(0);
        }
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        /**
         * The root must hold the title TextView as its first child.
         */
        public HeaderViewHolder(@NonNull LinearLayout root) {
            super(root);
            title = (TextView) root.getChildAt(0);
        }
    }

    /**
     * Opens a multi-choice dialog of weekdays; OK copies the current day's events onto every
     * checked day. The checked indices are kept in one list shared by the choice listener and the
     * confirm listener. That list is created on each click, so every dialog starts empty.
     */
    public final class DaysPickerClickListener implements View.OnClickListener {
        private final ProgramAdapter adapter;

        public DaysPickerClickListener(ProgramAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {

            // The choice order must match the day indices used elsewhere, 0 for Monday through 6
            // for Sunday, because dialog positions are stored directly as day indices.
            final CharSequence[] choices = {adapter.context.getResources().getString(R.string.monday),
                    adapter.context.getResources().getString(R.string.tuesday),
                    adapter.context.getResources().getString(R.string.wednesday),
                    adapter.context.getResources().getString(R.string.thursday),
                    adapter.context.getResources().getString(R.string.friday),
                    adapter.context.getResources().getString(R.string.saturday),
                    adapter.context.getResources().getString(R.string.sunday)};

            final ArrayList<Integer> selectedDays = new ArrayList<>();

            // Passing null as the checked array starts every day unchecked.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.select_days))
                    .setMultiChoiceItems(choices, null, new DayChoiceListener(selectedDays))
                    .setPositiveButton("OK", new CopyDaysConfirmListener(this, selectedDays))
                    .setNegativeButton("Cancel", new DismissClickListener())
                    .create()
                    .show();

        }

        public final class DayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
            private final ArrayList<Integer> selectedDays;

            public DayChoiceListener(ArrayList<Integer> selectedDays) {
                this.selectedDays = selectedDays;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                // A position is added on check and removed on uncheck. Integer.valueOf makes
                // remove delete that value rather than the element at that index. Example: with
                // [1, 4], unchecking 1 leaves [4], whereas remove(1) by index would have dropped
                // the 4.
                if (isChecked) {
                    selectedDays.add(position);
                } else if (selectedDays.contains(position)) {
                    selectedDays.remove(Integer.valueOf(position));
                }
            }
        }

        public final class CopyDaysConfirmListener implements DialogInterface.OnClickListener {
            private final DaysPickerClickListener picker;
            private final ArrayList<Integer> selectedDays;

            public CopyDaysConfirmListener(DaysPickerClickListener picker, ArrayList<Integer> selectedDays) {
                this.picker = picker;
                this.selectedDays = selectedDays;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each checked day gets a new list holding the same Event objects as the current
                // day. The lists are separate, but the event objects are shared between the days.
                // Checking the current day copies its list onto itself. An empty selection changes
                // no day but still marks the schedule edited.
                for (int selectedDay : selectedDays) {
                    picker.adapter.program.days.get(selectedDay).events = new ArrayList<Schedule.Event>(picker.adapter.program.days.get(picker.adapter.selectedDay).events);
                }
                ((ZalnovelThermostatProgramActivity) context).scheduleEdited = true;
                picker.adapter.notifyDataSetChanged();
            }
        }

        /**
         * Cancel only closes the dialog, so nothing in the selected list is applied.
         */
        public final class DismissClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
    }
}
