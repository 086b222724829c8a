/*
 * Turns the BLE test tasks held by ZalnovelBluetoothTestActivity into list rows, one per task,
 * showing its device description, label, interval, autoconnect flag, status, counters and last
 * result. Each row's pause, stop and step buttons get listeners that change flags on the same task
 * object the row reads. A row only shows those changes the next time getView builds it. The
 * adapter's methods are synchronized on the adapter, so reading items here is serialized with
 * itself.
 */
package com.sylemex.zalnovel.extra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BluetoothTestAdapter extends BaseAdapter
{
    /**
     * May stay null; getCount then reports 0 and getItem returns null, so an unset list shows as
     * empty.
     */
    public List<ZalnovelBluetoothTestActivity.BleTestTask> items = null;

    public final ZalnovelBluetoothTestActivity activity;


    public BluetoothTestAdapter(ZalnovelBluetoothTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final synchronized int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public final synchronized Object getItem(int position)
    {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final synchronized long getItemId(int position)
    {
        // Every row reports id 0, so ids never tell rows apart.
        return 0L;
    }

    @Override
    public final synchronized View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(this.activity);

        try
        {
            // getItem returns null when items is null; reading device below would then throw, and
            // the catch only logs it.
            ZalnovelBluetoothTestActivity.BleTestTask itemObj = (ZalnovelBluetoothTestActivity.BleTestTask) this.getItem(position);

            // Status text prefers STOPPED over RUNNING over STEP over PAUSED. Percentages divide
            // by finishedCount, e.g. 3 OK of 4 finished shows "OK: 3 (75.00 %)", and 0.00 when
            // nothing has finished. The interval is truncated to whole seconds (1500 ms shows 1s),
            // and lastDuration is converted from nanoseconds to milliseconds.
            BeaconDevice d = itemObj.device;

            // A new row is inflated on every call and the passed convertView is not reused;
            // attachToRoot is false because the list attaches the row itself.
            convertView = inflater.inflate(R.layout.list_item_bluetooth_test_item, parent, false);

            ((TextView) convertView.findViewById(R.id.tvDevice)).setText(d.desc);
            ((TextView) convertView.findViewById(R.id.tvBleOrder)).setText(itemObj.label);
            ((TextView) convertView.findViewById(R.id.tvDelayBetweenTests)).setText("Delay between tests: " + TimeUnit.MILLISECONDS.toSeconds(itemObj.intervalMillis) + "s");
            ((TextView) convertView.findViewById(R.id.tvAutoconnect)).setText("Autoconnect: " + ((itemObj.order.state == 4)? "Yes" : "No"));
            ((TextView) convertView.findViewById(R.id.tvStatus)).setText((itemObj.stopped)? "STOPPED" : ((itemObj.running)? "RUNNING" : ((itemObj.ackPending)? "STEP" : "PAUSED")));
            ((TextView) convertView.findViewById(R.id.tvCounter)).setText("Total: " + itemObj.finishedCount);
            ((TextView) convertView.findViewById(R.id.tvCounterOK)).setText(String.format("OK: %d (%.2f %%)", itemObj.successCount, (itemObj.finishedCount != 0)? 100f * itemObj.successCount / (float) itemObj.finishedCount : 0f));
            ((TextView) convertView.findViewById(R.id.tvCounterERR)).setText(String.format("ERR: %d (%.2f %%)", itemObj.failureCount, (itemObj.finishedCount != 0)? 100f * itemObj.failureCount / (float) itemObj.finishedCount : 0f));
            ((TextView) convertView.findViewById(R.id.tvLastTest)).setText(((itemObj.lastSucceeded)? "OK" : "ERR") + " (" + TimeUnit.NANOSECONDS.toMillis(itemObj.lastDuration) + " ms)");

            ((Button) convertView.findViewById(R.id.btnPause)).setOnClickListener(new PauseClickListener(itemObj));
            ((Button) convertView.findViewById(R.id.btnStop)).setOnClickListener(new StopClickListener(this, itemObj));
            ((Button) convertView.findViewById(R.id.btnStep)).setOnClickListener(new StepClickListener(itemObj));
        }
        catch(Exception e)
        {
            // A failure while binding a row is only printed, so one bad task does not break the
            // whole list.
            e.printStackTrace();
        }

        // After a failure this is the row inflated so far, or the view passed in if inflation
        // never happened.
        return convertView;
    }
}
