/*
 * SqlTask whose result callback does nothing; ImageDownloadTask runs friend avatar updates through
 * it and ignores the result.
 */
package app.data;

import android.content.Context;

import org.json.JSONArray;

import api.SqlTask;

public final class FriendAvatarUpdateTask extends SqlTask {
    public FriendAvatarUpdateTask(Context contextWrapper) {
        super(contextWrapper);
    }


    @Override
    public final void onResult(JSONArray resultArray) {

    }
}
