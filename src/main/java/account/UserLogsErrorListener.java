/*
 * Error side of a user-logs page request. After the base class handles the error, it queues
 * main-thread work that hides the loading indicator.
 */
package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import api.ApiRequest;

public final class UserLogsErrorListener extends ApiRequest {
    public final AddressResolver resolver;
    public final int offset;

    public UserLogsErrorListener(AddressResolver resolver, Context context, int offset) {
        super(context, "USER_LOGS");
        this.resolver = resolver;
        this.offset = offset;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        UserLogsLoader loader = resolver.loader;
        loader.getClass();
        new Handler(Looper.getMainLooper()).post(new LogsRefresher(loader));
        // Only a failed first page (offset 0) posts an empty list with page -1, so the screen
        // still builds its adapter and scroll listener. Later failed pages leave the list as it
        // is.
        if (offset == 0) {
            // Display 0 results even if error
            ArrayList logs = new ArrayList();
            loader = resolver.loader;
            loader.getClass();
            new Handler(Looper.getMainLooper()).post(new UserLogsUpdater(loader, logs, -1));
        }
    }
}
