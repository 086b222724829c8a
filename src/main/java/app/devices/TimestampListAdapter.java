/*
 * Shows a list of timestamp strings in a ListView, one plain TextView per row. Each row is
 * compared with the entry after it. If both parse and this row is later by at least
 * MAX_DIFF_BETWEEN_TASK_RUNS_SECONDS, the row is painted red; otherwise it is black. A gap
 * therefore shows only when the list runs from newest to oldest.
 */
package app.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.ZalnovelAdditionalMobileConfigurationCheck;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.utilities.AppUtils;

public final class TimestampListAdapter extends BaseAdapter {

    public final List<String> items;
    public final Context context;

    public TimestampListAdapter(ActivityView activity, ArrayList items) {
        this.items = items;
        this.context = (Context) activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        int padding;
        // Rows are built in code, not inflated. The 10 dp padding is set only when a new view is
        // made, because recycled views keep it.
        if (v == null) {
            TextView textView = new TextView(context);
            v = textView;
            padding = (int) AppUtils.dpToPx(context, 10.0f);
            textView.setPadding(padding, padding, padding, padding);
        }
        String item = (String) getItem(i);
        ((TextView) v).setText(item);
        // The last row has no successor, so it is always black.
        if (i + 1 < getCount()) {
            String nextItem = (String) getItem(i + 1);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(sdf.parse(item));

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(sdf.parse(nextItem));
                // Example: 12:00:00 above 11:40:00 gives 1200 s, which turns the row red if it
                // reaches the limit.
                long diffInSeconds = (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
                if (diffInSeconds >= ZalnovelAdditionalMobileConfigurationCheck.MAX_DIFF_BETWEEN_TASK_RUNS_SECONDS) {
                    ((TextView) v).setTextColor(context.getColor(R.color.red));
                    return v;
                }
            } catch (ParseException e) {
                // An entry that fails to parse skips the check, and the row falls through to
                // black.
                e.printStackTrace();
            }
        }
        ((TextView) v).setTextColor(context.getColor(R.color.black));
        return v;
    }
}
