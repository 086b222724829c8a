/*
 * Runs the local friend-name update; its result callback is empty, so returned rows are ignored.
 */
package com.sylemex.zalnovel.legacy;

import api.SqlTask;

import org.json.JSONArray;

public final class UpdateFriendNameTask extends SqlTask {

    public UpdateFriendNameTask(ZalnovelWatchConfigurationActivity activity) {
        super(activity);
    }

    @Override
    public void onResult(JSONArray array) {
    }

}
