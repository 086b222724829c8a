/*
 * Runnable that points the activity's list view at the activity's tests list. It reuses the
 * existing BluetoothTestAdapter, or creates and sets a new one when there is none. Swapping the
 * items happens while holding the adapter's lock. notifyDataSetChanged is called only when the
 * adapter already had a non-null list, so the first fill does not call it.
 */
package app.devices;

import com.sylemex.zalnovel.extra.BluetoothTestAdapter;
import com.sylemex.zalnovel.extra.ZalnovelBluetoothTestActivity;

import java.util.ArrayList;

public final class UpdateDeviceListTask implements Runnable {
    public final ZalnovelBluetoothTestActivity activity;

    public UpdateDeviceListTask(ZalnovelBluetoothTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BluetoothTestAdapter adapter;
        if (activity.listView.getAdapter() != null) {
            adapter = (BluetoothTestAdapter) activity.listView.getAdapter();
        } else {
            adapter = new BluetoothTestAdapter(activity);
            activity.listView.setAdapter(adapter);
        }
        // The adapter receives the activity's own tests list, so later changes to that list reach
        // the adapter without another swap.
        ArrayList itemList = activity.tests;
        synchronized (adapter) {
            boolean hasItems = (adapter.items != null);
            adapter.items = itemList;
            if (hasItems) {
                adapter.notifyDataSetChanged();
            }
            final BluetoothTestAdapter adapterRef = adapter;
        }
    }
}
