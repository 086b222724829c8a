/*
 * Shows one device's detail screen: a RecyclerView filled by a DeviceDetailAdapter, a
 * pull-to-refresh layout, an options menu gated by the user's role, and dialogs shown after a
 * first link. A DeviceInfoPresenter built in onCreate holds the device, user role, receivers and
 * activity, and nearly every method reads from it. Background work is handed to runnables started
 * on new threads, each given the presenter and an integer selector. Results return through
 * displayDevice and the other host methods, reached by casting presenter.host to this class.
 * Activity results, pause and destroy trigger further device actions, and loadingDialog is shared
 * between the methods that show a ConnectingDialogFragment and dismissLoading, which closes it.
 */
package com.sylemex.zalnovel.devices;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.MultiTaskRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utilities.AppUtils;
import app.utilities.ListItemModel;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import app.callbacks.DeviceActionRunnable;
import app.callbacks.DeviceActionTask5;
import app.callbacks.DeviceInfoRunnable2;
import app.callbacks.DeviceTaskRunnable2;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DeviceActionRunnable7;
import app.callbacks.DeviceDetailAdapter;
import app.callbacks.DeviceInfoClickListener;
import app.callbacks.DeviceInfoClickListener2;
import app.callbacks.DeviceInfoDialogListener;
import app.callbacks.DeviceInfoHost;
import app.callbacks.DialogDismissListener2;
import app.triggers.TriggerListAdapter;
import app.callbacks.VideoListAdapter;
import com.sylemex.zalnovel.legacy.ZalnovelVisionVoiceCallActivity;
import app.device.MovementDevice;
import app.device.Plug30Device;
import app.listeners.ActivityClickListener;
import broadcast.BroadcastHelper;
import database.DatabaseHelper;
import device.ui.ConnectingDialogFragment;
import app.background.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own swipe listener and as the DeviceInfoHost; the fields below are public, so
 * other classes can read and replace them.
 */
public class DeviceInfoActivity extends ZalnovelActivity implements SwipeRefreshLayout.OnRefreshListener, DeviceInfoHost {

  public static final int DEFAULT_CODE = 0;
  /**
   * Assigned in onCreate; every other method dereferences it, so none of them may run before
   * onCreate.
   */
  public DeviceInfoPresenter presenter;
  public SwipeRefreshLayout swipeRefreshLayout;
  public RecyclerView recyclerView;
  /**
   * Replaced each time a loading dialog is shown, so dismissLoading can reach only the most recent
   * one.
   */
  public ConnectingDialogFragment loadingDialog;

  /**
   * @see androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
   */
  @Override
  public final void onRefresh() {
    ((DeviceInfoActivity) this.presenter.host).displayDevice(this.presenter.device, this.presenter.userRole);
    // The redraw above uses the cached device and also stops the swipe spinner, since
    // displayDevice sets refreshing to false; this thread then starts the same background step
    // onCreate starts.
    new Thread(new DeviceInfoRunnable2(this.presenter, 0)).start();
  }

  /**
   * Looks in the local "device" table for a remote device of one of three access types in the same
   * room as the shown device, then acts on the first one found or shows the error state.
   */
  public final void loadRoomDevice() {
    Device device = this.presenter.device;
    ZalnovelActivity activity = this.presenter.activity;
    Room room = device.getRoom(activity);
    // These type codes are joined into an SQL IN list below.
    Device.DeviceType[] types = {Device.DeviceType.ACCESS_DOOR,
        Device.DeviceType.EFR32_EASY_PARKING_WIFI,
        Device.DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI};
    SQLiteDatabase db = DatabaseHelper.getInstance(activity).getReadableDatabase();
    StringBuilder builder = new StringBuilder();
    for (Device.DeviceType type : types) {
      builder.append(type.code);
      builder.append(",");
    }
    // Drops the trailing comma, so codes a, b and c become "a,b,c"; the array is never empty, so
    // lastIndexOf always finds a comma here.
    builder.deleteCharAt(builder.lastIndexOf(","));
    // The type codes are inlined as text, while the room uid is bound as a parameter; the bare
    // "remote" condition keeps only rows where that column is non-zero, as SQLite treats it as a
    // truth value.
    Cursor cursor = db.query("device", null, "type IN (" + builder + ") AND room_uid=? AND remote",
        new String[]{room.uid}, null, null, null);
    ArrayList<Device> devices = new ArrayList<>();
    // Rows whose type parseCursor rejects are logged and skipped, so the list can be empty even
    // when rows matched.
    while (cursor.moveToNext()) {
      try {
        devices.add(Device.parseCursor(cursor));
      } catch (DeviceTypeNotSupportedException e) {
        e.printStackTrace();
      }
    }
    cursor.close();
    if (devices.isEmpty()) {
      ((DeviceInfoActivity) this.presenter.host).showErrorState();
    } else {
      // Only the first matching remote device is used; the cast assumes parseCursor returns a
      // GarageDoorDevice (the remote access kinds extend it) for these three types.
      GarageDoorDevice accessDevice = (GarageDoorDevice) devices.get(0);
      // Selector 3 picks the action that ActionTask runs on the chosen device.
      new Thread(new app.actions.ActionTask(3, this.presenter, accessDevice)).start();
    }
  }

  /**
   * Reads the shown device's children; an empty list goes to the empty-state callback, otherwise
   * TaskRunner with selector 1 handles them on a new thread.
   */
  public final void loadChildDevices() {
    List<Device> children = this.presenter.device.getChildren(this.presenter.activity);
    if (children.isEmpty()) {
      ((DeviceInfoActivity) this.presenter.host).showChildrenEmptyState();
    } else {
      new Thread(new TaskRunner(1, this.presenter, children)).start();
    }
  }

  /**
   * Same child lookup as loadChildDevices, but an empty list is reported as a load error and a
   * MultiTaskRunnable with selector 3 does the work.
   */
  public final void refreshChildDevices() {
    List<Device> children = this.presenter.device.getChildren(this.presenter.activity);
    if (children.isEmpty()) {
      ((DeviceInfoActivity) this.presenter.host).showChildrenLoadError();
    } else {
      new Thread(new MultiTaskRunnable(3, this.presenter, children)).start();
    }
  }

  public final void dismissLoading() {
    // Does nothing when no dialog was ever created or it is no longer showing.
    if (this.loadingDialog != null && this.loadingDialog.isDialogShowing()) {
      this.loadingDialog.dismiss();
    }
  }

  /**
   * Clears the adapter's playing flag and redraws only position 0, leaving other rows untouched.
   */
  public final void resetAdapterViews() {
    // Only DeviceDetailAdapter is ever installed on this screen (the video list's error/permission
    // panels of the old VideoListAdapter branch do not exist).
    if (this.recyclerView.getAdapter() instanceof DeviceDetailAdapter) {
      DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.recyclerView.getAdapter();
      adapter.isPlaying = false;
      adapter.notifyItemChanged(0);
    }
  }

  /**
   * Sets the title from the device description and creates the adapter only when none is
   * installed, so an existing adapter keeps the device it already holds.
   */
  public final void setupAdapter() {
    if (this.getSupportActionBar() != null) {
      this.getSupportActionBar().setTitle(this.presenter.device.desc);
    }
    if (this.recyclerView.getAdapter() == null) {
      if (this.getSupportActionBar() != null) {
        this.getSupportActionBar().setTitle(this.presenter.device.desc);
      }
      this.recyclerView.setAdapter(new DeviceDetailAdapter(this, this.presenter.device, this.presenter.userRole));
    }
  }

  public final void showErrorState() {
    // The remote-device panel belonged to the video list adapter, which this screen never
    // installs; DeviceDetailAdapter has no such panel, so there is nothing to switch here.
  }

  /**
   * Asks the user to wait for calibration; the two listener classes are reused by other dialogs
   * with different selectors, so the integer passed to each decides which action runs.
   */
  public final void showCalibrationDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    String message = this.getString(R.string.calibration_wait_message);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.next, new DeviceInfoClickListener2(this, 1));
    builder.setNegativeButton(android.R.string.cancel, new DeviceInfoDialogListener(this, 2));
    builder.show();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Refreshes only on RESULT_OK with a result intent.
      case 20002: {
        if (resultCode == RESULT_OK && data != null) {
          this.onRefresh();
        }
        break;
      }
      case 20001: {
        if (resultCode == RESULT_OK && data != null) {
          // The returned intent is passed to the presenter to start the over-the-air update.
          this.presenter.startOta(data);
        }
        break;
      }
      case 20000: {
        if (resultCode == RESULT_OK && data != null) {
          new Thread(new MultiTaskRunnable(2, this.presenter, data)).start();
        }
        break;
      }
      // RESULT_CANCELED is 0, so here a cancelled result that carries a "trigger" extra adds that
      // trigger to a trigger list adapter; both this case and 10000 then reach the full data-set
      // redraw below.
      case 95:
        if (resultCode == 0) {
          if (data != null && data.hasExtra("trigger") && this.recyclerView.getAdapter() instanceof TriggerListAdapter) {
            Trigger trigger = data.getParcelableExtra("trigger");
            ((TriggerListAdapter) this.recyclerView.getAdapter()).addTrigger(trigger);
          }
        } else if (resultCode == 1 && data != null && this.recyclerView.getAdapter() instanceof TriggerListAdapter) {
          data.getStringExtra("uid");
          throw null;
        }
        // Fall through
      case 10000:
        this.recyclerView.getAdapter().notifyDataSetChanged();
        break;
      // Request 94 comes from the program screen opened from the menu, and it acts only when
      // automatic mode was still off.
      case 94:
        if (resultCode == RESULT_OK) {
          if (!this.presenter.device.thermostatAutomatic) {
            if (this.presenter.device instanceof Plug30Device) {
              // A Plug30Device hands the change to a background task, while other devices get both
              // flags set locally first.
              new Thread(new DeviceTaskRunnable2(this.presenter, 0)).start();
            } else {
              this.presenter.device.thermostatAutomatic = true;
              this.presenter.device.thermostatEnabled = true;
              // A thermostat runs the program itself: it gets the cloud's program over Bluetooth.
              if (this.presenter.device.type == Device.DeviceType.THERMOSTAT) {
                // The loading dialog is stored in loadingDialog so that dismissLoading can close
                // it after the DeviceActionRunnable with selector 1 finishes.
                this.loadingDialog = new ConnectingDialogFragment();
                this.loadingDialog.prepare();
                this.loadingDialog.show(this.getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionRunnable(this.presenter, 1)).start();
              }
            }
          }
        }
        break;
      // Request 91 is the settings screen opened from the menu; only a result code of 91 closes
      // this screen as well.
      case 91:
        if (resultCode == 91) {
          this.finish();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_device_info);
    super.onCreate(savedInstanceState);
    // get the recyclerView
    this.recyclerView = this.findViewById(R.id.recyclerView);
    // Declares that the list's own size does not depend on its contents.
    this.recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    layoutManager.scrollToPosition(0);
    this.recyclerView.setLayoutManager(layoutManager);
    // Get swipe layout
    this.swipeRefreshLayout = this.findViewById(R.id.swipe_container);
    this.swipeRefreshLayout.setOnRefreshListener(this);
    // init presenter >> setup view >> refresh
    this.presenter = new DeviceInfoPresenter(this);
    // The list and swipe layout must be assigned before this point, because displayDevice stops
    // the spinner and installs the adapter on them.
    Device device = this.presenter.device;
    ((DeviceInfoActivity) this.presenter.host).displayDevice(device, this.presenter.userRole);
    new Thread(new DeviceInfoRunnable2(this.presenter, 0)).start();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    Location.UserSettings.PermissionType userRole = this.presenter.userRole;
    // The settings menu appears only for a known role whose permissions allow editing settings,
    // and its program item is shown only for thermostats.
    if (userRole != null && LocationPermissions.forRole(userRole.code).canEditSettings) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.device_settings, menu);
      menu.findItem(R.id.action_program).setVisible(this.presenter.device.type == Device.DeviceType.THERMOSTAT);
    }
    // A Vision camera (ACTIVE_BRAIN) is talked through from its screen.
    if (this.presenter.device != null && this.presenter.device.isBrain()) {
      this.getMenuInflater().inflate(R.menu.vision_voice_call, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @SuppressLint("StaticFieldLeak")
  @Override
  public final void onDestroy() {
    super.onDestroy();
    Intent intent = new Intent("com.sylemex.zalnovel.utils.ui.SettingsToggle.DISABLE_RECEIVER");
    // lbm is an inherited broadcast manager field; this tells listeners for this action to disable
    // their receiver.
    this.lbm.sendBroadcast(intent);
    // Detaching the adapter releases its views before the presenter's cleanup below.
    this.recyclerView.setAdapter(null);
    BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this.presenter.activity);
    broadcastHelper.unregisterReceiver(this.presenter.statusReceiver);
    Device device = this.presenter.device;
    if (device != null) {
      // Ordinal checks here, in onPause and in displayDevice depend on the declaration order of
      // Device.DeviceType, so reordering that enum changes which types match.
      int ordinal = device.type.ordinal();
      // The status receiver is always unregistered; the change receiver is left alone for the
      // types at ordinals 7, 14, 17, 20 and 40.
      if (ordinal != 7 && ordinal != 14 && ordinal != 17 && ordinal != 20 && ordinal != 40) {
        broadcastHelper.unregisterReceiver(this.presenter.changeReceiver);
      }
    }
    // onPause starts the same task for ordinals 17 and 40, so those types run it twice when paused
    // and then destroyed.
    new Thread(new DeviceActionTask5(this.presenter, 0)).start();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == android.R.id.home) {
      this.finish();
      return true;
    } else if (item.getItemId() == R.id.action_device_settings) {
      if (this.recyclerView != null && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getClass() == VideoListAdapter.class) {
        throw null;
      } else {
        Intent intent = new Intent(this, DeviceSettingsActivity.class);
        intent.putExtra("uid", this.presenter.device.uid);
        // Opened with request 91, so a result code of 91 from settings also finishes this screen
        // in onActivityResult.
        this.startActivityForResult(intent, 91);
      }
      return true;
    } else if (item.getItemId() == R.id.action_vision_voice_call) {
      // Started without a request code, so it returns no result here.
      this.startActivity(new Intent(this, ZalnovelVisionVoiceCallActivity.class).putExtra("uid", this.presenter.device.uid));
      return true;
    } else if (item.getItemId() == R.id.action_program) {
      // The program screen returns OK once automatic mode is on (request 94).
      Intent intent = new Intent(this, ZalnovelThermostatProgramActivity.class);
      intent.putExtra("uid", this.presenter.device.uid);
      // Device.DeviceType is an enum, so this uses the Serializable overload of putExtra.
      intent.putExtra("type", this.presenter.device.type);
      this.startActivityForResult(intent, 94);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onPause() {
    super.onPause();
    Device device = this.presenter.device;
    if (device != null) {
      // Ordinals 17 and 40 start the task that onDestroy also runs, and ordinal 24 sets the plug's
      // consumption state to 0.
      switch (device.type.ordinal()) {
        case 17:
        case 40:
          new Thread(new DeviceActionTask5(this.presenter, 0)).start();
          break;
        case 24: {
          try {
            ((Plug30Device) this.presenter.device).setConsumptionState(this, 0);
          } catch (FailureDeviceActionException failureDeviceActionException) {
            // A failed state change is only logged, and the pause continues.
            failureDeviceActionException.printStackTrace();
          }
          break;
        }
        default:
          break;
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request 1 is handled; every other code returns at once.
    switch (requestCode) {
      default:
        return;
      case 1: {
        // An empty result array, which a cancelled request can give, is handled as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (this.recyclerView.getAdapter() instanceof VideoListAdapter) {
            throw null;
          }
        } else if (this.recyclerView.getAdapter() instanceof VideoListAdapter) {
          throw null;
        }
      }
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    // Runs each time the screen comes back from being stopped, for example after returning from
    // settings or the program screen.
    this.presenter.refresh();
  }

  public final void showChildrenEmptyState() {
    // As showErrorState: the children panel was the video list adapter's, never installed here.
  }

  public final void showChildrenLoadError() {
    // As showErrorState: the linked-children panel was the video list adapter's, never installed
    // here.
  }

  public final void clearAdapterSelection() {
    if (this.recyclerView.getAdapter() instanceof VideoListAdapter) {
    }
  }

  public final void removeItem(DeviceCardView.ActionButtonId action) {
    // After onDestroy the adapter is null, and the call does nothing.
    DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.recyclerView.getAdapter();
    if (adapter != null) {
      // Removes the action from the pending set and redraws only position 0.
      adapter.pendingActions.remove(action);
      adapter.notifyItemChanged(0);
    }
  }

  /**
   * Sends the location's NFC card list to the device again (the "update" button of the alert shown
   * when the device's list is out of sync); the loading dialog stays up until the sync posts its
   * result.
   */
  public void reload() {
    this.loadingDialog = new ConnectingDialogFragment();
    this.loadingDialog.prepare();
    this.loadingDialog.show(this.getSupportFragmentManager(), "Loading");
    // Selector 0 picks the card-list sync inside DeviceActionRunnable7.
    new Thread(new DeviceActionRunnable7(this.presenter, 0)).start();
  }

  /**
   * Shows the same loading dialog as reload but runs DeviceActionRunnable with selector 7,
   * replacing any previous loadingDialog reference.
   */
  public final void startLoading() {
    this.loadingDialog = new ConnectingDialogFragment();
    this.loadingDialog.prepare();
    this.loadingDialog.show(this.getSupportFragmentManager(), "Loading");
    new Thread(new DeviceActionRunnable(this.presenter, 7)).start();
  }

  public final void displayDevice(Device device, Location.UserSettings.PermissionType userRole) {
    // Stops the spinner on every display, whether it comes from onCreate, a swipe or a background
    // result.
    this.swipeRefreshLayout.setRefreshing(false);
    // On the first display the adapter is created. Later displays rebuild the same
    // DeviceDetailAdapter with the new device. Any other adapter type is left as it is.
    if (this.recyclerView.getAdapter() == null) {
      this.recyclerView.setAdapter(new DeviceDetailAdapter(this, device, userRole));
    } else if (this.recyclerView.getAdapter() instanceof DeviceDetailAdapter) {
      DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.recyclerView.getAdapter();
      adapter.device = device;
      adapter.buildItems();
      adapter.notifyDataSetChanged();
    }
    // Load menu actions
    this.invalidateOptionsMenu();
    if (this.getSupportActionBar() != null) {
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setTitle(device.desc);
    }
    // The first-link dialogs are chosen by the type of presenter.device, not by the device passed
    // in; ordinals 16, 52 and 62 may show the location dialog and then always show the parking
    // dialog on top of it.
    if (this.getIntent().getBooleanExtra("first_link", false)) {
      Location location = Location.getLocation(this.presenter.activity);
      DeviceInfoActivity host = (DeviceInfoActivity) this.presenter.host;
      switch (this.presenter.device.type.ordinal()) {
        case 16:
        case 52:
        case 62: {
          if (!location.hasCoordinates()) {
            host.showConfigureLocationDialog();
          }
          host.showParkingAutomaticDialog();
          break;
        }
        case 46: {
          host.showMovementSafeAccessDialog(this.presenter.device);
          break;
        }
        case 54:
          host.askThermostatMode();
          break;
        default:
          break;
      }
    }
    // The banner fields carry resource ids: iconRes and backgroundRes get string lines, textColor
    // a drawable, and paddingDp a third string line chosen by SDK level, with API 26 (Android O)
    // and newer getting the "_add" text and older versions the "_config" text.
    if (device.supportsWidget() == DeviceInfo.SupportLevel.SUPPORTED) {
      ListItemModel banner = new ListItemModel();
      banner.title = "widget_banner";
      banner.iconRes = R.string.banner_device_widget_line1;
      banner.backgroundRes = R.string.banner_device_widget_line2;
      banner.textColor = R.drawable.icono_widget_deg;
      banner.paddingDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.string.banner_device_widget_line3_add : R.string.banner_device_widget_line3_config;
      banner.clickListener = new ActivityClickListener(2, this, device);
      banner.enabled = false;
      this.showBanner(banner);
    }
  }

  private void showConfigureLocationDialog() {
    // Accept runs DeviceInfoClickListener with selector 1, and cancel uses AppUtils.looperExecutor
    // as its click listener.
    new AlertDialog.Builder(this).setMessage(R.string.location_coordinates_configure_dialog).setPositiveButton(R.string.accept, new DeviceInfoClickListener(this, 1)).setNegativeButton(R.string.cancel, AppUtils.looperExecutor).show();
  }

  /**
   * Entry runs DeviceInfoDialogListener with selector 0, and exit runs DeviceInfoClickListener
   * with selector 0.
   */
  private void askThermostatMode() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    String message = this.getString(R.string.question_thermostat_mode);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.access_type_entry, new DeviceInfoDialogListener(this, 0));
    builder.setNegativeButton(R.string.access_type_exit, new DeviceInfoClickListener(this, 0));
    builder.show();
  }

  private void showMovementSafeAccessDialog(Device device) {
    // Only movement devices have a kit and an access type to report; any other device shows
    // nothing.
    if (!(device instanceof MovementDevice)) {
      return;
    }
    MovementDevice movement = (MovementDevice) device;
    // The dialog appears only when kitUid is non-null, non-empty and different from the device's
    // own uid.
    if (movement.kitUid != null && !movement.kitUid.isEmpty() && !movement.kitUid.equals(movement.uid)) {
      // ENTRY fills the message with the entry text, and any other access type fills it with the
      // exit text.
      String message = this.getString(R.string.access_type_dialog_movement_safe_access, movement.accessType == Device.AccessType.ENTRY ? this.getText(R.string.access_type_entry) : this.getText(R.string.access_type_exit));
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.accept, new DialogDismissListener2(1));
      builder.show();
    }
  }

  /**
   * Enable runs DeviceInfoClickListener2 with selector 0; the neutral cancel button uses
   * DeviceInfoDialogListener with selector 0, the same pair as the thermostat dialog's entry
   * button.
   */
  private void showParkingAutomaticDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    builder.setTitle(this.getString(R.string.mod_device_parking_automatic_title));
    builder.setMessage(this.getString(R.string.mod_device_parking_automatic_warning));
    builder.setPositiveButton(R.string.mod_device_parking_automatic_enable, new DeviceInfoClickListener2(this, 0));
    CharSequence text = this.getText(R.string.cancel);
    DeviceInfoDialogListener onClickListener = new DeviceInfoDialogListener(this, 0);
    builder.setNeutralButton(text, onClickListener);
    builder.show();
  }

}
