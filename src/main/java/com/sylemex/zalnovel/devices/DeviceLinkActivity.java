/*
 * Hosts the add-device flow: a RecyclerView lists device types through a DeviceTypeAdapter, and a
 * DeviceSetupPresenter created in onCreate holds the shared state. That state includes the device,
 * category, room-editable flag, children list and reset device. Results from other screens arrive
 * in onActivityResult under request codes 600 to 603. Each one either updates the presenter and
 * adapter or posts follow-up work to the main looper. Each of the three public dialog and
 * navigation methods first dismisses the dialog held in deviceManager, ignoring any failure,
 * before it shows a prompt or leaves.
 */
package com.sylemex.zalnovel.devices;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Room;

import app.background.UiTask;
import app.callbacks.ActivityContext;
import app.callbacks.ConfirmDialogListener;
import app.callbacks.DialogClickListener6;
import app.callbacks.DeviceLinkRunnable;
import app.callbacks.DeviceLinkTask;
import app.callbacks.DeviceSetupPresenter;
import app.callbacks.DeviceTypeAdapter;
import app.callbacks.OptionClickListener;
import app.callbacks.DialogClickListener5;
import app.callbacks.DialogClickListener4;
import app.decorations.ListItemDecoration;
import device.ui.ConnectingDialogFragment;

public class DeviceLinkActivity extends ZalnovelActivity implements ActivityContext {
    /**
     * Used as the head index of presenter.children and also passed as the int argument to several
     * listeners and tasks.
     */
    public static final int defaultIndex = 0;

    /**
     * The connecting dialog, which each public method below dismisses before showing its own UI.
     */
    public ConnectingDialogFragment deviceManager;
    public RecyclerView recyclerView;
    /**
     * Created in onCreate and read by both the adapter and the result branches, so it must exist
     * before the adapter is built.
     */
    public DeviceSetupPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_link);
        super.onCreate(savedInstanceState);
        // The adapter is built from this presenter's device, roomEditable, category and
        // replacement fields, so this assignment has to come first.
        this.presenter = new DeviceSetupPresenter(this);
        this.recyclerView = findViewById(R.id.recyclerView);

        // The divider paint is a 2-pixel, light-grey, anti-aliased stroke handed to
        // ListItemDecoration through its builder.
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.LTGRAY);
        p.setAntiAlias( true );
        ListItemDecoration.Builder builder = new ListItemDecoration.Builder( this );
        builder.setPaint(p);
        recyclerView.addItemDecoration( new ListItemDecoration(builder) );
        recyclerView.setLayoutManager(new LinearLayoutManager( this ));

        // The list is filled synchronously below, so the progress bar is hidden from the start.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.add_device));
        }

        DeviceTypeAdapter adapter;
        // An unsupported device type ends the screen; finish() only schedules closing, so
        // execution continues and a null adapter is set on the list.
        try {
            adapter = new DeviceTypeAdapter(this, presenter.device, presenter.roomEditable, presenter.category, presenter.replacement);
        } catch (DeviceTypeNotSupportedException e) {
            e.printStackTrace();
            adapter = null;
            finish();
        }
        recyclerView.setAdapter(adapter);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // This result carries a Location under the "position" extra.
            case 600:
                // A missing "position" extra is rethrown so that it shows the same error dialog
                // as any other failure.
                if (resultCode == RESULT_OK) {
                    try {
                        Location position = intent.getParcelableExtra("position");
                        if (position == null) {
                            throw new Exception();
                        }
                        this.presenter.sendLocationUpdate(position);
                        return;
                    } catch (Exception unused) {
                        new AlertDialog.Builder(this).setMessage(R.string.location_info_cannot_update_position_dialog).setPositiveButton(R.string.global_ok, new DialogClickListener4(this, 0)).show();
                        return;
                    }
                }
                // Any result other than OK posts a DeviceLinkRunnable for the presenter's activity
                // to the main looper instead of updating the position.
                DeviceSetupPresenter locationPresenter = this.presenter;
                Handler handler = new Handler(Looper.getMainLooper());
                ActivityContext activity = locationPresenter.activity;
                handler.post(new DeviceLinkRunnable(activity, defaultIndex));
                return;
            case 601:
                // A Room returned under "room" sets the room uid on the adapter's device and
                // redraws only row 0; with no adapter the result is dropped.
                if (resultCode == RESULT_OK) {
                    Room room = intent.getParcelableExtra("room");
                    DeviceTypeAdapter adapter = (DeviceTypeAdapter) this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.device.roomUid = room.uid;
                        adapter.notifyItemChanged(0);
                        return;
                    }
                    return;
                }
                return;
            case 602:
                if (resultCode == RESULT_OK) {
                    // Success removes the head of presenter.children; if nothing is left a
                    // DeviceLinkTask is posted, otherwise a UiTask with code 3 is posted for the
                    // new head, e.g. children [A, B] becomes [B] and the task gets B.
                    DeviceSetupPresenter deviceSetupPresenter = this.presenter;
                    deviceSetupPresenter.children.remove(defaultIndex);
                    if (deviceSetupPresenter.children.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(new DeviceLinkTask(deviceSetupPresenter,defaultIndex));
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).post(new UiTask(3, deviceSetupPresenter, deviceSetupPresenter.children.get(defaultIndex)));
                        return;
                    }
                }
                // On any other result the head stays in the list and the user is asked again to
                // pair it; this reads index 0, so children must not be empty here.
                DeviceInfo child = this.presenter.children.get(defaultIndex);
                new AlertDialog.Builder(this).setMessage(getString(R.string.preconfigured_kit_next_device_pairing_message, child.getDeviceName(this))).setPositiveButton(R.string.next, new OptionClickListener(this, child, 0)).setNegativeButton(R.string.cancel, new DialogClickListener5(0, this)).show();
                return;
            case 603:
                if (resultCode == RESULT_OK) {
                    // Copies the description, external uid, type and room uid from the
                    // "selected_device" extra into the device being linked, then locks the room.
                    DeviceSetupPresenter deviceSetupPresenter = this.presenter;
                    deviceSetupPresenter.resetDevice = intent.getParcelableExtra("selected_device");
                    deviceSetupPresenter.device.desc = deviceSetupPresenter.resetDevice.desc;
                    deviceSetupPresenter.device.setExternalUid(deviceSetupPresenter.resetDevice.getExternalUid());
                    deviceSetupPresenter.device.type = deviceSetupPresenter.resetDevice.type;
                    deviceSetupPresenter.device.roomUid = deviceSetupPresenter.resetDevice.roomUid;
                    deviceSetupPresenter.roomEditable = false;
                    // The cast requires presenter.activity to be a DeviceLinkActivity.
                    DeviceTypeAdapter adapter = (DeviceTypeAdapter) ((DeviceLinkActivity) deviceSetupPresenter.activity).recyclerView.getAdapter();
                    if (adapter != null) {
                        // Show only the type of the selected device
                        Device device = deviceSetupPresenter.device;
                        adapter.device = device;
                        adapter.showArrow = false;
                        adapter.deviceType = deviceSetupPresenter.category;
                        adapter.showFooter = true;
                        // With one-element arrays for types, names and icons, where the single
                        // icon slot stays null, the list offers just the selected device's type.
                        adapter.allowedTypes = new Device.DeviceType[]{device.type};
                        adapter.typeNames = new String[]{device.getFunction(adapter.context)};
                        adapter.typeIcons = new Drawable[1];
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow enabled in onCreate closes this screen, and other items go to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Any exception from dismissing is swallowed, including one from a null field; OK is handled
     * by DialogClickListener6 and Cancel by ConfirmDialogListener.
     */
    public final void showConfigureCoordinatesDialog() {
        try {
            deviceManager.dismiss();
        } catch (Exception unused) {
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.device_link_coordinates_configure_dialog)).setPositiveButton(R.string.ok, new DialogClickListener6(0, this)).setNegativeButton(R.string.cancel, new ConfirmDialogListener(this, defaultIndex)).show();
    }

    /**
     * Opens DeviceInfoActivity for the device with "first_link" set to true, then finishes so that
     * back navigation skips this screen.
     */
    public final void openDeviceInfo(Device device) {
        try {
            deviceManager.dismiss();
        } catch (Exception unused) {
        }
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("first_link", true);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the prompt in the 602 branch, this one has only a positive button, and
     * OptionClickListener receives the given device.
     */
    public final void showNextDevicePairingDialog(Device device) {
        try {
            deviceManager.dismiss();
        } catch (Exception unused) {
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.preconfigured_kit_next_device_pairing_message, device.getDeviceName(this))).setPositiveButton(R.string.ok, new OptionClickListener(this, device, defaultIndex)).show();
    }
}
