package app.data;

import android.content.Context;

import org.json.JSONArray;

import api.SqlTask;

/**
 * No-op callback that ignores the query result.
 */
public final class NoOpJsonCallback extends SqlTask {
    public NoOpJsonCallback(Context contextWrapper) {
        super(contextWrapper);
    }

    @Override public final void onResult(JSONArray array) {
    }

}
