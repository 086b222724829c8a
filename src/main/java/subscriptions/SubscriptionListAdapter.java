/*
 * Every row is built in code, with no inflated layout; getView ignores convertView and creates new
 * views on each call. When canAdd holds, position 0 is the add row: getItem returns null for it,
 * and getView uses that null to tell the add row from a subscription row. The caller's list is
 * copied into a new ArrayList at construction, so later changes to it show only in a new adapter.
 */
package subscriptions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylemex.zalnovel.R;

import java.util.ArrayList;

import app.callbacks.ActionClickListener4;
import app.callbacks.ClickDispatcher;
import app.data.AccessCode;
import labels.SubscriptionLabels;

/**
 * The subscription list: a first row that adds a subscription by scanning its code, then one row
 * per subscription (code, type, status) that opens it. compact opens rows for update (mode 2),
 * otherwise read-only (mode 3).
 */
public final class SubscriptionListAdapter extends BaseAdapter {
    public final Activity activity;
    public final Activity context;
    public final ArrayList<AccessCode> subscriptions;
    public final boolean compact;
    public final boolean canAdd;

    public SubscriptionListAdapter(Activity activity, ArrayList subscriptions, Object primarySetting, Object secondarySetting) {
        this.activity = activity;
        this.context = activity;
        // A null list gives an empty one, so with canAdd the screen shows only the add row.
        this.subscriptions = subscriptions != null ? new ArrayList<AccessCode>(subscriptions) : new ArrayList<AccessCode>();
        // Only Boolean.TRUE turns compact on; null or a non-Boolean value leaves it off.
        this.compact = Boolean.TRUE.equals(primarySetting);
        // canAdd stays on unless the setting is exactly Boolean.FALSE, so null keeps the add row.
        this.canAdd = !Boolean.FALSE.equals(secondarySetting);
    }

    @Override
    public int getCount() {
        // For example, three subscriptions with canAdd give four rows; without it, three.
        return subscriptions.size() + (canAdd ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // With canAdd, position 0 gives index -1 and so null, and position 2 reads
        // subscriptions.get(1); without canAdd, positions map straight to the list.
        int index = canAdd ? position - 1 : position;
        return index < 0 ? null : subscriptions.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at density 2.0 that is 32 px of padding on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        AccessCode subscription = (AccessCode) getItem(position);
        if (subscription == null) {
            TextView add = new TextView(activity);
            add.setText(R.string.add_subscription);
            row.addView(add);
            row.setOnClickListener(new ClickDispatcher(14, this));
            return row;
        }
        TextView code = new TextView(activity);
        code.setText(subscription.code);
        row.addView(code);
        TextView type = new TextView(activity);
        type.setText(SubscriptionLabels.getTypeLabel(activity, subscription.type));
        row.addView(type);
        TextView status = new TextView(activity);
        status.setText(SubscriptionLabels.getStatusLabel(activity, subscription.status, subscription.end, false));
        row.addView(status);
        // The listener gets the row's own subscription rather than its position, so it acts on
        // that entry directly.
        row.setOnClickListener(new ActionClickListener4(6, this, subscription));
        return row;
    }
}
