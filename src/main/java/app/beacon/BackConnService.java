/*
 * Service registered under the back-connection device class. Its constructor initialises the
 * broadcast helper with the given context, and its name is BACK_CONN.
 */
package app.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import broadcast.BroadcastHelper;

import java.util.HashMap;

public final class BackConnService extends Service {

    public BackConnService(Context context) {
        super(context);

        new HashMap<>();

        new Handler(Looper.getMainLooper());
        BroadcastHelper.init(context);
    }

    @Override
    public final String getServiceName() {
        return "BACK_CONN";
    }
}
