/*
 * Radio group listener for the BLE test: checking the beacon button sets test.scanType to 2 and
 * checking connect sets it to 1. Any other checked id leaves scanType unchanged.
 */
package app.devices;

import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.extra.ZalnovelBLETest;

public final class BleTestCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final ZalnovelBLETest test;

    public BleTestCheckListener(ZalnovelBLETest test) {
        super();
        this.test = test;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnBeacon:
                test.scanType = 2;
                break;
            case R.id.btnConnect:
                test.scanType = 1;
                break;
        }
    }
}
