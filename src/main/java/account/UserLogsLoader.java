/*
 * Builds and queues the request for one page of a friend's logs, and posts loaded pages to the
 * screen on the main thread. The loader and its AddressResolver point at each other, and the
 * resolver is passed to the request and to both listeners so they can reach the context and this
 * loader.
 */
package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.data.Friend;
import app.data.User;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;

import java.util.List;

/**
 * Loads the logs of a user page by page
 */
public final class UserLogsLoader {
    public final AddressResolver resolver;
    public final ZalnovelUserLogsActivity activity;
    public Friend friend;


    public UserLogsLoader(ZalnovelUserLogsActivity activity) {
        this.activity = activity;
        this.resolver = new AddressResolver(activity, this);
    }


    /**
     * friend must be set before this is called, because its uid is read to choose the URL.
     */
    public final void loadLogs(int page) {
        AddressResolver addressResolver = this.resolver;
        String url;
        Context context = addressResolver.context;
        // When hasUser matches the friend's uid, no uid is sent. Otherwise it is sent, so uid "u1"
        // with page 2 gives "/api/1.0/user/logs?uid=u1&offset=2".
        if (User.hasUser(context, addressResolver.loader.friend.uid)) {
            url = String.format(context.getResources()
                    .getString(R.string.api_url) + "/api/1.0/user/logs?&offset=%1$d", page);
        } else {
            url = String.format(context.getResources()
                    .getString(R.string.api_url) + "/api/1.0/user/logs?uid=%1$s&offset=%2$d", addressResolver.loader.friend.uid, page);
        }

        BasicAuthRequest request = new BasicAuthRequest(addressResolver, url,
                new UserLogsResponseListener(addressResolver), new UserLogsErrorListener(addressResolver, context, page));

        ZalnovelAPP.instance.enqueue(request);
    }

    /**
     * Hands a loaded page of logs to the screen; the update runs on the main thread.
     */
    public final void notifyUpdate(List logs, int page) {
        // The page number travels with the logs so the scroll listener can record it.
        new Handler(Looper.getMainLooper()).post(new UserLogsUpdater(this, logs, page));
    }
}
