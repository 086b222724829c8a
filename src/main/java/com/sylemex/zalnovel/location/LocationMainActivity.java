/*
 * Drives the main screen for one selected location: it binds the drawer, location spinner, page
 * pager and pull-to-refresh views, and redraws them from a LocationData snapshot passed to
 * renderState. Loading work is handed to a LocationMainPresenter through PresenterTask and similar
 * runnables, each started on a new Thread so it stays off the UI thread. onCreate must bind every
 * view before any renderState call, because renderState dereferences them without null checks. The
 * presenter field is shared by all handlers and stays null until a user is logged in, so the login
 * result rebuilds it. onActivityResult and onRequestPermissionsResult pick a follow-up by request
 * code, and the show* methods present dialogs, toasts or empty states.
 */
package com.sylemex.zalnovel.location;

import account.ActionCallback;

import com.google.android.gms.tasks.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.actions.ActionTask;
import app.background.UiTask;
import broadcast.BroadcastHelper;
import app.callbacks.ActionClickListener2;
import app.callbacks.ActionClickListener3;
import app.callbacks.SemaphoreInsertTask;
import app.callbacks.ClickActionListener;
import app.callbacks.ClickHandler2;
import app.callbacks.DialogClickListener10;
import app.callbacks.DialogClickListener7;
import app.callbacks.DialogClickDispatcher;
import app.callbacks.DialogDismissListener;
import compat.CompatUtils;
import app.data.CardInfo;
import app.data.User;
import app.invitations.ChoiceDialogClickListener;
import app.invitations.InvitationFormatter;
import app.listeners.ActionClickListener;
import app.listeners.LocationClickListener;
import app.listeners.PreviousDayListener;
import app.location.DialogClickListener;
import app.location.LocationData;
import app.location.LocationMainHost;
import app.location.LocationMainPresenterTask;
import app.location.LocationSpinnerAdapter;
import app.location.LocationTokenTask;
import app.location.PresenterTask;
import app.location.RoomButtonAdapter;
import pages.LocationPageFragment;
import pages.LocationPagerAdapter;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.user.checks.ZalnovelActivityRecognitionPermissionsCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelBluetoothEnabledCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationPermissionsCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationServicesCheck;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;

import geofencing.GeofenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main location screen that also serves as its own pull-to-refresh listener, so a swipe lands in
 * onRefresh.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LocationMainActivity extends ZalnovelActivity implements LocationMainHost, SwipeRefreshLayout.OnRefreshListener {

    //BEGIN -- Constants

    public static final int DEFAULT_FLAGS;

    static {
        // Assigned in a static block, so the field is not a compile-time constant and its value is
        // not inlined into classes that read it.
        DEFAULT_FLAGS = 0;
    }

    //END -- Constants

    //BEGIN -- Interface elements

    public DrawerLayout drawerLayout;
    // Drawer panel checked and opened by the Home button and onBackPressed.
    public LinearLayout leftDrawer;
    // Created in onCreate and registered as a drawer listener; onPostCreate and
    // onConfigurationChanged forward to it only when it is non-null.
    public DrawerToggle drawerToggle;

    // locationSelectionLayout gets the customization color on every onResume.
    public LinearLayout locationSelectionLayout, addLocationLayout, scanCardLayout;
    public TextView dividerLocationName;
    // addDeviceLayout is hidden on every renderState call, while the invitations, reservations and
    // room entries follow the location's permissions.
    public LinearLayout addDeviceLayout, addRoomLayout, addInvitationsLayout, reservationsLayout, shopLayout;

    public SwipeRefreshLayout swipeRefresh;

    // Null until onCreate binds it; its adapter is created only on the first renderState call that
    // carries a non-null device list.
    public Spinner locationSpinner = null;
    public ViewPager viewPager;

    // Set only in onCreateOptionsMenu, so renderState skips the badge while the menu has not been
    // created.
    public TextView advertiseCountView;

    // Redraws the whole screen from one state snapshot and can run repeatedly. state.location and
    // state.invites must be non-null, because both are read without checks.
    public final void renderState(LocationData state) {

        // The pager adapter is built only on the first render. Later renders reuse it and reach
        // its page through adapter.fragment.
        if(this.viewPager.getAdapter()==null) {

            this.viewPager.setPageMargin(5); //Modifies margin between pages

            LocationPagerAdapter pagerAdapter = new LocationPagerAdapter(this);
            this.viewPager.setAdapter(pagerAdapter);
            this.viewPager.setVisibility(View.VISIBLE);

        }

        // The first non-null device list creates the spinner adapter. Later lists only trigger
        // notifyDataSetChanged on the existing adapter, and a null list leaves the spinner as it
        // is.
        if (state.devices != null) {

            if(this.locationSpinner.getAdapter()==null){

                LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(this, state.devices);
                adapter.setDropDownViewResource(R.layout.spinner_location_item_drop_down);

                this.locationSpinner.setAdapter(adapter);
            } else {
                ((LocationSpinnerAdapter)this.locationSpinner.getAdapter()).notifyDataSetChanged();
            }
        }

        Location selectedLocation = state.location;

        // Still null if no render has carried devices yet, in which case the selection step is
        // skipped.
        LocationSpinnerAdapter adapter = (LocationSpinnerAdapter) this.locationSpinner.getAdapter();
        if(adapter != null) {
            this.locationSpinner.setSelection(adapter.getPosition(selectedLocation));
        }

        // Permissions derived from the user's permission type at the selected location decide
        // which drawer entries are shown below.
        LocationPermissions permissions = LocationPermissions.from(selectedLocation.userSettings.getPermissionTypeOrGuest());

        this.addDeviceLayout.setVisibility(View.GONE);

        // Invitations stay visible if normal invitations are enabled, or if superguest invitations
        // are enabled and the user is a superguest. Example: invitationsEnabled false,
        // superguestInvitationsEnabled true and isSuperguest false hides the entry.
        if(!permissions.invitationsEnabled && (!permissions.superguestInvitationsEnabled || !selectedLocation.userSettings.isSuperguest())){
            this.addInvitationsLayout.setVisibility(View.GONE);
        } else {
            this.addInvitationsLayout.setVisibility(View.VISIBLE);
        }

        // Reservations appear only when the permission allows them and the location also has
        // reservation rooms; either one missing hides the entry.
        if(!permissions.reservationsEnabled || !selectedLocation.hasReservationRooms(this.getApplicationContext())){
            this.reservationsLayout.setVisibility(View.GONE);
        } else {
            this.reservationsLayout.setVisibility(View.VISIBLE);
        }

        if(!permissions.roomsEnabled){
            this.addRoomLayout.setVisibility(View.GONE);
        } else {
            this.addRoomLayout.setVisibility(View.VISIBLE);
        }

        this.dividerLocationName.setText(selectedLocation.name);

        // Listeners are rebuilt on every render. The invitations and reservations listeners
        // capture selectedLocation, so rebuilding keeps them acting on the location currently
        // selected, not the one from an earlier render.
        this.addLocationLayout.setOnClickListener(new SemaphoreInsertTask(10, this));
        this.scanCardLayout.setOnClickListener(new ActionClickListener2(3, this));
        this.shopLayout.setOnClickListener(new ClickActionListener(9, this));
        this.addDeviceLayout.setOnClickListener(new PreviousDayListener(9, this));
        this.addRoomLayout.setOnClickListener(new ActionClickListener3(6, this));
        this.addInvitationsLayout.setOnClickListener(new LocationClickListener(8, this, selectedLocation));
        this.reservationsLayout.setOnClickListener(new ClickHandler2(6, this, selectedLocation));

        // Badge shows the invitation count capped at 99: 3 invites shows "3", 150 shows "99", and
        // 0 hides the badge. Visibility is set only when it actually changes.
        int invitationSize = state.invites.size();
        if (this.advertiseCountView != null) {
            if (invitationSize == 0) {
                if (this.advertiseCountView.getVisibility() != View.GONE) {
                    this.advertiseCountView.setVisibility(View.GONE);
                }
            } else {
                this.advertiseCountView.setText(String.valueOf(Math.min(invitationSize, 99)));
                if (this.advertiseCountView.getVisibility() != View.VISIBLE) {
                    this.advertiseCountView.setVisibility(View.VISIBLE);
                }
            }
        }

        // A null thumbnail leaves whatever logo was shown before.
        Bitmap bitmap = state.thumbnail;

        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);

            ImageView locationLogoView = this.findViewById(R.id.locationLogoView);
            locationLogoView.setImageDrawable(d);
        }

        // Stops the refresh spinner on every render, whether or not a swipe started it.
        this.swipeRefresh.setRefreshing(false);

        // Log entries reach the page only when the user has some access. With NO_ACCESS the page
        // is left untouched here; showNoAccessEmpty fills it instead.
        if(state.location.userSettings.getPermissionTypeOrGuest()!= Location.UserSettings.PermissionType.NO_ACCESS) {

            ArrayList items = state.logEntries;
            Location.UserSettings.PermissionType permissionType = state.location.userSettings.getPermissionTypeOrGuest();

            LocationPagerAdapter pagerAdapter = (LocationPagerAdapter) this.viewPager.getAdapter();
            if (pagerAdapter != null) {
                LocationPageFragment fragment = pagerAdapter.fragment;
                if (fragment != null) {
                    fragment.update(items, permissionType);
                }
            }
        }

        // Each pending invitation in cards opens its own dialog, so several invitations produce
        // stacked dialogs.
        ArrayList cards = state.cards;

        if(cards != null) {
            for(Invitation invitation : (ArrayList<Invitation>) cards) {
                this.showInvitationReceived(invitation);
            }
        }
    }

    // Toggle tied to the drawer, with open and close strings used as its accessibility
    // descriptions.
    public static final class DrawerToggle extends ActionBarDrawerToggle {

        public DrawerToggle(Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.string.open, R.string.close);
        }
    }

    // Single OK dialog; the OK handler is the shared AppUtils.delayedExecutor listener.
    public final void showNoLocationOwned() {
        new AlertDialog.Builder(this)
            .setMessage(this.getString(R.string.mod_cards_no_location_owned_message))
            .setPositiveButton(this.getString(android.R.string.ok), AppUtils.delayedExecutor)
            .show();
    }

    // Same single-button dialog as showNoLocationOwned, with a different message.
    public final void showNotConfigurationAllowed() {
        String message = getString(R.string.mod_cards_not_configuration_allowed);
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(this.getString(android.R.string.ok), AppUtils.delayedExecutor)
            .show();
    }

    // Configure passes the card to ChoiceDialogClickListener; Cancel uses a DialogDismissListener.
    public final void showCardNotConfigured(CardInfo card) {

        new AlertDialog.Builder(this)
            .setMessage(R.string.mod_cards_not_configured)
            .setPositiveButton(R.string.configure, new ChoiceDialogClickListener(3, this, card))
            .setNegativeButton(R.string.cancel, new DialogDismissListener(1))
            .show();
    }

    // Shown from onCreate when the launching intent carries the "deprecated" extra, offering
    // update or cancel.
    public final void showInvalidApiVersion() {

        new AlertDialog.Builder(this)
            .setMessage(this.getString(R.string.invalid_api_version_msg))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(this.getString(R.string.app_name))
            .setPositiveButton(this.getString(R.string.update), new DialogClickListener10(5, this))
            .setNegativeButton(this.getString(R.string.cancel), AppUtils.looperExecutor)
            .create()
            .show();
    }

    // Swipe handler. The refresh indicator keeps spinning until the next renderState call clears
    // it.
    @Override
    public final void onRefresh() {
        LocationMainPresenter presenter = this.presenter;

        Thread logTask = new Thread(new PresenterTask(presenter, 0));
        logTask.start();
    }

    // The isFinishing guard keeps a dialog from being attached to an activity that is going away.
    public final void showLocationError(int code) {
        if(this.isFinishing()) {
            return;
        }

        String message;
        DialogInterface.OnClickListener onClickListener = AppUtils.delayedExecutor;

        // Code 523 gets its own message. Any other code, for example 500, falls to the generic
        // location-creation error. Both branches return right after showing.
        switch(code) {
            case 523://Duplicate name

                message = this.getString(R.string.duplicate_name_location);
                new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(this.getString(R.string.accept), onClickListener)
                    .create().show();

                return;

            default:

                message = this.getString(R.string.there_was_an_error_creating_location);
                new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(this.getString(R.string.accept), onClickListener)
                    .create().show();

                return;

        }

    }

    // Null when no user was logged in at onCreate; set only once a LocationMainPresenter
    // constructor call succeeds, there or in the login result.
    public LocationMainPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // activity's onCreate runs.
        this.setContentView(R.layout.activity_menu);

        super.onCreate(savedInstanceState);

        // If no user is logged in, the login screen is started for result 102 and only the views
        // are bound here; onActivityResult then builds the presenter and starts the load.
        try {
            // The constructor throws UserNotLoggedException when no user is logged in, and that is
            // what routes this method to the login screen.
            this.presenter = new LocationMainPresenter(this);
        } catch(LocationMainPresenter.UserNotLoggedException ex){

            ex.printStackTrace();

            Intent intent = new Intent(this, UserLoginActivity.class);
            this.startActivityForResult(intent, 102);

            // The views are still bound below, but no initial load is started without a presenter.
        }

        // The Home button shows a white-tinted add icon and opens the drawer (see
        // onOptionsItemSelected). If loading the icon returns null, null is passed on and the
        // theme's default indicator is used.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Drawable drawable = CompatUtils.Drawables.loadDrawable(this, android.R.drawable.ic_input_add);
            if(drawable!=null){
                drawable.setColorFilter(this.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            this.getSupportActionBar().setHomeAsUpIndicator(drawable);

            this.getSupportActionBar().setHomeActionContentDescription(R.string.open);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }

        this.locationSelectionLayout = this.findViewById(R.id.linlaLocationSelection);
        this.locationSpinner = this.findViewById(R.id.spinnerLocations);
        this.viewPager = this.findViewById(R.id.pager);

        this.drawerLayout = this.findViewById(R.id.drawer_layout);
        // Adding the toggle as a drawer listener keeps its indicator state in step with drawer
        // slides.
        this.drawerToggle = new DrawerToggle(this, this.drawerLayout);

        this.drawerLayout.addDrawerListener(this.drawerToggle);

        this.leftDrawer = this.findViewById(R.id.left_drawer);

        this.addLocationLayout = this.findViewById(R.id.layoutAddLocation);
        this.scanCardLayout = this.findViewById(R.id.layoutScanCard);
        this.dividerLocationName = this.findViewById(R.id.tvDividerLocationName);
        this.addDeviceLayout = this.findViewById(R.id.layoutAddDevice);
        this.addRoomLayout = this.findViewById(R.id.layoutAddRoom);
        this.addInvitationsLayout = this.findViewById(R.id.layoutAddInvitations);
        this.reservationsLayout = this.findViewById(R.id.layoutReservations);
        this.shopLayout = this.findViewById(R.id.layoutShop);

        this.swipeRefresh = this.findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this);

        // Any exception while reading the launch intent is swallowed, so onCreate still reaches
        // the initial load.
        try {
            Intent intent = this.getIntent();
            if (intent.hasExtra("deprecated")) {
                this.showInvalidApiVersion();
            }
        } catch (Exception e) {
        }

        // The initial load uses PresenterTask with 6, the same argument used after request 1 is
        // granted; the refresh paths use 0.
        LocationMainPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }

        Thread initialTask = new Thread(new PresenterTask(presenter, 6));
        initialTask.start();
    }

    /**
     * Inflates the main menu and wires the click listener and counter of the location info action view.
     *
     * @param menu Menu to be inflated
     * @return value returned from super
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.action_location_info);
        View actionView = item.getActionView();

        // Binding the badge here means renderState calls made before the menu exists leave the
        // count unset until the next render.
        this.advertiseCountView = actionView.findViewById(R.id.tvAdvertiseCount);
        actionView.setOnClickListener(new LocationClickListener(7, this, item));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the location settings or toggles the navigation drawer.
     *
     * @param item Click items
     * @return true for the Home button, otherwise the value returned from super
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_location_info) {

            Intent intent = new Intent(this, MainSettingsActivity.class);
            // Settings are opened for result 81; the returned result code chooses refresh or
            // restart in onActivityResult.
            this.startActivityForResult(intent, 81);

        } else if (id == android.R.id.home) {

            // The Home button toggles the drawer and returns true so the event is consumed instead
            // of reaching super.
            if (!this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
                this.drawerLayout.openDrawer(this.leftDrawer);
            } else {
                this.drawerLayout.closeDrawers();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Unregisters the presenter's two broadcast receivers. An IllegalArgumentException from a
    // receiver that is not registered is ignored, and any other exception, including one from a
    // presenter that was never created, is swallowed, so super.onDestroy always runs.
    @Override
    public final void onDestroy() {
        try {
            LocationMainPresenter presenter = this.presenter;
            BroadcastHelper helper = BroadcastHelper.getInstance((Context) presenter.view);

            try {
                helper.unregisterReceiver(presenter.logoutReceiver);
            } catch (IllegalArgumentException e) {
            }

            try {
                helper.unregisterReceiver(presenter.invitationCancelReceiver);
            } catch (IllegalArgumentException e) {
            }

        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one. The "deprecated"
        // check runs only in onCreate, so it is not repeated for new intents.
        this.setIntent(intent);
    }

    // Each of the three notify methods walks pager adapter to fragment to room adapter, silently
    // skips when any link is null, and signals position 0 only. notifyCardRemoved pairs with the
    // removal of logEntries index 0 under request 92.
    public final void notifyCardRemoved() {
        LocationPagerAdapter adapter = (LocationPagerAdapter) this.viewPager.getAdapter();
        if (adapter != null) {
            LocationPageFragment fragment = adapter.fragment;
            if (fragment != null) {
                RoomButtonAdapter roomAdapter = (RoomButtonAdapter) fragment.recyclerView.getAdapter();

                if (roomAdapter != null) {
                    roomAdapter.notifyItemRemoved(0);
                }
            }
        }
    }

    public final void notifyCardChanged() {
        LocationPagerAdapter adapter = (LocationPagerAdapter) this.viewPager.getAdapter();
        if (adapter != null) {
            LocationPageFragment fragment = adapter.fragment;
            if (fragment != null) {
                RoomButtonAdapter roomAdapter = (RoomButtonAdapter) fragment.recyclerView.getAdapter();

                if (roomAdapter != null) {
                    roomAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    public final void notifyCardInserted() {
        LocationPagerAdapter adapter = (LocationPagerAdapter) this.viewPager.getAdapter();
        if (adapter != null) {
            LocationPageFragment fragment = adapter.fragment;
            if (fragment != null) {
                RoomButtonAdapter roomAdapter = (RoomButtonAdapter) fragment.recyclerView.getAdapter();

                if (roomAdapter != null) {
                    roomAdapter.notifyItemInserted(0);
                }
            }
        }
    }

    // Dispatches on requestCode. Most branches start background presenter work rather than
    // updating views directly, and rely on a later renderState call to redraw.
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Settings result. 90 refreshes, 91 relaunches this activity and finishes the current
            // one for a full rebuild, and anything else, including RESULT_OK, also refreshes. So
            // 90 and the default behave the same.
            case 81:

                switch (resultCode) {
                    case 90:
                        LocationMainPresenter presenter = this.presenter;

                        Thread refreshTask = new Thread(new PresenterTask(presenter, 0));
                        refreshTask.start();

                        return;

                    case 91:

                        Intent intent = new Intent(this, LocationMainActivity.class);
                        this.startActivity(intent);
                        this.finish();

                        return;

                    case RESULT_OK:
                    default:

                        new Thread(new PresenterTask(this.presenter, 0)).start();

                        break;

                }

                break;

            // Runs for any result code. It stores the current UTC time, for example "2000-01-31
            // 13:05:09", as lastBannerShowed and saves the user, clears state.user, drops the
            // first log entry and tells the room adapter position 0 was removed, so the list and
            // adapter stay in step. It needs logEntries to be non-empty.
            case 92:

                LocationMainPresenter presenter = this.presenter;

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                LocationMainHost activity = presenter.view;

                Context context = (Context) activity;
                User user = User.loadCurrentUser(context);
                user.lastBannerShowed = dateFormat.format(new Date());
                user.insertUser(context);

                LocationData state = presenter.state;
                state.user = null;

                ArrayList logEntries = state.logEntries;
                logEntries.remove(0);

                ((LocationMainActivity) activity).notifyCardRemoved();

                return;

            // Login result. On success the presenter is rebuilt; a returned "location" extra loads
            // that location by uid, otherwise the user landing flow runs. Any other result
            // finishes the activity, since the screen cannot work without a user.
            case 102:

                if(resultCode == Activity.RESULT_OK) {
                    try {
                        this.presenter = new LocationMainPresenter(this);

                        Location
                            location = data.getParcelableExtra("location");

                        if (location != null) {
                            String locationId = location.uid;

                            Thread locationTask = new Thread(new ActionTask(18, this.presenter, locationId));
                            locationTask.start();

                        } else {
                            this.presenter.goToUserLanding();
                        }
                    } catch (LocationMainPresenter.UserNotLoggedException ex) {

                        ex.printStackTrace();

                        break;
                    }
                } else {
                    this.finish();
                }

                break;

            // Refreshes only when none of the four checks (Bluetooth, location services, location
            // permission, activity recognition permission) reports an error; an empty error
            // collection means all passed.
            case 100:

                if(ZalnovelCheckManager
                    .getChecksWithErrors(
                        this,
                        new Class[]{
                            ZalnovelBluetoothEnabledCheck.class,
                            ZalnovelLocationServicesCheck.class,
                            ZalnovelLocationPermissionsCheck.class,
                            ZalnovelActivityRecognitionPermissionsCheck.class
                        }
                    ).isEmpty()
                ) {
                    Thread locationRefreshTask = new Thread(new LocationMainPresenterTask(this.presenter, 0));
                    locationRefreshTask.start();
                }

                break;

            // Room updates are applied only when the location's main window shows ROOMS and log
            // entries are already loaded; otherwise the returned room is ignored.
            case 111:

                if(resultCode==RESULT_OK) {
                    LocationMainPresenter presenter3 = this.presenter;

                    Room room = data.getParcelableExtra("room");

                    LocationData state2 = presenter3.state;

                    if (state2.location.getMainWindowType() == Location.UserSettings.InterfaceType.ROOMS && state2.logEntries != null) {

                        Thread updateRoomTask = new Thread(new UiTask(10, presenter3, room));
                        updateRoomTask.start();
                    }
                }

                break;

            // Scanned-code result. Only a successful result with a non-null "data" string is
            // parsed; anything else is ignored.
            case 3:

                if(resultCode == Activity.RESULT_OK) {
                    if(data!=null) {
                        String string = data.getStringExtra("data");

                        if(string != null) {

                            LocationMainPresenter presenter3 = this.presenter;

                            String invitation = null;

                            // Accepts an invitation URL ending in a code of 16+ characters, or a bare code of 6+ characters
                            {
                                // First form: an https link on the expected domain whose last path
                                // segment is at least 16 letters or digits, and that segment is
                                // captured. A shorter last segment fails both patterns, because
                                // the whole link contains non-alphanumeric characters.
                                Pattern
                                        pattern = Pattern.compile("^https:\\/\\/.*\\.vendor\\.example\\/(?:.*\\/)*([A-Za-z0-9]{16,})$");

                                Matcher
                                        result = pattern.matcher(string);

                                if (result.matches()) {
                                    invitation = result.group(1);
                                } else {
                                    // Fallback: the whole string is a bare code of 6 or more
                                    // letters or digits. Example: "AB12CD" matches and is used
                                    // as-is, while "AB12" or "AB-12CD" leave invitation null and
                                    // show the wrong-code toast.
                                    pattern = Pattern.compile("^([A-Za-z0-9]{6,})$");

                                    result = pattern.matcher(string);

                                    if (result.matches()) {
                                        invitation = result.group(1);
                                    }
                                }
                            }

                            if(invitation == null) {

                                Toast.makeText((Activity) presenter3.view, R.string.error_603_wrong_code , Toast.LENGTH_SHORT).show();

                            } else {

                                Thread invitationResponseTask = new Thread(new LocationTokenTask(presenter3, invitation, 0));
                                invitationResponseTask.start();

                            }
                        }
                    }
                }

                break;

        }
    }

    @Override
    public final void onBackPressed() {

        DrawerLayout drawerLayout = this.drawerLayout;
        View view = this.leftDrawer;

        // Back closes an open drawer first; only a closed drawer lets Back leave the activity.
        if (drawerLayout.isDrawerOpen(view)) {
            this.drawerLayout.closeDrawer(leftDrawer);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        DrawerToggle toggle = this.drawerToggle;
        if (toggle != null) {
            // Syncing after the state is restored makes the Home indicator match whether the
            // drawer reopened open or closed.
            toggle.syncState();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    // Refreshes each time the activity returns after being stopped, for example when coming back
    // from another screen; the first start loads from onCreate instead.
    @Override
    public final void onRestart() {
        super.onRestart();

        // presenter is null while the login started from onCreate is pending, and then no refresh
        // is started on restart.
        if (this.presenter != null) {
            LocationMainPresenter presenter = this.presenter;

            Thread refreshTask = new Thread(new PresenterTask(presenter, 0));
            refreshTask.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (this.locationSelectionLayout != null) {
            // Re-applied on every resume so a customization color changed on another screen shows
            // when the user comes back.
            this.locationSelectionLayout.setBackground(new ColorDrawable(Location.getCustomizationColor(this)));
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // Request 1 returns on its normal path and skips super.onRequestPermissionsResult. An
        // empty grant array makes grantResults[0] throw, which is logged before falling through to
        // super.
        switch(requestCode) {
            case 1:
                try {
                    //If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        LocationMainPresenter presenter = this.presenter;

                        // Granting reruns the same load as onCreate; denying offers a shortcut to
                        // settings or cancel.
                        Thread presenterTask = new Thread(new PresenterTask(presenter, 6));
                        presenterTask.start();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle(this.getString(R.string.functionality_limited));
                        builder.setMessage(this.getString(R.string.error_geolocation_denied));
                        builder.setPositiveButton(R.string.settings, new DialogClickDispatcher(6, this));

                        builder.setNegativeButton(android.R.string.cancel, new DialogClickListener7(3, this));

                        builder.show();

                    }

                    return;
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

                break;
            case 2:

                // Request 2 checks the array length first, so a cancelled request does nothing
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final GeofenceManager geofenceManager = GeofenceManager.getInstance(this);

                    // Copies a non-null last-known position into the cached Location with a fixed
                    // 300 accuracy, saves it locally and queues an API update of lat, long and
                    // accuracy. A null position is ignored.
                    androidx.compose.ui.platform.PositionRequestListener listener = new androidx.compose.ui.platform.PositionRequestListener() {
                        @Override
                        public final void onPosition(android.location.Location location) {

                            if(location != null) {

                                Location zalnovelLocation = Location.getLocation(LocationMainActivity.this);
                                zalnovelLocation.lat = location.getLatitude();
                                zalnovelLocation.lng = location.getLongitude();
                                zalnovelLocation.accuracy = 300d;

                                zalnovelLocation.cache(LocationMainActivity.this);

                                ZalnovelAPP.instance.enqueue(zalnovelLocation.apiUpdate(LocationMainActivity.this, "lat", "long", "accuracy"));
                            }

                        }
                    };

                    Context context = geofenceManager.context;

                    // The last location is requested only when the geofencing permission helper
                    // passes and fine or coarse location is granted on the manager's context.
                    if(geofencing.LocationPermissions.hasLocationPermission(context)
                            && (CompatUtils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                            || CompatUtils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                    ) {

                        Task<android.location.Location> lastLocation = geofenceManager.locationClient.getLastLocation();
                        lastLocation.addOnCompleteListener(new ActionCallback(3, geofenceManager, listener));

                    }
                }

                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Builds one invitation prompt. A transfer names sender and location, an invitation whose
    // objectUid equals locUid is for the whole location, and any other names the device too. Any
    // exception is swallowed, so one bad invitation does not stop the loop in renderState.
    public final void showInvitationReceived(Invitation invitation) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (invitation.transferLocation) {
                builder.setMessage(this.getString(R.string.transfer_received, invitation.userSrcName, invitation.locationName));
            } else if (invitation.objectUid.equals(invitation.locUid)) {
                builder.setMessage(this.getString(R.string.invitation_received, invitation.userSrcName, invitation.locationName));
            } else {
                builder.setMessage(this.getString(R.string.invitation_device_received, invitation.userSrcName, invitation.deviceName, invitation.locationName));
            }

            builder.setPositiveButton(this.getString(R.string.accept), new DialogClickListener(this, invitation, 0));

            builder.setNegativeButton(this.getString(android.R.string.cancel), new ActionClickListener(2, this, invitation));

            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(this.getString(R.string.app_name));
            // Not cancelable: the user must press Accept or Cancel, so each invitation gets an
            // explicit answer.
            builder.setCancelable(false);

            builder.show();
        } catch(Exception ex) {
        }

    }

    public final void showInvitationError(int error) {
        if(this.isFinishing()) {
            return;
        }

        String message;

        // Known invitation codes get specific messages; any other code, for example 600, shows the
        // unknown-error text.
        switch(error) {

            case 589://Invalid invitation group
                message = this.getString(R.string.error_589_invalid_invitation_group);
                break;

            case 530://You already have an invitation
                message = this.getString(R.string.error_530_you_already_have_an_invitation);
                break;

            case 591://Used card
                message = this.getString(R.string.error_591_used_card);
                break;

            case 590://Invalid card
                message = this.getString(R.string.error_590_invalid_card);
                break;

            case 592://Card incompatible with group
                message = this.getString(R.string.error_592_card_incompatible_with_group);
                break;

            case 593://Card is not configured
                message = this.getString(R.string.error_593_card_not_configured);
                break;

            default:
                message = this.getString(R.string.unknown_error);
                break;

        }

        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(this.getString(android.R.string.ok), AppUtils.delayedExecutor)
            .show();

    }

    // Clears the page list by updating it with an empty list as GUEST, then fills the empty-state
    // views with a no-access message for the invitation's location.
    public final void showNoAccessEmpty(Invitation invitation) {
        LocationPagerAdapter adapter = (LocationPagerAdapter) this.viewPager.getAdapter();
        if (adapter != null) {
            LocationPageFragment fragment = adapter.fragment;
            if (fragment != null) {
                fragment.update(new ArrayList<>(), Location.UserSettings.PermissionType.GUEST);

                View emptyLayout = fragment.rootView.findViewById(R.id.layoutDevicesEmptyList);
                TextView tvTitleEmptyList = emptyLayout.findViewById(R.id.tvTitleEmptyList);
                TextView tvDescriptionEmptyList = emptyLayout.findViewById(R.id.tvDescriptionEmptyList);
                ImageView ivIconEmptyList = emptyLayout.findViewById(R.id.ivIconEmptyList);

                if (fragment.getContext() != null) {
                    ivIconEmptyList.setImageDrawable(CompatUtils.Drawables.loadDrawable(fragment.getContext(), R.drawable.icon_schedule));
                    // mutate() gives this drawable its own state, so the white tint does not
                    // spread to other users of the same drawable resource.
                    ivIconEmptyList.getDrawable().mutate().setColorFilter(fragment.getContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                    // Schedule text is used only for an enabled invitation with an end; it is
                    // lowercased because it sits inside a sentence. Otherwise the message names
                    // only the location.
                    if (invitation.enabled && invitation.end != null) {
                        String schedule = InvitationFormatter.formatSchedule(fragment.getContext(), invitation);
                        tvDescriptionEmptyList.setText(fragment.getString(R.string.global_no_access_message, invitation.locationName, schedule.toLowerCase()));
                    } else {
                        tvDescriptionEmptyList.setText(fragment.getString(R.string.global_no_access_unknown_message, invitation.locationName));
                    }
                }

                // The title is set even when the fragment has no context and the icon and
                // description were skipped.
                tvTitleEmptyList.setText(R.string.no_access);

            }
        }
    }

    public final void showGenericError() {

        // Generic short toast for failures without a more specific message.
        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

    }
}
