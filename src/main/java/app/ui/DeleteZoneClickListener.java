/*
 * Click handler for a zone row's delete button; it asks for confirmation in an alert dialog. OK
 * hands this listener, and with it the adapter and the zone, to DeleteConfirmListener, while
 * Cancel goes to a DismissListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.sylemex.zalnovel.R;

import org.json.JSONObject;

public final class DeleteZoneClickListener implements View.OnClickListener {

    public final ZoneAdapter adapter;
    /**
     * The zone object is kept by reference so that DeleteZoneRequest can later remove this exact
     * instance from adapter.zones.
     */
    public final JSONObject zone;

    public DeleteZoneClickListener(ZoneAdapter adapter, JSONObject zone) {
        this.adapter = adapter;
        this.zone = zone;
    }

    @Override
    public void onClick(View v) {
        Context context = adapter.context;
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.remove_location))
                .setMessage(context.getString(R.string.are_you_sure_want_delete))
                .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.cancel, new DismissListener())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
