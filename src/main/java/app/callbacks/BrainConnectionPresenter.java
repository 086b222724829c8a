package app.callbacks;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Holds the device passed in the launching intent under the "device" extra, next to the activity
 * and a fresh configurator.
 */
public final class BrainConnectionPresenter {
    /**
     * The same object is cast to ZalnovelActivity in the constructor, so a listener that is not an
     * activity fails on construction.
     */
    public final BrainConfigListener activity;
    public final DeviceConfigurator helper;
    public Device device;

    public BrainConnectionPresenter(BrainConfigListener activity) {
        this.activity = activity;
        this.helper = new DeviceConfigurator();
        // The activity must be a ZalnovelActivity; device is null if the intent has no "device"
        // extra.
        this.device = ((ZalnovelActivity) activity).getIntent().getParcelableExtra("device");
    }
}
