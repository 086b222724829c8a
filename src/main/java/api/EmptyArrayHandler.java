/*
 * SqlTask whose onResult discards the JSONArray, for callers that need no result handling.
 */
package api;

import android.content.Context;

import org.json.JSONArray;

public final class EmptyArrayHandler extends SqlTask {

    public EmptyArrayHandler(Context context) {
        super(context);
    }

    @Override
    public final void onResult(JSONArray result) {
        // Do nothing.
    }

}
