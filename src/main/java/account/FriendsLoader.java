/*
 * Fetches the current user's friends with an authenticated GET. If that fails, it reads the cached
 * friends from the local database instead. Success goes to an ActionCallback built with code 1. On
 * failure, the cached rows are sorted by email and posted to the main thread for the FriendsHost
 * that owns this loader, so the loader's callback must be a FriendsHost for the fallback to work.
 */
package account;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;

import api.ApiRequest;
import util.HeaderUtils;
import app.background.TaskRunnable2;
import app.data.CursorFriendRecord;
import app.data.Friend;
import database.DatabaseHelper;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FriendsLoader {

    public final FriendsCallback callback;

    public FriendsLoader(FriendsCallback callback) {
        this.callback = callback;
    }

    public void loadFriends(Context context) {
        // The URL is the configured API base string with the friends path appended.
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                "/api/1.0/user/friends");

        FriendsRequest request = new FriendsRequest(
                url,
                new ActionCallback(1, this, context),
                new CachedFriendsErrorListener(this, context),
                context
        );
        // The request runs on the app's shared queue, so loadFriends returns before any result
        // arrives.
        ZalnovelAPP.instance.enqueue(request);
    }

    public static final class FriendsRequest extends JsonArrayRequest {

        public final Context context;

        public FriendsRequest(String url, ActionCallback listener, CachedFriendsErrorListener errorListener,
                              Context context) {
            super(Method.GET, url, null, listener, errorListener);
            this.context = context;
        }

        @Override
        public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            StringBuilder sb = new StringBuilder("Basic ");
            // A new map is built on every call, and the helper fills in its Authorization entry
            // starting from the Basic prefix.
            HeaderUtils.addAuthHeader(context, sb, headers, "Authorization");

            return headers;
        }
    }

    public static final class CachedFriendsErrorListener extends ApiRequest {

        public final FriendsLoader loader;

        public CachedFriendsErrorListener(FriendsLoader loader, Context context) {
            super(context, "USER_FRIENDS");
            this.loader = loader;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            // Fall back to the friends stored in the local database
            Cursor cur = DatabaseHelper.getInstance(context)
                    .getReadableDatabase()
                    .query("friend", null, null, null, null, null, null);

            ArrayList friends = new ArrayList<>();
            // An empty table gives an empty list, which is still sorted and posted.
            while (cur.moveToNext()) {
                friends.add(new CursorFriendRecord(cur));
            }
            cur.close();

            Collections.sort(friends, Friend.EMAIL_COMPARATOR);
            FriendsHost host = (FriendsHost) loader.callback;
            // The list is passed through a Handler on the main looper, so the host gets it on the
            // UI thread.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable2(18, host, friends));
        }
    }

}
