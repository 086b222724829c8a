/*
 * Reacts to a scan screen event picked by index, casting the screen to ScanDeviceActivity. Index 0
 * handles a location permission refusal, 1 shows a wrong-category error, and any other index shows
 * the wrong-category view.
 */
package app.callbacks;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;

public final class ScanPermissionTask implements Runnable {

    public final int index;
    public final ScanDeviceContext screen;

    public ScanPermissionTask(ScanDeviceContext screen, int index) {
        this.index = index;
        this.screen = screen;
    }

    @Override
    public void run() {
        final int index = this.index;

        final ScanDeviceContext context = this.screen;
        final ScanDeviceActivity activity;
        switch (index)
        {
            case 0:
            {

                activity = (ScanDeviceActivity) context;
                // Scanning stops and the denial text is shown before the permissions are asked for
                // again. The answer arrives in the activity's onRequestPermissionsResult with
                // request code 1.
                activity.stopScanning();
                activity.description.setText(activity.getResources().getString(R.string.location_denied));
                activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, 1);
                return;
            }

            case 1:
            {

                ((ScanDeviceActivity)context).showWrongCategoryError();

                return;
            }

            default:
            {

                ((ScanDeviceActivity)context).showWrongCategory();
            }
        }
    }
}
