/*
 * Runs one of two jobs, picked by the constructor that built it: kind 1 refreshes a widget for a
 * device and its connection type, and kind 0 records a new connection type for an action button in
 * the device detail list. The two modes share the fields, so context and device hold different
 * types depending on kind, and run casts them back to match.
 */
package app.callbacks;

import android.content.Context;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.zalnovel.widget.WidgetAddedReceiver;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.models.Device;

import java.util.HashMap;

public final class ConnectionTypeUpdater implements Runnable {

    public final int kind;
    public final Object context;
    public final int value;
    public final Object device;


    public ConnectionTypeUpdater(Context context, int connectionType, Device device) {
        this.kind = 1;
        this.context = context;
        this.value = connectionType;
        this.device = device;
    }

    public ConnectionTypeUpdater(ChangeReceiver changeReceiver, DeviceCardView.ActionButtonId actionButtonId, int connectionType) {
        this.kind = 0;
        this.context = changeReceiver;
        this.device = actionButtonId;
        this.value = connectionType;
    }


    @Override
    public void run() {
        int kind = this.kind;

        final int connectionType = this.value;
        final Object device = this.device;
        final Object obj = this.context;

        switch (kind)
        {
            case 0:
            {
                DeviceInfoHost listener = ((ChangeReceiver)obj).owner.host;

                // Only 2 selects API; any other value, such as 0 or 1, selects BLUETOOTH.
                final ActionManager.CONNECTION_TYPE data = connectionType == 2 ? ActionManager.CONNECTION_TYPE.API : ActionManager.CONNECTION_TYPE.BLUETOOTH;

               final DeviceCardView.ActionButtonId description = (DeviceCardView.ActionButtonId) device;

                DeviceDetailAdapter adapter = (DeviceDetailAdapter) ((DeviceInfoActivity) listener).recyclerView.getAdapter();

                // Only buttons already listed in pendingActions are updated; an unknown button is
                // ignored and nothing is redrawn. The redraw covers only the first list item.
                if (adapter != null) {
                    HashMap<DeviceCardView.ActionButtonId, ActionManager.CONNECTION_TYPE> buttonConnections = adapter.pendingActions;
                    if (buttonConnections.containsKey(description)) {
                        buttonConnections.put(description, data);
                        adapter.notifyItemChanged(0);
                    }
                }
                return;
            }

            // Every kind other than 0, which here can only be kind 1, refreshes the widget.
            default:
            {
                WidgetAddedReceiver.refreshWidget((Context) obj, connectionType, (Device) device);

            }
        }
    }
}
