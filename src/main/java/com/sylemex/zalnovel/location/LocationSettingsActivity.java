/*
 * The settings screen for the current location. onCreate loads the location, derives a
 * LocationPermissions set from the user's permission type, and then shows, hides, enables or wires
 * each section from those flags. Edits are handed to click and check listeners, to background
 * threads, or to the LocationUpdater held in presenter, which carries the location and a callback
 * to this activity. Results from picker screens come back through onActivityResult, keyed by
 * request code. refreshLocationViews rebinds the views and closes any progress dialog. presenter
 * must exist before initViews runs, and settings must be set before refreshLocationViews runs.
 */
package com.sylemex.zalnovel.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.user.UserInvitationsInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.maps.GoogleMap;

import api.ApiRequest;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;

import app.background.TaskRunner;
import app.background.UiTask;

import app.listeners.ActivityClickListener;
import app.listeners.DialogClickListener;

import app.data.User;

import app.callbacks.ClickDispatcher;
import app.callbacks.DialogActionClickListener;
import app.callbacks.DialogClickDispatcher;
import app.callbacks.DialogClickListener6;
import app.callbacks.DialogDismissListener;
import app.callbacks.OptionClickListener;
import app.callbacks.SettingsEditorActionListener;
import app.callbacks.ToggleCheckListener2;

import app.devices.MultiActionClickListener;

import device.ui.ConnectingDialogFragment;

import app.tasks.BackgroundTask;

import app.invitations.SwitchCheckedListener;

import androidx.core.graphics.drawable.DrawableCompat;

import app.invitation.ui.ToggleCheckListener;

import app.location.ActivityHost;
import app.location.InvitationInfoTask;
import app.location.LocationApi;
import app.location.LocationMapReadyCallback;
import app.location.LocationSaveListener;
import app.location.LocationUpdateRequest;
import app.location.LocationUpdater;
import app.location.LogoDownloadTask;
import app.location.LocationSettingsChangeListener;

import app.tasks2.RunnableTask;

import com.google.android.gms.maps.CameraUpdateFactory;

import geofencing.GeofenceRecord;


import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Circle;

import geofencing.GeofenceManager;
import geofencing.GeofenceRequest;


/**
 * presenter.callback is cast back to LocationSettingsActivity and to Context in several methods,
 * so the host given to LocationUpdater has to be an instance of this class.
 */
public class LocationSettingsActivity extends ZalnovelActivity implements ActivityHost {
    /**
     * Holds the same value as View.VISIBLE, which the methods below use directly.
     */
    public static final int VISIBLE = 0;
    public LinearLayout timezoneLayout;
    public LinearLayout mainWindowLayout;
    public LinearLayout coordinatesLayout;
    public LinearLayout mapDescriptionLayout;
    public TextView removeLocationErrorText;
    public Button removeLocationButton;
    public LinearLayout locationAccuracyLayout;
    public TextView locationAccuracyText;
    public Button decreaseAccuracyButton;
    public Button increaseAccuracyButton;
    public Button updatePositionButton;
    public Button removePositionButton;
    public Button forceEnterButton;
    public Button forceExitButton;
    public SwitchCompat notificationsSwitch;
    public SwitchCompat firmwareDevSwitch;

    public SwitchCompat shareDataSwitch;
    public LinearLayout locationIdLayout;
    public TextView locationIdText;
    public TextView timezoneText;
    public EditText locationNameEdit;
    public SegmentedGroup mainWindowGroup;
    public GoogleMap map;
    public RadioButton categoriesButton;
    public LinearLayout leftLayout;
    public RadioButton roomsButton;
    public LinearLayout shareDataLayout;
    public RadioButton devicesButton;
    public ConnectingDialogFragment progressDialog;
    public View colorView;
    public ImageView logoImage;
    public LinearLayout paymentsLayout;
    public LinearLayout invitationsLayout;
    /**
     * Visibility and editability flags derived in onCreate from the user's permission type. They
     * are null until then, and refreshLocationViews dereferences them.
     */
    public LocationPermissions settings;
    public LocationUpdater presenter;
    /**
     * The circle most recently drawn by showLocationOnMap. googleMap.clear() in onPositionSelected
     * removes it from the map before a new one is added.
     */
    public Circle marker;
    /**
     * -180 lies outside the valid latitude range of -90 to 90, so both fields start at a value no
     * real position has. Only onPositionSelected overwrites them.
     */
    public double lastLatitude = -180.0;
    public double lastLongitude = -180.0;


    /**
     * Shows a progress dialog and then starts BackgroundTask with the current location on a new
     * thread. refreshLocationViews dismisses progressDialog whenever it is still showing.
     */
    public void forceLocationEnter(View temp_view){

        progressDialog = new ConnectingDialogFragment(getString(R.string.sending), 3);
        progressDialog.prepare();
        progressDialog.show(getSupportFragmentManager(), "Loading");

        // If no current location is available, a toast is shown and no task is started.
        Location myLocation = Location.getCurrentLocation(this);

        if(myLocation==null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The work runs on its own thread so that the UI thread is not blocked while the request
        // is in flight.
        Thread thread = new Thread(new BackgroundTask(17, this, myLocation));
        thread.start();


    }

    /**
     * Follows the same steps as forceLocationEnter, but the thread runs a UiTask created with mode
     * 13.
     */
    public void forceLocationExit(View temp_view){

        progressDialog = new ConnectingDialogFragment(getString(R.string.sending), 3);
        progressDialog.prepare();
        progressDialog.show(getSupportFragmentManager(), "Loading");

        Location myLocation = Location.getCurrentLocation(this);

        if(myLocation==null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        Thread thread = new Thread(new UiTask(13, this, myLocation));
        thread.start();

    }

    // region Initialize methods

    /**
     * Initialize views and components.
     */
    public final void initViews() {
        // initViews re-resolves every view field and reapplies the accent tints. It runs once from
        // onCreate and again at the start of every refreshLocationViews, so each call leaves the
        // fields and tints freshly set.
        this.leftLayout = this.findViewById(R.id.linlaCustomization);
        this.shareDataLayout = this.findViewById(R.id.linlaShareData);

        this.timezoneLayout = this.findViewById(R.id.linlaTimezone);
        this.mainWindowLayout = this.findViewById(R.id.linlaMainWindow);

        this.coordinatesLayout = this.findViewById(R.id.linlaCoordinates);

        this.mapDescriptionLayout = this.findViewById(R.id.linlaMapDescription);

        this.removeLocationErrorText = this.findViewById(R.id.tvErrorRemoveLocation);
        this.removeLocationButton = this.findViewById(R.id.btnRemoveLocation);
        this.locationAccuracyLayout = this.findViewById(R.id.linlaLocationAccuracy);
        this.locationAccuracyText = this.findViewById(R.id.tvLocationAccuracy);
        this.decreaseAccuracyButton = this.findViewById(R.id.btnDecreaseAccuracy);
        this.increaseAccuracyButton = this.findViewById(R.id.btnIncreaseAccuracy);
        this.updatePositionButton = this.findViewById(R.id.btnUpdatePosition);
        this.removePositionButton = this.findViewById(R.id.btnRemovePosition);
        this.forceEnterButton = this.findViewById(R.id.btnForceEnter);
        this.forceExitButton = this.findViewById(R.id.btnForceExit);
        this.notificationsSwitch = this.findViewById(R.id.swNotifications);
        this.firmwareDevSwitch = this.findViewById(R.id.swFirmwareDev);
        shareDataSwitch = this.findViewById(R.id.swShareData);
        this.locationIdLayout = this.findViewById(R.id.linlaId);
        this.locationIdText = this.findViewById(R.id.tvLocationId);

        this.timezoneText = this.findViewById(R.id.tvTimezone);

        this.locationNameEdit = this.findViewById(R.id.editNameLocation);

        this.mainWindowGroup = this.findViewById(R.id.segMainWindow);
        this.categoriesButton = this.findViewById(R.id.btnCategories);
        this.roomsButton = this.findViewById(R.id.btnRooms);
        this.devicesButton = this.findViewById(R.id.btnDevices);

        this.colorView = this.findViewById(R.id.viewColor);
        this.logoImage = this.findViewById(R.id.ivLogo);

        this.paymentsLayout = this.findViewById(R.id.linlaPayments);
        this.invitationsLayout = this.findViewById(R.id.linlaInvitations);

        // Tint the views with the accent color

        int preferencesColor = this.getAccentColor();

        this.mainWindowGroup.setTintColor(preferencesColor);

        // SRC_ATOP paints the accent colour over the background's opaque pixels and keeps its
        // alpha, so each button keeps its shape and takes on the accent colour.
        this.decreaseAccuracyButton.getBackground().setColorFilter(preferencesColor, PorterDuff.Mode.SRC_ATOP);
        this.increaseAccuracyButton.getBackground().setColorFilter(preferencesColor, PorterDuff.Mode.SRC_ATOP);
        this.updatePositionButton.getBackground().setColorFilter(preferencesColor, PorterDuff.Mode.SRC_ATOP);

        int textColor = Color.GRAY;
        // A ColorStateList uses the first state set that matches. An unchecked switch matches
        // -state_checked and gets a grey thumb; a checked switch skips that entry and gets the
        // accent colour.
        ColorStateList defaultThumbColor = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                },
                new int[]{
                        textColor,
                        preferencesColor
                }
        );

        DrawableCompat.setTintList(this.notificationsSwitch.getThumbDrawable(), defaultThumbColor);
        DrawableCompat.setTintList(this.firmwareDevSwitch.getThumbDrawable(), defaultThumbColor);

        DrawableCompat.setTintList(shareDataSwitch.getThumbDrawable(), defaultThumbColor);

        // Payments are always hidden; invitations are shown only when the user has an invitation
        this.paymentsLayout.setVisibility(View.GONE);
        // In onCreate this line first runs before presenter.location is assigned, so the null
        // checks on each link of the chain stop a NullPointerException there. Any null link gives
        // GONE, and the next refreshLocationViews evaluates the chain again.
        this.invitationsLayout.setVisibility(this.presenter.location != null && this.presenter.location.userSettings != null && this.presenter.location.userSettings.invitationUid != null ? View.VISIBLE : View.GONE);
    }


    // endregion


    // region Map methods

    public final void showLocationOnMap(android.location.Location myLocation){
        ((Button)this.findViewById(R.id.btnRemovePosition)).setVisibility(View.VISIBLE);

        // The method shows the remove-position button, centres the camera on the position and
        // draws a filled circle around it.
        double latitude = myLocation.getLatitude();
        double longitude = myLocation.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);
        // Math.log(1) is 0, so this gives 16 - 0 / 0.693..., which is 16, a street-level zoom.
        int zoom = (int) (16 - Math.log(1) / Math.log(2));
        // The last two arguments are tilt and bearing. Zero for both gives a flat, north-up view.
        CameraPosition cameraPosition = new CameraPosition(latLng, zoom, 0, 0);

        this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        GoogleMap googleMap = this.map;
        CircleOptions circleOptions = new CircleOptions();

        circleOptions.center = new LatLng(latitude, longitude);

        // The radius is in metres. The value matches the accuracy of 300 that onPositionSelected
        // writes into the location.
        circleOptions.radius = 300;
        // The colour is ARGB: alpha 0x22 (about 13% opacity) over pure blue, so the map stays
        // visible under the circle.
        circleOptions.fillColor = 0x220000ff;
        // A zero stroke width draws the circle with no outline.
        circleOptions.strokeWidth = 0;

        // The returned Circle is kept so that it refers to the shape currently on the map.
        this.marker = googleMap.addCircle(circleOptions);
    }


    /**
     * Register a geofence around the location.
     */
    public final void addLocationGeofence(Location location){

        GeofenceManager m;

        // The geofence record is keyed by location.uid, so it is tied to this location's
        // identifier.
        m = GeofenceManager.getInstance(this);

        GeofenceRecord.Builder build = new GeofenceRecord.Builder();

        // Add the id
        build.requestId = location.uid;

        double latitude = location.lat;
        double longitude = location.lng;
        // Whatever accuracy the location reports, the radius is never below 200 m. For example, an
        // accuracy of 50 gives a radius of 200, and 350 stays 350.
        double accuracy = location.getAccuracy();
        accuracy = Math.max(accuracy, 200);
        float radius = (float) accuracy;

        build.regionType = 1;
        build.latitude = latitude;
        build.longitude = longitude;
        build.radius = radius;
        build.expirationDuration = -1;
        build.transitionTypes = 3;

        GeofenceRecord cc = build.build();

        // The built record is wrapped with this activity as context and handed to the shared
        // GeofenceManager instance.
        m.addGeofence(new GeofenceRequest(this, cc));

    }

    /**
     * Show the new position on the map and send it to the server.
     */
    public final void onPositionSelected(android.location.Location newPosition) {
        // The new coordinates are stored first, because the fields are read again below to update
        // presenter.location.
        this.lastLatitude = newPosition.getLatitude();
        this.lastLongitude = newPosition.getLongitude();

        GoogleMap googleMap = this.map;
        // Before the map is ready, LocationMapReadyCallback is given the position to draw once
        // getMapAsync delivers the map. Otherwise the map is cleared, so only one circle remains,
        // and the position is drawn at once.
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(new LocationMapReadyCallback(this, newPosition));
        } else {
            googleMap.clear();
            showLocationOnMap(newPosition);
        }

        LocationUpdater updater = this.presenter;
        // presenter.location is known to be non-null here, because onCreate finishes the activity
        // when it is null. The accuracy is fixed at 300, matching the circle radius.
        updater.location.lat = this.lastLatitude;
        updater.location.lng = this.lastLongitude;
        updater.location.accuracy = 300.0;

        // The callback is used as the Context for the request, so it must be an Activity or
        // another Context.
        Context context = (Context) updater.callback;
        Location location = updater.location;
        LocationApi api = updater.helper;

        // The URL is the api_url string resource followed by the location update path.
        // LocationSaveListener receives the same location object that was just modified.
        LocationUpdateRequest request = new LocationUpdateRequest(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/update"), new LocationSaveListener(api, location, context, 2), new ApiRequest(context, "LOCATION_UPDATE"), context, location);
        // The request is queued on the app-wide queue, and the RunnableTask thread starts whether
        // or not the map was ready above.
        ZalnovelAPP.instance.enqueue(request);
        new Thread(new RunnableTask(15, updater)).start();
    }
    // endregion

    public void managePaymentsMethod(View view){

        // The payments screen is started from presenter.callback rather than from this, so it uses
        // whatever Context the presenter was built with.
        Context context = (Context) this.presenter.callback;
        context.startActivity(new Intent(context, PaymentMethodManageActivity.class));

    }

    public void onInvitationCancelClick(View view){
        // InvitationInfoTask runs on its own thread with the presenter and mode 0, so the UI
        // thread does not wait on it.
        Thread thread = new Thread(new InvitationInfoTask(this.presenter, 0));
        thread.start();
    }

    public void onLocationDeleteClick(View view) {

        LocationSettingsActivity main = this;

        // Nothing happens until the user confirms. OK runs DialogClickListener6 with mode 3, and
        // Cancel goes to DialogDismissListener.
        new AlertDialog.Builder(main)

                .setTitle(getString(R.string.remove_location))
                .setMessage(getString(R.string.are_you_sure_want_delete))
                .setPositiveButton(android.R.string.ok, new DialogClickListener6(3, main))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.cancel, new DialogDismissListener(6))

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes handled here: 2 is a timezone choice, 3 a map position, 4 a camera
        // photo (started from onRequestPermissionsResult), 5 a gallery image and 6 an address. Any
        // other code is ignored.
        switch (requestCode) {
            // Handle choosing a new timezone
            case 2:
                // A null result returns from the whole method, so the timezone stays unchanged.
                if (data == null)
                    return;

                // A missing extra surfaces as an exception that is caught and only printed. For
                // example, without "selected" the index defaults to -1, options.get(-1) throws
                // IndexOutOfBoundsException, and no timezone is set.
                try {
                    ArrayList<String> options = data.getStringArrayListExtra("options");
                    int selected = data.getIntExtra("selected", -1);
                    String timezone = options.get(selected);

                    this.presenter.updateTimezone(timezone);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            // Position chosen by the user
            case 3:
                // Results other than RESULT_OK, such as a cancelled picker, leave the position
                // untouched.
                if(resultCode == Activity.RESULT_OK){
                    android.location.Location position = (android.location.Location) data.getParcelableExtra("position");
                    ActivityHost host = this.presenter.callback;
                    // A missing "position" extra shows an explanatory dialog instead of changing
                    // the position.
                    if (position != null) {
                        ((LocationSettingsActivity) host).onPositionSelected(position);
                    } else {
                        new AlertDialog.Builder((LocationSettingsActivity) host)
                                .setMessage(R.string.location_info_cannot_update_position_dialog)
                                .setPositiveButton(R.string.global_ok, AppUtils.looperExecutor)
                                .show();
                    }
                }
                break;

            // Photo taken with the camera
            case 4:
                if(resultCode == Activity.RESULT_OK){
                    // ACTION_IMAGE_CAPTURE is launched without an output Uri, so the camera
                    // returns a small thumbnail Bitmap under the "data" extra, and that thumbnail
                    // is what gets uploaded.
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    this.presenter.uploadLogo(imageBitmap);
                }
                break;

            // Image picked from the gallery
            case 5:
                if(resultCode == Activity.RESULT_OK){
                    Uri selectedImage = data.getData();

                    try {
                        // The full image is decoded from the content Uri. If reading fails, the
                        // IOException is printed and no upload happens.
                        Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage );
                        this.presenter.uploadLogo(imageBitmap);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Address chosen by the user
            case 6:
                if(resultCode == RESULT_OK){
                    Address address = data.getParcelableExtra("address_selected");
                    // A platform Location is built from the address so that an address pick goes
                    // through the same onPositionSelected path as a map pick. Only latitude and
                    // longitude are filled in.
                    android.location.Location position = new android.location.Location("");
                    position.setLatitude(address.getLatitude());
                    position.setLongitude(address.getLongitude());
                    ((LocationSettingsActivity) this.presenter.callback).onPositionSelected(position);
                }
                break;

        }

    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("DefaultLocale")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_info);

        // Setup activity
        super.onCreate(savedInstanceState);

        // The presenter is created before initViews, because initViews reads presenter.location.
        this.presenter = new LocationUpdater(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.location_info));
        }
        this.initViews();

        // When no location is selected the activity finishes and returns early, so the code below
        // can assume a non-null location.
        this.presenter.location = Location.getCurrentLocation(this);

        if (this.presenter.location == null) {
            this.finish();
            return;
        }

        // Retrieve permissions
        this.settings = LocationPermissions.fromPermissionType(this.presenter.location.userSettings.getPermissionTypeOrGuest());

        // Display layouts contents

        // Customization
        Location location = this.presenter.location;

        // The customization section needs both the location's customization feature and the user's
        // permission flag. If either is false, the section is hidden.
        if (location.features.isCustomizationEnabled() && this.settings.showCustomization) {
            this.leftLayout.setVisibility(View.VISIBLE);

            // Download logo picture
            if (location.logo != null && !location.logo.isEmpty()) {
                // The logo is downloaded on a background thread, and only when the location has a
                // non-empty logo value.
                new Thread(new LogoDownloadTask(this.presenter, 0)).start();
            }

            // Change color.
            String color = location.customizationColor;
            // A null, empty or unparsable colour falls back to grey_dark. For example, "#FF8800"
            // parses, while "orange-ish" makes Color.parseColor throw IllegalArgumentException,
            // which the catch below turns into grey.
            if ((color == null || color.isEmpty())) {
                this.colorView.setBackgroundColor(this.getColor(R.color.grey_dark));
            } else {
                try {
                    this.colorView.setBackgroundColor(Color.parseColor(location.customizationColor));
                } catch (Exception e) {
                    this.colorView.setBackgroundColor(this.getColor(R.color.grey_dark));
                }
            }
        } else {
            this.leftLayout.setVisibility(View.GONE);
        }

        // Coordinates
        if (this.settings.showCoordinates) {
            this.coordinatesLayout.setVisibility(View.VISIBLE);

            // TaskRunner runs on its own thread with mode 10 and the location.
            Thread thread = new Thread(new TaskRunner(10, this, location));
            thread.start();

            // Users who may move the position get listeners on the accuracy buttons. Users who may
            // not have every position control, the accuracy row and the map description hidden.
            if (this.settings.canModifyPosition) {
                this.decreaseAccuracyButton.setOnClickListener(new MultiActionClickListener(5, this, location));
                this.increaseAccuracyButton.setOnClickListener(new ActivityClickListener(6, this, location));
            } else {
                this.updatePositionButton.setVisibility(View.GONE);
                this.removePositionButton.setVisibility(View.GONE);
                this.increaseAccuracyButton.setVisibility(View.GONE);
                this.decreaseAccuracyButton.setVisibility(View.GONE);
                this.locationAccuracyLayout.setVisibility(View.GONE);
                this.mapDescriptionLayout.setVisibility(View.GONE);
            }
        } else {
            this.coordinatesLayout.setVisibility(View.GONE);
        }

        if(this.settings.showShareData){
            shareDataLayout.setVisibility(View.VISIBLE);
            // A null shareData value is shown as unchecked.
            Boolean sh = location.shareData;
            shareDataSwitch.setChecked(sh==null ? false : sh);

            if(this.settings.shareDataEditable){
                shareDataSwitch.setEnabled(true);

                // The listener is attached only when the value is editable, so a read-only switch
                // is both disabled and unwired.
                shareDataSwitch.setOnCheckedChangeListener(new ToggleCheckListener2(3, this));
            }
            else shareDataSwitch.setEnabled(false);
        }
        else shareDataLayout.setVisibility(View.GONE);

        // Timezone
        if (this.settings.showTimezone) {
            this.timezoneLayout.setVisibility(View.VISIBLE);

            // When the timezone is null, the text view keeps whatever text the layout gives it.
            if (location.timezone != null) {
                this.timezoneText.setText(location.timezone);
            }

            if (this.settings.timezoneEditable) {
                this.timezoneLayout.setOnClickListener(new DialogClickListener(14, this));
            }
        } else {
            this.timezoneLayout.setVisibility(View.GONE);
        }

        // Remove location
        if(location.userSettings.getPermissionTypeOrGuest() == Location.UserSettings.PermissionType.OWNER) {
            // Owners can be made to remove only an empty location: with checkLocationEmpty set, a
            // location that is not empty gets a disabled button and a visible error text.
            if (!this.settings.checkLocationEmpty) {
                this.removeLocationButton.setEnabled(true);
                this.removeLocationErrorText.setVisibility(View.GONE);
            } else {
                if (location.isEmpty(this)) {
                    this.removeLocationErrorText.setVisibility(View.GONE);
                    this.removeLocationButton.setEnabled(true);
                    this.removeLocationButton.setOnClickListener(new ClickDispatcher(11, this));
                } else {
                    this.removeLocationErrorText.setVisibility(View.VISIBLE);
                    this.removeLocationButton.setEnabled(false);
                }
            }
        }
        else{
            // Users who are not owners always get an enabled remove button wired to
            // ClickDispatcher, with no emptiness check.
            this.removeLocationButton.setEnabled(true);
            this.removeLocationButton.setOnClickListener(new ClickDispatcher(11, this));
            this.removeLocationErrorText.setVisibility(View.GONE);
        }

        // Notifications
        if (this.settings.showNotifications) {
            this.notificationsSwitch.setVisibility(View.VISIBLE);

            if (location.userSettings.notification != null) {
                // The switch shows the inverse of the stored flag: notification == true leaves it
                // unchecked, false checks it, and null leaves its default state.
                this.notificationsSwitch.setChecked(!location.userSettings.notification);
            }

            if(this.settings.notificationsEditable) {
                this.notificationsSwitch.setEnabled(true);
                this.notificationsSwitch.setOnCheckedChangeListener(new ToggleCheckListener(1, this));
            }
            else{
                this.notificationsSwitch.setEnabled(false);
            }
        } else {
            this.notificationsSwitch.setVisibility(View.GONE);
        }

        // Location name
        if (this.settings.showName) {
            this.locationNameEdit.setVisibility(View.VISIBLE);
            this.locationNameEdit.setText(location.name);

            if(this.settings.nameEditable) {
                this.locationNameEdit.setEnabled(true);
                // The name is sent through the editor action listener, which fires on the
                // keyboard's action key rather than on each keystroke.
                this.locationNameEdit.setOnEditorActionListener(new SettingsEditorActionListener(1, this));
            }
            else{
                this.locationNameEdit.setEnabled(false);
            }
        } else {
            this.locationNameEdit.setVisibility(View.GONE);
        }

        // Main window layout
        if (this.settings.showMainWindow) {
            this.mainWindowLayout.setVisibility(View.VISIBLE);
            // Avoid exceptions from caused by a bad/incompatible value of window type
            try {
                // Ordinal 3 selects Devices and ordinal 2 selects Rooms. Every other ordinal, 0
                // and 1 included, selects Categories. If getMainWindowType() returns null,
                // .ordinal() throws inside the try and no button is checked.
                switch (location.getMainWindowType().ordinal()) {
                    case 3:
                        this.mainWindowGroup.check(R.id.btnDevices);
                        break;
                    case 2:
                        this.mainWindowGroup.check(R.id.btnRooms);
                        break;
                    default:
                        this.mainWindowGroup.check(R.id.btnCategories);
                        break;
                }
            }
            catch(Exception e){
                // Unexpected value (null?)
            }

            if(this.settings.mainWindowEditable){
                this.mainWindowGroup.setEnabled(true);
                this.mainWindowGroup.setOnCheckedChangeListener(new LocationSettingsChangeListener(this, location));
            }
            else{
                // ViewGroup.setEnabled does not propagate to child views, so each radio button is
                // disabled as well.
                this.mainWindowGroup.setEnabled(false);
                this.categoriesButton.setEnabled(false);
                this.roomsButton.setEnabled(false);
                this.devicesButton.setEnabled(false);
            }
        } else {
            this.mainWindowLayout.setVisibility(View.GONE);
        }

        if(User.isSuperuser(this)){
            this.firmwareDevSwitch.setVisibility(View.VISIBLE);
            // The switch is checked only when firmwareUpdatesEnv equals 1. Every other value
            // leaves it unchecked.
            this.firmwareDevSwitch.setChecked(location.firmwareUpdatesEnv.intValue() == 1);
            this.firmwareDevSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(1, this));

            this.locationIdLayout.setVisibility(View.VISIBLE);
            // %08d zero-pads the id to at least eight digits. For example, 42 becomes "00000042".
            this.locationIdText.setText(this.getString(R.string.id_device, String.format("%08d", location.locId)));
        }
        else{
            this.firmwareDevSwitch.setVisibility(View.GONE);
            this.locationIdLayout.setVisibility(View.GONE);
            // The force enter and force exit buttons are hidden only here, so they stay visible
            // for superusers.
            this.forceEnterButton.setVisibility(View.GONE);
            this.forceExitButton.setVisibility(View.GONE);
        }

        // Refresh views
        this.refreshLocationViews(this.presenter.location);
    }

    public void removePosition(View view){

        // Only OK removes anything: it runs DialogActionClickListener with mode 3.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.modify_location))
                .setMessage(R.string.remove_position)
                .setPositiveButton(android.R.string.ok, new DialogActionClickListener(3, this))
                .setNegativeButton(android.R.string.cancel, AppUtils.looperExecutor) // do nothing
                .show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the Up (home) item as handled. Every other item returns false, so
        // the event goes on to other handlers.
        boolean r = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                r = false;
                break;
        }

        return r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which comes from a cancelled request, or a denial
                // does nothing. A grant launches the camera with request code 4, which
                // onActivityResult handles.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(takePictureIntent, 4);
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The soft keyboard is kept hidden on resume, so the focused name field does not open it
        // by itself.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public final void refreshLocationViews(Location location) {
        // initViews re-resolves the views, reapplies the tints and re-evaluates the invitations
        // row before the location values are bound.
        this.initViews();

        // The screen's background tasks leave progressDialog showing, and this is the place that
        // closes it.
        if (this.progressDialog != null && this.progressDialog.isDialogShowing()) {
            this.progressDialog.dismiss();
        }

        if (this.settings.showCoordinates) {
            if (this.settings.canModifyPosition && location.hasCoordinates()) {
                this.locationAccuracyLayout.setVisibility(View.VISIBLE);
                this.removePositionButton.setVisibility(View.VISIBLE);
                double accuracy = location.getAccuracy();
                // The cast truncates the accuracy toward zero. For example, 123.9 is shown as
                // "123m".
                this.locationAccuracyText.setText(((int)accuracy)+"m");
            } else {
                this.locationAccuracyLayout.setVisibility(View.GONE);
                this.removePositionButton.setVisibility(View.GONE);
            }
        }

        if (this.settings.showTimezone && location.timezone != null) {
            this.timezoneText.setText(location.timezone);
        }

        // Unlike onCreate, this also paints the action bar in the location colour, with the same
        // grey_dark fallback for a missing or unparsable value.
        if (location.features.isCustomizationEnabled() && this.settings.showCustomization) {

            this.leftLayout.setVisibility(View.VISIBLE);
            String customizationColor = location.customizationColor;

            int color;

            if (customizationColor != null && !customizationColor.isEmpty()) {
                try {
                    color = Color.parseColor(location.customizationColor);
                } catch (Exception e) {
                    color = this.getColor(R.color.grey_dark);
                }
            } else {
                color = this.getColor(R.color.grey_dark);
            }

            this.colorView.setBackgroundColor(color);
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } else {
            this.leftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Open the screen with the user's invitations information.
     */
    public void showMyInvitationInfo(View view){

        // presenter.callback is used as the Context to start the invitations screen.
        Context context = (Context) this.presenter.callback;

        Intent userIntent = new Intent(context, UserInvitationsInfoActivity.class);

        context.startActivity(userIntent);

    }

    /**
     * Create and show a dialog that asks to confirm updating the location position.
     */
    public void updatePosition(View view){

        // The position is changed only after the user confirms: OK runs DialogClickDispatcher with
        // mode 7, and Cancel does nothing.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.location_info_update_position_confirm)
                .setPositiveButton(R.string.global_ok, new DialogClickDispatcher(7, this))
                .setNegativeButton(android.R.string.cancel, AppUtils.looperExecutor)
                .show();
    }

    /**
     * Update the logo for the location
     * <p>
     * The user can pick a picture from the gallery or remove the current one
     */
    public void uploadLogo(View p){

        // The dialog reports the tapped item's index, so the order here (gallery, remove, cancel)
        // is the order OptionClickListener receives, along with the labels and mode 4.
        final CharSequence[] chars = new CharSequence[3];
        chars[0] = this.getString(R.string.choose_gallery);
        chars[1] = this.getString(R.string.remove_avatar);
        chars[2] = this.getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.add_photo));
        builder.setItems(chars, new OptionClickListener(this, chars, 4));
        builder.show();



    }

    /**
     * The colour picker of the location's customization; its OK button (DialogClickListener10)
     * sends the picked colour through outer's presenter.
     */
    public static class ColorDialog extends app.widgets.ColorPickerDialog {
        /**
         * The screen that created the dialog. The OK handler uses it to reach that screen's
         * presenter.
         */
        public final LocationSettingsActivity outer;

        public ColorDialog(LocationSettingsActivity outer, Context context) {
            super(context);
            this.outer = outer;
        }
    }

    public void selectBackgroundColor(View m){

        // The activity is passed as both the callback and the context of the picker.
        ColorPickerDialog dialog = new ColorPickerDialog(this, this);
        dialog.show();
    }


}
