/*
 * Marks a test task stopped when the stop dialog is confirmed. Only the click that first stops it
 * posts a TestRemovedBroadcastTask to the activity's worker handler; confirming again on a stopped
 * task does nothing.
 */
package com.sylemex.zalnovel.extra;

import android.content.DialogInterface;

public final class StopConfirmListener implements DialogInterface.OnClickListener
{
    public final StopClickListener clickListener;


    public StopConfirmListener(StopClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        boolean change = false;

        ZalnovelBluetoothTestActivity.BleTestTask itemObj = this.clickListener.item;
        // The check and the set together make sure the removal task is posted at most once per
        // task from this listener.
        if ( ! itemObj.stopped)
        {
            change = true;
            itemObj.stopped = true;
        }

        if (change)
        {
            // The removal task is run on the worker handler, not on the dialog's click thread.
            this.clickListener.adapter.activity.workerHandler.post(new TestRemovedBroadcastTask(this.clickListener.adapter.activity, itemObj));
        }
    }
}
