/*
 * Builds a merged list of geofence rows for a ListView from two sources: stored Location records
 * and the GeofenceRecord entries passed in. The constructor keys every entry by id in a HashMap,
 * so each id appears once. A location supplies the name and whether the device is inside it, and a
 * passed geofence marks the entry enabled. getView renders one entry per row with its name, id and
 * both flags, and wires two buttons to ClickHandler2 and DeviceClickListener for that entry.
 */
package app.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.extra.GeofenceListActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import geofencing.GeofenceRecord;
import app.callbacks.ClickHandler2;
import app.callbacks.DeviceClickListener;

public final class GeofenceListAdapter extends BaseAdapter {

    public static final class GeofenceItem {
        public String geofenceId;
        public String geofenceName;
        public boolean inside;
        public boolean enabled;
    }

    /**
     * Raw list of GeofenceItem filled once in the constructor. Its order follows HashMap
     * iteration, so it is not sorted by name or id.
     */
    public final ArrayList items;

    public final GeofenceListActivity context;
    public final GeofenceListActivity activity;

    public GeofenceListAdapter(final GeofenceListActivity activity, final LinkedList geofences) {
        this.activity = activity;
        this.context = activity;
        final ArrayList geofenceIds = new ArrayList();
        final HashMap map = new HashMap();
        final Iterator locationIterator = Location.getLocations(activity).iterator();
        while (locationIterator.hasNext()) {
            final Location next = (Location) locationIterator.next();
            // A later location whose id is already in the map is skipped, so the first location
            // for an id wins.
            if (!map.containsKey(next.uid)) {
                final GeofenceItem item = new GeofenceItem();
                item.geofenceId = next.uid;
                item.geofenceName = next.name;
                item.inside = next.isInCurrentLocation(activity);
                item.enabled = false;
                map.put(item.geofenceId, item);
            }
        }
        final Iterator geofenceIterator = geofences.iterator();
        while (geofenceIterator.hasNext()) {
            final GeofenceRecord geofence = (GeofenceRecord) geofenceIterator.next();
            // Example: a location A plus a geofence A give one item with A's name and enabled
            // true. A geofence B with no location gives a nameless item that is outside and
            // enabled.
            if (!map.containsKey(geofence.getRequestId())) {
                final GeofenceItem item = new GeofenceItem();
                item.geofenceId = geofence.getRequestId();
                item.geofenceName = null;
                item.inside = false;
                item.enabled = true;
                map.put(item.geofenceId, item);
            } else {
                ((GeofenceItem) map.get(geofence.getRequestId())).enabled = true;
            }
        }
        final Iterator entryIterator = map.entrySet().iterator();
        while (entryIterator.hasNext()) {
            geofenceIds.add(((Map.Entry) entryIterator.next()).getValue());
        }
        this.items = geofenceIds;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // Every row reports id 0, so row ids can't tell items apart.
        return 0L;
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {
        View rowView = view;
        if (view == null) {
            // Inflates only when there is no recycled row to reuse.
            rowView = LayoutInflater.from(this.context).inflate(R.layout.list_item_geofence, null, true);
        }
        final GeofenceItem geofenceItem = (GeofenceItem) this.getItem(i);
        final TextView topLeftText = rowView.findViewById(R.id.tvTopLeft);
        final TextView topRightText = rowView.findViewById(R.id.tvTopRight);
        final TextView bottomLeftText = rowView.findViewById(R.id.tvBottomLeft);
        final TextView bottomRightText = rowView.findViewById(R.id.tvBottomRight);
        final Button forceEnterButton = rowView.findViewById(R.id.btnForceEnter);
        final Button forceExitButton = rowView.findViewById(R.id.btnForceExit);
        final String geofenceName = geofenceItem.geofenceName;
        // A null name, which every geofence without a matching location has, shows the unknown
        // string.
        if (geofenceName != null) {
            topLeftText.setText(geofenceName);
        } else {
            topLeftText.setText(R.string.unknown);
        }
        if (geofenceItem.geofenceId != null) {
            bottomLeftText.setText(geofenceItem.geofenceId);
        } else {
            topLeftText.setText(R.string.unknown);
        }
        topRightText.setText("Inside: " + geofenceItem.inside);
        bottomRightText.setText("Geofence: " + geofenceItem.enabled);
        // Both listeners get the adapter and this row's item, so a click acts on the entry shown.
        forceEnterButton.setOnClickListener(new ClickHandler2(1, this, geofenceItem));
        forceExitButton.setOnClickListener(new DeviceClickListener(3, this, geofenceItem));
        return rowView;
    }
}
