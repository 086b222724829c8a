/*
 * Handles OK on the empty-name error dialog by reloading the friend's stored name from the local
 * friend table into the name field.
 */
package com.sylemex.zalnovel.legacy;

import android.content.DialogInterface;

import org.json.JSONException;

public final class FriendNameDialogListener implements DialogInterface.OnClickListener {

    public final NameEditorActionListener listener;

    public FriendNameDialogListener(NameEditorActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            new FriendNameQueryTask(this, listener.activity).execute("ReadableDatabase",  "Select", "friend", new String[] { "name" }, "uid=?", new String[] { listener.activity.user.getString("uid") }, null, null, null);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The query is only started here, and a JSON failure reading the uid skips just the query,
        // so the dialog is still closed.
        dialog.dismiss();
    }
    
}
