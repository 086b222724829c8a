/*
 * Asks for confirmation before deleting a log entry's video. A click builds an AlertDialog on the
 * adapter's context with the delete title and message. Its yes button gets a
 * DeleteItemDialogListener carrying the entry, file, view holder and position, and its no button
 * uses AppUtils.looperExecutor as listener. Fields are stored under wider types and cast back to
 * the constructor's types at click time.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.LogEntry;
import app.data.JsonModel;
import app.utilities.AppUtils;
import device.ui.DeviceViewHolder;

import java.io.File;
import java.io.Serializable;

public final class DeleteVideoListener implements View.OnClickListener {
    public final Object owner, device;
    public final JsonModel video;
    public final Serializable file;
    public final int position;

    public DeleteVideoListener(LogAdapter owner, LogEntry video, File file, DeviceViewHolder device, int position) {
        this.owner = owner;
        this.video = video;
        this.file = file;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(((LogAdapter)owner).context);
        builder.setTitle(((LogAdapter)owner).context.getText(R.string.delete_video));
        builder.setMessage(((LogAdapter)owner).context.getText(R.string.are_you_sure_want_delete));
        builder.setPositiveButton(android.R.string.yes, new DeleteItemDialogListener((LogAdapter)owner, (LogEntry) video, (File) file, (DeviceViewHolder) device, position));
        builder.setNegativeButton(android.R.string.no, AppUtils.looperExecutor);
        builder.show();
    }
}
