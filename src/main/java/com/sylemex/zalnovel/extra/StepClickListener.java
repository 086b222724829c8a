/*
 * Requests one step of a test task by setting its ackPending flag when the row's step button is
 * clicked; stopped tasks are ignored.
 */
package com.sylemex.zalnovel.extra;

import android.view.View;

public final class StepClickListener implements View.OnClickListener
{
    public final ZalnovelBluetoothTestActivity.BleTestTask item;


    public StepClickListener(ZalnovelBluetoothTestActivity.BleTestTask item)
    {
        this.item = item;
    }

    @Override
    public final void onClick(View v)
    {
        if ( ! item.stopped)
        {
            item.ackPending = true;
        }
    }
}
