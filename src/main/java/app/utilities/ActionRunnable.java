/*
 * Holds a context and an integer selector so the work can be posted as a Runnable; running it
 * either shows a short toast or passes the context to the large widget provider.
 */
package app.utilities;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;

/**
 * Runs a toast or a widget action on the given context, chosen by type.
 */
public final class ActionRunnable implements Runnable {
    public final int type;
    public final Context context;

    public ActionRunnable(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public void run() {
        // Only type 0 shows the out-of-schedule toast; every other value, negative ones included,
        // goes to the widget provider call.
        switch (type) {
            case 0:
                Toast.makeText(context, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
                return;
            default:
                DeviceWidgetLargeProvider.showLockAlreadyClosedToast(context);
        }
    }
}
