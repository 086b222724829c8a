/*
 * Routes a dialog option click to one of several screens, chosen by the kind code given at
 * construction. Both the activity and the untyped payload are cast to the types that code expects.
 * Kinds 0 to 4 start a device scan, send a lock setting, start an OTA update, collapse a kit
 * device group, and pick a location avatar source. Any other kind updates a reservation's time
 * range from a picker. Only kind 4 reads the clicked item index.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.RoomSchedule;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.location.ActivityHost;
import app.location.AuthenticatedRequest;
import app.location.LocationApi;
import app.location.LocationCacheCallback2;
import app.location.LocationUpdater;
import app.reservations.tasks.ReservationConfigController;
import app.reservations.tasks.ReservationHost;
import api.ApiRequest;
import util.HeaderUtils;

import java.util.Calendar;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final ZalnovelActivity activity;
    /**
     * Meaning depends on kind: a Device, a NumberPicker, an Intent, a Device, an array of option
     * labels, or a picker View. A mismatched kind and payload throws ClassCastException in
     * onClick.
     */
    public final Object payload;
    public final int kind;

    public OptionClickListener(ZalnovelActivity genericActivity, Object object, int n) {
        this.kind = n;
        this.activity = genericActivity;
        this.payload = object;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        int kind = this.kind;
        Object object = this.payload;
        ZalnovelActivity activity = this.activity;
        switch (kind) {
            case 0: {
                DeviceLinkActivity linkActivity = (DeviceLinkActivity) activity;
                Device device = (Device) object;
                dialogInterface.dismiss();
                Intent intent = new Intent(linkActivity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device);
                intent.putExtra("request_code", 1);
                // The category extra is copied only when present, so no -1 default is forwarded to
                // the scan screen.
                if (linkActivity.getIntent().hasExtra("category")) {
                    intent.putExtra("category", linkActivity.getIntent().getIntExtra("category", -1));
                }
                // The scan opens on the linked device's current room, which the user cannot change
                // there. Request code 602 identifies its result.
                intent.putExtra("room", linkActivity.presenter.device.roomUid);
                intent.putExtra("room_editable", false);
                linkActivity.startActivityForResult(intent, 602);
                return;
            }
            case 1: {
                DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) activity;
                NumberPicker picker = (NumberPicker) object;
                settingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(settingsActivity);
                settingsActivity.loadingDialog.prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = settingsActivity.presenter;
                // The picker value is read after the loading dialog is shown. Only a GowayLock
                // device starts DeviceTaskRunnable with it; any other device gets the
                // not-supported message instead.
                int value = picker.getValue();
                if (!(presenter.device instanceof GowayLock)) {
                    ((DeviceSettingsActivity) presenter.activity).showActionNotSupported();
                } else {
                    new Thread(new DeviceTaskRunnable(value, 2, presenter)).start();
                }
                return;
            }
            case 2: {
                ScanDeviceActivity.startDeviceOta((ScanDeviceActivity) activity, (Intent) object);
                return;
            }
            case 3: {
                LocationKitDevicesActivity kitActivity = (LocationKitDevicesActivity) activity;
                dialogInterface.dismiss();
                kitActivity.collapseGroup(DeviceCardView.ActionButtonId.ONE, (Device) object);
                return;
            }
            case 4: {
                LocationSettingsActivity settingsActivity = (LocationSettingsActivity) activity;
                CharSequence[] options = (CharSequence[]) object;
                // The chosen item is matched by its localized label text, so the payload array
                // must hold exactly these resource strings.
                if (options[n].equals(settingsActivity.getString(R.string.take_photo))) {
                    ActivityHost callback = settingsActivity.presenter.callback;
                    // A result other than 0 (PackageManager.PERMISSION_GRANTED) means camera
                    // permission is missing. In that case permission is requested with code 1 and
                    // the camera is not opened on this click.
                    if (androidx.core.content.ContextCompat.checkSelfPermission((Context) callback, "android.permission.CAMERA") != 0) {
                        Activity hostActivity = (Activity) callback;
                        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, "android.permission.CAMERA")) {
                            androidx.core.app.ActivityCompat.requestPermissions(hostActivity, new String[]{"android.permission.CAMERA"}, 1);
                        } else {
                            androidx.core.app.ActivityCompat.requestPermissions(hostActivity, new String[]{"android.permission.CAMERA"}, 1);
                        }
                    } else {
                        // Request code 4 marks a camera result; the gallery pick below uses 5.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        ((Activity) callback).startActivityForResult(intent, 4);
                    }
                } else if (options[n].equals(settingsActivity.getString(R.string.choose_gallery))) {
                    LocationUpdater presenter = settingsActivity.presenter;
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    ActivityHost callback = presenter.callback;
                    ((Activity) callback).startActivityForResult(Intent.createChooser(intent, ((Context) callback).getString(R.string.select_picture)), 5);
                } else if (options[n].equals(settingsActivity.getString(R.string.remove_avatar))) {
                    LocationUpdater presenter = settingsActivity.presenter;
                    LocationApi api = presenter.helper;
                    Context context = (Context) presenter.callback;
                    Location location = presenter.location;
                    // Removal is sent to the location's logo upload endpoint, built from the
                    // api_url resource and the location uid. The request uses callback mode 1 and
                    // is queued on the application-wide request queue.
                    String url = context.getString(R.string.api_url) + "/api/1.0/location/customization/upload/logo/" + location.uid;
                    AuthenticatedRequest request = new AuthenticatedRequest(url, new LocationCacheCallback2(api, location, context, 1),
                            new ApiRequest(context, "LOCATION_CUSTOMIZATION_UPLOAD_BACKGROUND"), context);
                    ZalnovelAPP.instance.enqueue(request);
                }
                return;
            }
            // Sets the reservation end from the picker, after aligning the start's minute with the
            // picked end's minute.
            default: {
                ReservationConfigCreationActivity reservationActivity = (ReservationConfigCreationActivity) activity;
                View view = (View) object;
                Calendar calendar = reservationActivity.getCalendarFromPicker(view);
                ReservationConfigController controller = reservationActivity.presenter;
                RoomSchedule settings = controller.settings;
                ReservationHost host = controller.activity;
                Context context = (Context) host;
                Calendar begin = settings.startCalendar(context);
                boolean beginChanged = false;
                if (begin != null) {
                    // Calendar field 12 is MINUTE. Example: a start of 09:15 and a picked end of
                    // 10:30 move the start to 09:30, which is then checked against 10:30.
                    int beginMinute = begin.get(12);
                    int minute = calendar.get(12);
                    if (beginMinute != minute) {
                        begin.set(12, minute);
                        beginChanged = true;
                    }
                }
                // With no start there is nothing to check. Otherwise values are stored only if
                // validateTimeRange accepts them, with a changed start stored before the end. The
                // views are refreshed from the settings either way.
                if (begin == null || controller.validateTimeRange(begin, calendar)) {
                    if (beginChanged) {
                        controller.settings.setBegin(context, begin);
                    }
                    controller.settings.setEnd(context, calendar);
                }
                ((ReservationConfigCreationActivity) host).refreshViews(controller.settings, controller.editing);
                return;
            }
        }
    }
}
