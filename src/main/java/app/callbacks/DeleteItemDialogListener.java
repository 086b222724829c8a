package app.callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.sylemex.sentiolibrary.models.LogEntry;
import device.ui.DeviceViewHolder;

import java.io.File;

/**
 * Confirms deletion of a log entry: tells the server, removes the local photo and drops the row.
 */
public final class DeleteItemDialogListener implements DialogInterface.OnClickListener
{
    public final LogEntry device;
    public final LogAdapter adapter;
    public final DeviceViewHolder holder;
    public final int position;
    public final File photoFile;

    public DeleteItemDialogListener(final LogAdapter owner, final LogEntry device, final File photoFile, final DeviceViewHolder holder, final int position)
    {
        this.adapter = owner;
        this.device = device;
        this.photoFile = photoFile;
        this.holder = holder;
        this.position = position;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // Request code 403 with the entry's log id asks the server to delete it (the entry's uid is
        // the device's, see LogAdapter); this runs regardless of local file state.
        new api.ZalnovelApiTask(this.adapter.context).execute(new String[] { Integer.toString(403), "uid", this.device.logId });

        if (this.photoFile.exists())
        {
            this.holder.photoView.setVisibility(View.GONE);
            this.photoFile.delete();
        }

        // The list is offset by two from the adapter position, so position must be at least 2 or
        // remove throws.
        this.adapter.logs.remove(this.position - 2);
        this.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
