/*
 * Positive-button handler of the delete-zone dialog. It starts a DeleteZoneRequest on AsyncTask's
 * thread-pool executor, passing "907" followed by uid and zone_uid key/value pairs.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONException;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final DeleteZoneClickListener clickListener;

    public DeleteConfirmListener(DeleteZoneClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteZoneClickListener clickListener = this.clickListener;

        try {
            DeleteZoneRequest request = new DeleteZoneRequest(this, clickListener.adapter.context);
            // The context is cast to Activity to read its uid intent extra, so the adapter must be
            // built from an Activity. A zone without a uid throws JSONException, which is only
            // printed, and then no request is sent.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(907), "uid", ((Activity)clickListener.adapter.context).getIntent().getStringExtra("uid"), "zone_uid", clickListener.zone.getString("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
