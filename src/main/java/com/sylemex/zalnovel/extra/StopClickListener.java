/*
 * Asks for confirmation before a test task is stopped. A click opens a cancelable dialog naming
 * the task's device. Its yes button gets a StopConfirmListener that reads this listener's adapter
 * and task. The no button gets AppUtils.looperExecutor as its listener.
 */
package com.sylemex.zalnovel.extra;

import android.app.AlertDialog;
import android.view.View;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;

public final class StopClickListener implements View.OnClickListener
{
    public final BluetoothTestAdapter adapter;

    public final ZalnovelBluetoothTestActivity.BleTestTask item;


    public StopClickListener(BluetoothTestAdapter adapter, ZalnovelBluetoothTestActivity.BleTestTask item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog is built on the adapter's activity, because an AlertDialog needs an activity
        // context.
        AlertDialog.Builder b = new AlertDialog.Builder(this.adapter.activity);

        b.setMessage("Stop " + this.item.device.desc + " test?")
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new StopConfirmListener(this))
                .setNegativeButton(R.string.no, AppUtils.looperExecutor).show();
    }
}
