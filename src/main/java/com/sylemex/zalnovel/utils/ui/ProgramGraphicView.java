/*
 * Draws a day as a row of columns, one per time slot, each as wide as its share of the day's 1440
 * minutes. setSlots sorts the given slots and fills every gap between 00:00 and 23:59 with a type
 * 0 slot. It then builds one weighted column per slot: type 1 is drawn in the upper half in blue
 * and type 0 in the lower half in the snack_bar color. setTitle sets the heading text.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import compat.DeviceIcons;
import app.sorting.TimeSlotStartComparator;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class ProgramGraphicView extends LinearLayout {

    public static final int DEFAULT_VALUE = 0;

    public static final class TimeSlot {
        public int type;
        public int weight;
        public String start;
        public String end;

        /**
         * Both times are parsed with the same HH:mm format and turned into minutes, so only their
         * difference matters. Example: 08:00 to 12:00 is 240 minutes, and 240*100/1440 gives 16
         * after integer division; 00:00 to 23:59 gives 99.
         */
        public static TimeSlot create(int type, String start, String end) throws ParseException {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            long seconds = (format.parse(start).getTime() / 1000) / 60;
            long minutes = (format.parse(end).getTime() / 1000) / 60;

            TimeSlot slot = new TimeSlot();
            slot.type = type;
            slot.start = start;
            slot.end = end;
            // Share of the slot in a day of 1440 minutes, in percent
            slot.weight = (int) (minutes - seconds) * 100 / 1440;

            return slot;
        }
    }



    public ProgramGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ui_graph, this);
    }

    public void setSlots(ArrayList<TimeSlot> diffTimeSlots) {
        ArrayList<TimeSlot> slots = new ArrayList<>();
        LinearLayout graphic_column = findViewById(R.id.layoutGraphic);
        graphic_column.removeAllViews();

        // Null or empty input yields one type 0 slot covering the whole day.
        if (diffTimeSlots == null || diffTimeSlots.isEmpty()) {
            try {
                slots.add(TimeSlot.create(0, "00:00", "23:59"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Sorts the caller's list in place, so the caller sees it reordered.
            Collections.sort(diffTimeSlots, new TimeSlotStartComparator(2));
            for (int i = 0; i < diffTimeSlots.size(); i++) {
                try
                {
                    TimeSlot slot = diffTimeSlots.get(i);
                    // Gaps are found by comparing time strings. Example: 08:00-12:00 and
                    // 14:00-18:00 become 00:00-08:00, 08:00-12:00, 12:00-14:00, 14:00-18:00 and
                    // 18:00-23:59, with the added gaps as type 0.
                    if (i == 0 && !slot.start.equals("00:00")) slots.add(TimeSlot.create(0, "00:00", slot.start));
                    if (i >= 1 && !slot.start.equals(diffTimeSlots.get(i - 1).end)) slots.add(TimeSlot.create(0, diffTimeSlots.get(i - 1).end, slot.start));
                    slots.add(slot);
                    if (i == (diffTimeSlots.size() - 1) && !slot.end.equals("23:59")) slots.add(TimeSlot.create(0, slot.end, "23:59"));
                }
                catch (ParseException e) {
                    // A parse failure while building a gap ends that iteration, so the slot itself
                    // is not added either.
                    e.printStackTrace();
                }
            }
        }
        for (TimeSlot slot : slots) {
            // Width is zero plus the weight, so each column's width is proportional to its slot's
            // minutes.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, slot.weight);
            LinearLayout linear = new LinearLayout(getContext());
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setLayoutParams(layoutParams);

            // The spacer and the image each get weight 1, so each takes half the column's height.
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

            View emptyColumn = new Space(getContext());
            emptyColumn.setLayoutParams(columnLayoutParams);

            LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

            ImageView graphImage = new ImageView(getContext());
            graphImage.setImageDrawable(DeviceIcons.IconLoader.load(getContext(), R.drawable.statistic_column));
            graphImage.setPadding(0, (int) AppUtils.dpToPx(getContext(), 5), 0, (int) AppUtils.dpToPx(getContext(), 5));
            graphImage.setLayoutParams(colorLayoutParams);

            // mutate keeps each column's tint separate. A type other than 0 or 1 adds neither
            // view, leaving an empty column that still takes its width.
            if (slot.type == 1) {
                graphImage.getDrawable().mutate().setColorFilter(getContext().getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);

                linear.addView(graphImage);
                linear.addView(emptyColumn);
            } else if (slot.type == 0) {
                graphImage.getDrawable().mutate().setColorFilter(getContext().getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);

                linear.addView(emptyColumn);
                linear.addView(graphImage);
            }

            graphic_column.addView(linear);
        }
    }

    public void setTitle(int id) {
        ((TextView) findViewById(R.id.tvStatisticTitle)).setText(id);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvStatisticTitle)).setText(title);
    }

}
