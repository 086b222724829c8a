/*
 * Shows the settings list for one device and runs the device actions that the list starts.
 * onCreate builds a DevicePresenter, which supplies the device and a depth, and a
 * DeviceSettingsAdapter that draws the rows from them. Sub-screens started for a result come back
 * through onActivityResult. Depending on the request code, it chains to another configuration
 * screen, replaces the presenter's device, or shows a loading dialog and starts a background
 * thread with a task built from the presenter and an action number. Background work reports back
 * through public methods such as updateDevice, showSuccess and showError, which dismiss the most
 * recently created loading dialog before a toast or alert. The two test methods start polling
 * threads that share one-element counter arrays and a pause flag.
 */
package com.sylemex.zalnovel.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import app.background.TaskRunnable;
import app.callbacks.DeviceActionTask10;
import app.callbacks.ConnectionTarget;
import app.callbacks.DeviceActionRunnable4;
import app.callbacks.DeviceActionRunnable6;
import app.callbacks.DeviceActionTask6;
import app.callbacks.DevicePresenter;
import callbacks.DeviceRefreshTask;
import app.callbacks.DeviceSettingsAdapter;
import app.callbacks.DeviceSettingsDismissListener;
import app.callbacks.DeviceSettingsShowListener;
import app.callbacks.DialogClickListener;
import app.callbacks.DialogConfirmListener;
import app.callbacks.DialogDismissListener;
import app.callbacks.DialogDismissListener3;
import app.callbacks.DialogShowListener;
import app.callbacks.PickerZeroPadFormatter;
import app.callbacks.PollingRunnable;
import app.callbacks.ReservationPickerFormatter;
import app.callbacks.RetryOrderRunnable;
import app.callbacks.DeviceActionTask4;
import app.callbacks.SettingsDismissListener;
import app.callbacks.TestResultListener;
import app.decorations.ListItemDecoration;
import app.tasks.BackgroundTask;
import device.ui.ConnectingDialogFragment;

public class DeviceSettingsActivity extends ZalnovelActivity implements ConnectionTarget {
    /**
     * Replaced each time an action starts background work. showSuccess, showError,
     * showActionNotSupported, showDeviceNotFound and hideLoading use it without a null check, so
     * they need some action to have created it first.
     */
    public ConnectingDialogFragment loadingDialog;
    /**
     * Created in onCreate. It carries the device, the depth, the activity and the
     * stopped/pendingSync/pendingUpdate flags that the test threads read.
     */
    public DevicePresenter presenter;
    public RecyclerView recyclerView;
    /**
     * Fallback for a missing sensibility extra, and the starting value of the test counters.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Some request codes form chains. For example, 2 opens the button-type screen with code 9,
     * whose result replaces the presenter's device. 7 opens the sensibility screen with code 20,
     * whose result writes the sensibility and redraws the list. 12 opens the scan screen with code
     * 8, whose OK result starts DeviceActionTask10. Every branch except 91 ignores results other
     * than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode != RESULT_OK) return;
                Room room = data.getParcelableExtra("room");
                // The chosen room goes to TaskRunnable with action 1 on its own thread.
                new Thread(new TaskRunnable(1, presenter, room)).start();
                break;
            }
            case 2: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, DeviceButtonTypeConfigActivity.class);
                // The device travels as a Parcelable. The button-type screen's answer comes back
                // under code 9.
                intent.putExtra("device", presenter.device);
                ((ZalnovelActivity) presenter.activity).startActivityForResult(intent, 9);
                break;
            }
            case 7: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, ZalnovelSensibilityConfigurationActivity.class);
                // The sensibility screen answers under code 20 with an int "sensibility" extra.
                intent.putExtra("device_info", presenter.device);
                ((ZalnovelActivity) presenter.activity).startActivityForResult(intent, 20);
                break;
            }
            case 8:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The dialog reads "configuring" until a callback such as showSuccess or showError
                // dismisses it.
                loadingDialog = new ConnectingDialogFragment(getString(R.string.configuring));
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionTask10(presenter, 0)).start();
                break;
            case 9:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The device returned by the button-type screen replaces the presenter's copy, so
                // later actions use the edited values.
                presenter.setDevice(data.getParcelableExtra("device"));
                break;
            case 10: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, ZalnovelBeaconConfigActivity.class);
                // The beacon screen receives the device as a JSON string rather than a Parcelable.
                // On its code 25 result, the device is reloaded by uid instead of being read from
                // the intent.
                intent.putExtra("device_info", presenter.device.toJSONObject().toString());
                ((ZalnovelActivity) presenter.activity).startActivityForResult(intent, 25);
                break;
            }
            case 11:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment();
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                // Action 0 of DeviceActionRunnable6. Codes 14 and 24 start the same class with
                // action 6.
                new Thread(new DeviceActionRunnable6(presenter, 0)).start();
                break;
            case 12: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, ScanDeviceActivity.class);
                // Forwards the device picked on the previous screen to the scan screen, tagging it
                // with request code 12 and result code 8. The scan result arrives back here as
                // code 8.
                intent.putExtra("device_info", (Device) data.getParcelableExtra("selected_device"));
                intent.putExtra("request_code", 12);
                intent.putExtra("resultCode", 8);
                ((ZalnovelActivity) presenter.activity).startActivityForResult(intent, 8);
                break;
            }
            case 14:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment();
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionRunnable6(presenter, 6)).start();
                break;
            case 16:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment(getString(R.string.configuring));
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionTask4(presenter, 0)).start();
                break;
            case 18: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment(getString(R.string.configuring));
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                // If the extra is absent, opening is taken as true.
                boolean opening = data.getBooleanExtra("opening", true);
                new Thread(new DeviceActionRunnable4(0, presenter, opening)).start();
                break;
            }
            case 20: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // A missing extra reads as 0. The int is stored in the device's double field, and
                // updateDevice then redraws every row and dismisses any loading dialog still
                // showing.
                int sensibility = data.getIntExtra("sensibility", DEFAULT_VALUE);
                Device device = presenter.device;
                device.sensibility = (double) sensibility;
                ((DeviceSettingsActivity) presenter.activity).updateDevice(device);
                break;
            }
            case 21:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment();
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionTask6(presenter, 0)).start();
                break;
            case 22: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, MovementConfigActivity.class);
                // The movement and easy-lock screens get only the uid and are started without a
                // result, so their return triggers nothing here.
                intent.putExtra("device_uid", presenter.device.uid);
                ((ZalnovelActivity) presenter.activity).startActivity(intent);
                break;
            }
            case 23: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, EasyLockConfigActivity.class);
                intent.putExtra("device_uid", presenter.device.uid);
                ((ZalnovelActivity) presenter.activity).startActivity(intent);
                break;
            }
            case 24:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment();
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionRunnable6(presenter, 6)).start();
                break;
            case 25: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Reloads the device by uid so that changes saved by the beacon screen replace the
                // presenter's copy.
                Device device = Device.getDevice(this, presenter.device.uid);
                presenter.setDevice(device);
                break;
            }
            case 26: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                Context context = (Context) presenter.activity;
                Intent intent = new Intent(context, BrainConnectionConfigActivity.class);
                intent.putExtra("device", presenter.device);
                ((ZalnovelActivity) presenter.activity).startActivityForResult(intent, 27);
                break;
            }
            case 27: {
                // This branch also ignores an OK result that carries no intent.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                Device device = data.getParcelableExtra("device");
                presenter.setDevice(device);
                break;
            }
            case 91:
                // Matches the custom result code 91 instead of RESULT_OK. It passes the same code
                // up to the activity that started this one and closes.
                if (resultCode == 91) {
                    setResult(91);
                    finish();
                }
                break;
            case 92:
                if (resultCode != RESULT_OK) {
                    return;
                }
                loadingDialog = new ConnectingDialogFragment(getString(R.string.configuring));
                loadingDialog.prepare();
                loadingDialog.show(getSupportFragmentManager(), "Loading");
                // The whole result intent is handed to BackgroundTask as action 3, which decides
                // which extras to read.
                new Thread(new BackgroundTask(3, presenter, data)).start();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_device_settings);
        super.onCreate(savedInstanceState);

        // Visual configuration
        this.findViewById(R.id.progressBar).setVisibility(View.GONE);
        recyclerView = this.findViewById(R.id.recyclerView);

        // Decorators (split for each item)
        Paint paint = new Paint();
        // Rows are separated by 2-pixel light-gray anti-aliased lines drawn by ListItemDecoration.
        paint.setStrokeWidth(2);
        paint.setColor(Color.LTGRAY);
        paint.setAntiAlias(true);
        ListItemDecoration.Builder decorationBuilder = new ListItemDecoration.Builder(this);
        decorationBuilder.setPaint(paint);
        recyclerView.addItemDecoration(new ListItemDecoration(decorationBuilder));

        // Define layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Start presenter
        presenter = new DevicePresenter(this);

        // Retrieve device
        Device device = presenter.device;

        // Define title
        int depth = presenter.depth;
        // The title follows the depth: 0 gives configuration, 1 advanced configuration, 2
        // superuser settings. Any other depth keeps the default title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            switch (depth) {
                case 0:
                    getSupportActionBar().setTitle(getString(R.string.configuration));
                    break;
                case 1:
                    getSupportActionBar().setTitle(getString(R.string.advanced_configuration));
                    break;
                case 2:
                    getSupportActionBar().setTitle(getString(R.string.superuser_settings));
                    break;
            }
        }

        // The adapter keeps its own device reference, which updateDevice later swaps in place.
        DeviceSettingsAdapter adapter = new DeviceSettingsAdapter(this, device, depth);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Safe to call with no loading dialog. Only a DeviceSettingsAdapter is updated, and
     * notifyDataSetChanged rebinds every row, not just the changed ones.
     */
    public void updateDevice(Device device) {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        if (recyclerView.getAdapter() instanceof DeviceSettingsAdapter) {
            DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) recyclerView.getAdapter();
            adapter.device = device;
            adapter.notifyDataSetChanged();
        }
    }

    // Feedback del resultado
    public void showSuccess() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(DeviceSettingsActivity.this, R.string.ok, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the loading dialog through hideLoading, so a loading dialog must exist. The flags
     * print as true/false. For example, code 5 with NFC only gives "Code: 5", "NFC: true", "Clock:
     * false" and so on.
     */
    public void showHardwareInfo(int hardwareCode, boolean hasNfc, boolean hasClock, boolean hasWifi, boolean hasSecurityChip) {
        hideLoading();

        String message="--- Hardware Info ---\n" +
                "Code: "+hardwareCode+"\n"+
                "NFC: "+hasNfc+"\n"+
                "Clock: "+hasClock+"\n"+
                "Wifi: "+hasWifi+"\n"+
                "Security Chip: "+hasSecurityChip;

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogDismissListener(2))
                .show();
    }

    public void showError() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(DeviceSettingsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-checked, so it can be called before any loading dialog exists.
     */
    public void showNoInternet() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(DeviceSettingsActivity.this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
    }

    public void showActionNotSupported() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(DeviceSettingsActivity.this, R.string.error_action_not_supported, Toast.LENGTH_SHORT).show();
    }

    public void showDeviceNotFound() {
        if (loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        Toast.makeText(this, R.string.bluetooth_device_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-safe like showNoInternet, and built with the framework AlertDialog rather than the
     * AppCompat one used elsewhere.
     */
    public void showInvalidTimeDialog() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) loadingDialog.dismiss();
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.failed)
                .setMessage(R.string.invalid_time_selected)
                .setPositiveButton(android.R.string.yes, new DialogDismissListener3(1))
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * The buttons get null listeners here. The dialog is handed to DeviceSettingsShowListener,
     * which receives it once it is shown and its buttons exist. Because the dialog is not
     * cancelable, back presses do not close it.
     */
    public void runAutoconnectScript() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.autoconnect_script));
        builder.setCancelable(false);
        builder.setMessage("Probando...");

        builder.setNeutralButton("Pausar / Activar", null);
        builder.setNegativeButton("Finalizar", null);
        builder.setOnDismissListener(new SettingsDismissListener(this));

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DeviceSettingsShowListener(this, dialog));
        dialog.show();
        TestResultListener listener = new TestResultListener(0, dialog);

        // Cleared before the thread starts so that values left by an earlier run are not seen by
        // the new one.
        presenter.stopped = false;
        presenter.pendingSync = false;
        presenter.pendingUpdate = false;
        // Counters and pause flag shared with the background thread
        long time = DEFAULT_VALUE;
        long start = DEFAULT_VALUE;
        long error = DEFAULT_VALUE;
        // One-element arrays let the runnable and the listener update the counters by reference.
        // The locals only supply the starting 0.
        final long[] times = {time};
        final long[] starts = {start};
        final long[] errors = {error};
        final boolean[] pause = {false};
        Thread t = new Thread(new PollingRunnable(presenter, pause, times, errors, starts, listener));
        t.start();
    }

    /**
     * A null fixedVolume selects the read test, otherwise the write test. For example, 5 shows
     * "Probando write (5s)..." and null shows "Probando read...". The mode number 1 passed to the
     * listeners sets this test apart from the autoconnect script, which passes 0.
     */
    public void runStressTest(Integer fixedVolume) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.bt_stress_test));
        builder.setCancelable(false);
        StringBuilder sb = new StringBuilder();
        String s = sb.append("Probando ").append(fixedVolume != null ? "write (" + fixedVolume + "s)": "read").append("...").toString();
        builder.setMessage(s);
        builder.setPositiveButton("Ejecutar una vez", null);
        builder.setNegativeButton("Pausar / Activar", null);
        builder.setNeutralButton("Finalizar", null);

        builder.setOnDismissListener(new DeviceSettingsDismissListener(this, 1));
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 1));
        dialog.show();
        TestResultListener listener = new TestResultListener(1, dialog);
        // Reset for the same reason as in runAutoconnectScript.
        presenter.stopped = false;
        presenter.pendingSync = false;
        presenter.pendingUpdate = false;
        long time = 0;
        long start = 0;
        long error = 0;
        final long[] times = {time};
        final long[] starts = {start};
        final long[] errors = {error};
        final boolean[] pause = {false};
        // fixedVolume is passed through unchanged, so null also reaches the runnable.
        Thread t = new Thread(new RetryOrderRunnable(presenter, fixedVolume, pause, times, errors, starts, listener));
        t.start();
    }

    /**
     * showAlert is forwarded to DeviceRefreshTask's action 0. This method does not read it.
     */
    public void refreshDevice(boolean showAlert) {
        loadingDialog = new ConnectingDialogFragment();
        loadingDialog.prepare();
        loadingDialog.show(getSupportFragmentManager(), "Loading");
        new Thread(new DeviceRefreshTask(0, presenter, showAlert)).start();
    }

    /**
     * No null check: callers such as showHardwareInfo rely on a loading dialog having been
     * created.
     */
    public void hideLoading() {
        if (loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Changes the text of the current loading dialog while work runs. Nothing happens if none was
     * created.
     */
    public void setLoadingMessage(String message) {
        if (loadingDialog != null) loadingDialog.updateMessage(message);
    }

    /**
     * The hours picker is hidden, and minutes run 0–4 and seconds 0–59, so the largest choice is
     * 4:59. Blocking descendant focus keeps the pickers' text fields from taking keyboard input.
     * On OK, DialogConfirmListener receives both pickers to read the chosen values.
     */
    @SuppressLint("DefaultLocale")
    public void showTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View content = this.getLayoutInflater().inflate(R.layout.dialog_timer, null);
        NumberPicker h = content.findViewById(R.id.pickerHours);
        h.setVisibility(View.GONE);

        NumberPicker m = content.findViewById(R.id.pickerMinutes);
        m.setTag("m");
        m.setMaxValue(4);
        m.setMinValue(0);
        m.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m.setFormatter(new ReservationPickerFormatter(2));

        NumberPicker s = content.findViewById(R.id.pickerSeconds);
        s.setTag("s");
        s.setMaxValue(59);
        s.setMinValue(0);
        s.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        s.setFormatter(new PickerZeroPadFormatter(1));

        builder.setView(content);
        builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, m, s, 1));
        builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(1));
        builder.show();
    }

    /**
     * Action 3 of DeviceActionTask6. Result code 21 starts the same class with action 0.
     */
    public void runDeviceCheck() {
        loadingDialog = new ConnectingDialogFragment();
        loadingDialog.prepare();
        loadingDialog.show(getSupportFragmentManager(), "Loading");
        new Thread(new DeviceActionTask6(presenter, 3)).start();
    }

    /**
     * OK goes to DialogClickListener action 0 with this activity. Cancel uses
     * DialogDismissListener(1), the same as the timer dialog.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.are_you_sure_want_delete));
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 0));
        builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(1));
        builder.show();
    }
}
