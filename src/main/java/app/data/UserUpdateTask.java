/*
 * SqlTask whose result callback does nothing; ImageDownloadTask runs a user row's last_modified
 * update through it and ignores the result.
 */
package app.data;

import android.content.Context;

import org.json.JSONArray;

import api.SqlTask;

public final class UserUpdateTask extends SqlTask {
    public UserUpdateTask(Context contextWrapper) {
        super(contextWrapper);
    }


    @Override
    public final void onResult(JSONArray resultArray) {

    }
}
