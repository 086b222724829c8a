/*
 * Copies each location's name and uid into a LocationItem at construction, so the adapter keeps no
 * Location objects and later edits to the list do not show. getView reuses convertView when it is
 * a TextView. It then sets padding, text and click listener again on every bind, so a recycled row
 * never keeps another location's text or listener.
 */
package subscriptions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ActivityClickListener;

/** The locations a subscription can be applied to; picking one returns its name and uid. */
public final class SubscriptionLocationAdapter extends BaseAdapter {
    /** One row: the location's name and uid. */
    public static final class LocationItem {
        public final String name;
        public final String uid;

        public LocationItem(String name, String uid) {
            this.name = name;
            this.uid = uid;
        }
    }

    public final Activity activity;
    public final List<LocationItem> items = new ArrayList<>();

    public SubscriptionLocationAdapter(Activity activity, ArrayList<Location> locations) {
        this.activity = activity;
        // A null list leaves items empty, so getCount is 0 and no rows are drawn.
        if (locations != null) {
            for (Location location : locations) {
                items.add(new LocationItem(location.name, location.uid));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0 to getCount() - 1 throws, as List.get does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any other kind of recycled view is dropped and a new TextView is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        LocationItem item = items.get(position);
        row.setText(item.name);
        // A new listener is built on each bind and given the item itself, so the pick carries both
        // name and uid.
        row.setOnClickListener(new ActivityClickListener(7, this, item));
        return row;
    }
}
