/*
 * Click handler shared by a snack bar button and a video light action. Kind 0 starts an OTA update
 * for the device shown by a DeviceInfoActivity, and any other kind reloads that activity's child
 * devices.
 */
package app.callbacks;

import android.content.Intent;

import app.widgets.SnackBarView;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.DeviceInfo;

public final class OtaUpdateClickListener implements SnackBarView.ButtonClickListener, VideoView2.LightActionClickListener {
    public final int kind;
    public final DeviceInfoHost owner;

    public OtaUpdateClickListener(DeviceInfoHost deviceInfoHost, int i) {
        this.kind = i;
        this.owner = deviceInfoHost;
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 0:
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) this.owner;
                DeviceInfoPresenter devicePresenter2 = deviceInfoActivity.presenter;
                // Remote OTA is preferred, and when it is SUPPORTED the update starts with an
                // empty Intent. Otherwise local OTA opens ScanDeviceActivity with request code
                // 20001 and the device passed as "device_info". If neither is SUPPORTED the click
                // does nothing.
                if (devicePresenter2.device.supportsRemoteOTAUpdates() != DeviceInfo.SupportLevel.SUPPORTED) {
                    if (devicePresenter2.device.supportsLocalOTAUpdates() == DeviceInfo.SupportLevel.SUPPORTED) {
                        Intent intent = new Intent(devicePresenter2.activity, ScanDeviceActivity.class);
                        intent.putExtra("device_info", devicePresenter2.device);
                        ((ZalnovelActivity) devicePresenter2.host).startActivityForResult(intent, 20001);
                    }
                } else {
                    devicePresenter2.startOta(new Intent());
                }
                return;
            default:
                ((DeviceInfoActivity) this.owner).loadChildDevices();
                return;
        }
    }
}
