/*
 * Reacts to the name field's editor action: a non-empty name is sent to the server and written to
 * the local friend table, while an empty one raises an error dialog whose OK button restores the
 * stored name through FriendNameDialogListener.
 */
package com.sylemex.zalnovel.legacy;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;


import com.sylemex.zalnovel.R;

import org.json.JSONException;

public final class NameEditorActionListener implements TextView.OnEditorActionListener {

    public final ZalnovelWatchConfigurationActivity activity;
    public final EditText text;

    public NameEditorActionListener(ZalnovelWatchConfigurationActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The action id and key event are not inspected, so any editor action on the field
        // triggers this.
        if (textView.getText().toString().length() > 0) {
            // The server request runs on the thread pool, while the local update below goes
            // through execute.
            new UpdateNameTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "name", textView.getText().toString());
            ContentValues values = new ContentValues();
            values.put("name", textView.getText().toString());
            try {
                // Sets the name column of the friend row whose uid matches the current user.
                new UpdateFriendNameTask(activity).execute("WritableDatabase", "Update", "friend", values, "uid=?", new String[] { activity.user.getString("uid") });
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(activity.getText(R.string.error));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.name_cannot_be_empty);
            builder.setPositiveButton(android.R.string.ok, new FriendNameDialogListener(this));
            builder.show();
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }
}
