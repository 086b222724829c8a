/*
 * Runs one of four UI actions on a DeviceInfoHost that must be a DeviceInfoActivity, chosen by the
 * action code. Code 0 shows a warning dialog that cannot be cancelled, 1 shows a short toast, 2
 * shows the children empty state, and any other code dismisses the loading indicator.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

import app.listeners.PreviousDayListener;

public final class DeviceInfoTask implements Runnable {

    public final int action;
    public final DeviceInfoHost target;

    public DeviceInfoTask(DeviceInfoHost deviceInfoHost, int id) {
        this.action = id;
        this.target = deviceInfoHost;
    }

    @Override
    public void run() {
        int id = action;
        DeviceInfoHost dialogAndroidDefaults = target;

        switch(id) {
            case 0:
            DeviceInfoActivity deviceInfoAct;
    deviceInfoAct = (DeviceInfoActivity) dialogAndroidDefaults;

        AlertDialog.Builder infoDlg;
        View inflatedLayout;
        AlertDialog infoDialog;

        infoDlg = new AlertDialog.Builder(deviceInfoAct);

        inflatedLayout = deviceInfoAct.getLayoutInflater().inflate(R.layout.dialog_door_warning, null);

        // Not cancellable, so back or an outside tap will not close the dialog; only the btnOk
        // listener gets to act on it.
        infoDlg.setCancelable(false);
        infoDlg.setView(inflatedLayout);
        infoDlg.setTitle(R.string.alert_easy_lock_open_failed_title_outdoor);
        infoDlg.setIcon(R.drawable.ico_info);

        // The dialog is created before btnOk is wired because the listener is given this dialog
        // instance.
        infoDialog = infoDlg.create();
        inflatedLayout.findViewById(R.id.btnOk).setOnClickListener(new PreviousDayListener(2, infoDialog));
        infoDialog.show();
    break;
            case 1:
            deviceInfoAct = (DeviceInfoActivity) dialogAndroidDefaults;
                // Shown with the activity as context.
                Toast.makeText(deviceInfoAct, R.string.error_lock_physically_open, Toast.LENGTH_SHORT).show();
        break;
            case 2:
                ((DeviceInfoActivity) dialogAndroidDefaults).showChildrenEmptyState();
        break;
            default:
                    ((DeviceInfoActivity) dialogAndroidDefaults).dismissLoading();
        break;
        }
    }
}
