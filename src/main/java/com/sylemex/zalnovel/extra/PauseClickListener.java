/*
 * Toggles a test task between running and paused when its row's pause button is clicked; a task
 * already marked stopped is left unchanged.
 */
package com.sylemex.zalnovel.extra;

import android.view.View;

public final class PauseClickListener implements View.OnClickListener
{
    public final ZalnovelBluetoothTestActivity.BleTestTask item;


    public PauseClickListener(ZalnovelBluetoothTestActivity.BleTestTask item)
    {
        this.item = item;
    }

    @Override
    public final void onClick(View v)
    {
        if ( ! item.stopped)
        {
            item.running = ! item.running;
        }
    }
}
