/*
 * Receives the friend-name query result and puts the name from its first row back into the edit
 * text held by the dialog listener.
 */
package com.sylemex.zalnovel.legacy;

import api.SqlTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendNameQueryTask extends SqlTask {

    public final FriendNameDialogListener dialogListener;

    public FriendNameQueryTask(FriendNameDialogListener dialogListener, ZalnovelWatchConfigurationActivity activity) {
        super(activity);
        this.dialogListener = dialogListener;
    }

    @Override
    public void onResult(JSONArray array) {
        try {
            // An empty result makes index 0 throw JSONException, which is caught, leaving the
            // field empty.
            JSONObject object = array.getJSONObject(0);
            dialogListener.listener.text.setText(object.getString("name"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
