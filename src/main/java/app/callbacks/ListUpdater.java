/*
 * Moves a list of items to the device info screen in two steps. Kind 0 runs off the main thread
 * and reposts a copy of the list with kind 1 to the main looper. There, the copy replaces the
 * items of whichever adapter the recycler view holds, and that adapter is told to redraw.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;

import java.util.ArrayList;
import java.util.List;

public final class ListUpdater implements Runnable {
    public final int kind;
    public final DeviceInfoPresenter owner;
    public final List items;

    public ListUpdater(DeviceInfoPresenter owner, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Off the main thread: the readings are handed to the screen's list on the main
                // looper (the other kind). DeviceActions keeps no reading store to write them to.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new ListUpdater(owner, new ArrayList(items), 1));
                break;
            default:
                DeviceInfoActivity activity = (DeviceInfoActivity) owner.host;
                // The two checks run independently; an adapter of neither type leaves the screen
                // unchanged.
                if (activity.recyclerView.getAdapter() instanceof DeviceRowAdapter) {
                    DeviceRowAdapter rowAdapter = (DeviceRowAdapter) activity.recyclerView.getAdapter();
                    rowAdapter.items = items;
                    rowAdapter.notifyDataSetChanged();
                }
                if (activity.recyclerView.getAdapter() instanceof DeviceListAdapter) {
                    DeviceListAdapter listAdapter = (DeviceListAdapter) activity.recyclerView.getAdapter();
                    listAdapter.items = items;
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
