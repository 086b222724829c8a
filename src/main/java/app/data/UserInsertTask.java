/*
 * Runs a database request through SqlTask and ignores whatever result rows come back.
 */
package app.data;

import android.content.Context;

import org.json.JSONArray;

import api.SqlTask;

public final class UserInsertTask extends SqlTask {
    public UserInsertTask(Context context) {
        super(context);
    }
    @Override
    public final void onResult(JSONArray sqlResults) { }
}
