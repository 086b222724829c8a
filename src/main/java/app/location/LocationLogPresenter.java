/*
 * Loads the log of the current location in one of two ways, chosen by the type extra of the
 * starting activity's intent (default 0). Type 0 queues a Volley request whose response and error
 * listeners report to a LocationCheckRequester bound to this presenter. Type 1 fetches the entries
 * on a background thread and hands them to the main thread through postList. Any other type loads
 * nothing.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import app.actions.ActionTask;
import app.protect.LocationApi;

public final class LocationLogPresenter implements LocationMainView {
    public final Location location;
    public final LocationLogContext activity;
    public final LocationCheckRequester listener;
    public final int type;

    public LocationLogPresenter(LocationLogContext activity_) {
        activity = activity_;
        listener = new LocationCheckRequester(this);
        location = Location.getCurrentLocation((Context) activity_);
        type = ((ZalnovelActivity) activity_).getIntent().getIntExtra("type", 0);
    }

    public void load() {
        switch (type) {
            case 0 -> {
                Context context = (Context) activity;
                String uid = location.uid;
                LocationCheckRequester requester = listener;
                requester.getClass();
                // Appends the path template to the api_url string resource, then fills loc_uid
                // with the location uid, offset with 0 and group with 1.
                String url = String.format(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                        "/api/1.0/location/log?loc_uid=%1$s&offset=%2$d&group=%3$d"), uid, 0, 1);
                LocationLogRequest request = new LocationLogRequest(url,
                        new LocationLogResponseListener(requester, context, uid),
                        new LocationLogErrorListener(requester, context), context);
                ZalnovelAPP.instance.enqueue(request);
            }
            case 1 -> {
                // The notices are the protect entries of the location log (protect=1).
                new Thread(() -> {
                    ArrayList list = new ArrayList<>();
                    try {
                        list = new LocationApi().fetchLocationLogs((Context) activity, location.uid);
                    } catch (Exception e) {
                        // A failed fetch leaves the list empty, and the empty list is still
                        // posted, so the screen always gets a result.
                        e.printStackTrace();
                    }
                    postList(list);
                }).start();
            }
        }
    }

    public final void postList(ArrayList list) {
        // Posts to the main looper because the list arrives on a worker thread.
        new Handler(Looper.getMainLooper()).post(new ActionTask(17, this, list));
    }
}
