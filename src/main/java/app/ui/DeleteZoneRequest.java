package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.sylemex.zalnovel.R;

import api.ZalnovelApiTask;

/**
 * API task behind a confirmed zone deletion, reaching the adapter and the zone through
 * confirmListener and then clickListener. In cacheLocationResponse it ignores the response body,
 * removes the zone from the adapter's list and refreshes the list. An error response shows a
 * failure dialog in the adapter's context, while onRequestFailed does nothing, so in that case the
 * list stays unchanged and no message appears.
 */
public final class DeleteZoneRequest extends ZalnovelApiTask {

    public final DeleteConfirmListener confirmListener;

    public DeleteZoneRequest(DeleteConfirmListener confirmListener, Context context) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public void handleErrorResponse(String errResponse) {
        AlertDialog.Builder builder;
        DeleteConfirmListener confirmListener1 = this.confirmListener;

        builder = new AlertDialog.Builder(confirmListener1.clickListener.adapter.context);
        DeleteZoneClickListener clickListener = confirmListener1.clickListener;

        builder.setMessage(clickListener.adapter.context.getString(R.string.there_was_an_error_deleting_location))
                .setTitle(clickListener.adapter.context.getString(R.string.failed))
                .setPositiveButton(clickListener.adapter.context.getString(R.string.accept), new DismissDialogListener())
                .create()
                .show();
    }

    @Override
    public void onRequestFailed() { }

    @Override
    public void cacheLocationResponse(String response) {
        DeleteConfirmListener confirmListener1;

        confirmListener1 = this.confirmListener;
        DeleteZoneClickListener clickListener = confirmListener1.clickListener;
        // ArrayList.remove(Object) relies on JSONObject equality, which is identity, so only this
        // instance is removed. notifyDataSetChanged then rebinds every row, and the trailing add
        // row moves up by one.
        clickListener.adapter.zones.remove(clickListener.zone);
        confirmListener1.clickListener.adapter.notifyDataSetChanged();
    }
}
