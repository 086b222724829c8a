package app.clockin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.DayTimesheet;

/**
 * Rows of the clock-in list: one per day of the shown week, with the day and its work and break
 * time in the same "2h 15m" form as the week totals.
 */
public final class ClockinAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Each element must be a DayTimesheet; getView casts it.
     */
    public ArrayList items;

    public ClockinAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the platform two-line layout, so only a missing one is
        // inflated and text1 and text2 always exist.
        View row = convertView != null ? convertView
                : LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Minutes are split with integer division: 135 work and 20 break minutes show as "2h 15m /
        // 0h 20m".
        DayTimesheet day = (DayTimesheet) this.items.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(day.day);
        ((TextView) row.findViewById(android.R.id.text2)).setText((day.workMinutes / 60) + "h " + (day.workMinutes % 60) + "m / "
                + (day.breakMinutes / 60) + "h " + (day.breakMinutes % 60) + "m");
        return row;
    }
}
