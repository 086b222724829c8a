package alerts;

import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.ArrayList;

import app.callbacks.DeviceInfoHost;
import app.widgets.SnackBarView;

/**
 * "Review" button of the failed-checks alert of the device screen: opens the mobile configuration
 * wizard with the initial checks that report an error (request code 10000, as the device
 * presenter's own check run does).
 */
public final class FailedChecksReviewListener implements SnackBarView.ButtonClickListener {
    public final DeviceInfoHost host;

    public FailedChecksReviewListener(DeviceInfoHost host) {
        this.host = host;
    }

    @Override
    public void onClick() {
        // host must be a Context, and a ZalnovelActivity below, or the casts throw
        // ClassCastException.
        Context context = (Context) this.host;
        ArrayList<ZalnovelCheck> checks = ZalnovelCheckManager.getInitialChecksWithErrors(context);
        Intent intent = new Intent(context, MobileConfigureWizard.class);
        // The list goes under the key "Checks"; 10000 is the request code onActivityResult
        // receives for this launch.
        intent.putParcelableArrayListExtra("Checks", checks);
        ((ZalnovelActivity) context).startActivityForResult(intent, 10000);
    }
}
