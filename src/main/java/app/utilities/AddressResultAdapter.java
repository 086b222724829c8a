/*
 * Feeds a ListView with geocoded address strings, inflating one row layout per item and giving
 * each row an AddressClickListener for its position. When the list is empty it still reports one
 * row, which shows a not-found message and has no click handler.
 */
package app.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.AddressGeocoderActivity;

import java.util.ArrayList;

/**
 * Adapter for the address geocoding result list.
 */
public final class AddressResultAdapter extends BaseAdapter {
    public final ArrayList<String> addresses;
    public final AddressQueryListener activity;

    public AddressResultAdapter(AddressGeocoderActivity activity, ArrayList<String> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // An empty list gives a count of 1, not 0, to make room for the not-found row: 0 addresses
        // give 1 row, 3 give 3.
        return addresses.isEmpty() ? 1 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object or id; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView offers no recycled row.
        if (convertView == null) {
            convertView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address_result, parent, false);
        }

        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        if (addresses.isEmpty()) {
            tvTitle.setText(R.string.error_location_not_found);
            // Clearing matters because a recycled row may still carry the listener of an earlier
            // address.
            convertView.setOnClickListener(null);
        } else {
            tvTitle.setText(addresses.get(position));
            convertView.setOnClickListener(new AddressClickListener(this, position));
        }

        return convertView;
    }
}
