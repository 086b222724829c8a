/*
 * Drives the main location screen from a host that is both a Context and a ZalnovelActivity,
 * keeping the screen's data in one LocationData and fetching through a ZalnovelRepository. Work
 * such as refreshLocationData, the card handlers and the subscription check runs on the caller's
 * thread and reports back by posting small runnables, each picked by a numeric code, to the main
 * looper. refreshLocationData is the central path: it refills the locations and invitations, sets
 * the current location, rebuilds the list items in state.logEntries with buildItems, applies
 * customization and room images, and syncs the banner item at the head of that list. That list is
 * locked on itself by buildItems, loadRoomBitmaps and the two logo methods. The constructor needs
 * a signed-in user and registers receivers that tear the screen down on logout or a cancelled
 * invitation.
 */
package com.sylemex.zalnovel.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.widgets.ListItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.clockins.UserClockinListActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.zalnovel.services.EverouService;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.connections.MqttHelperService;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.CursorRoom;
import com.sylemex.sentiolibrary.models.RoomSchedule;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;

import database.CalendarUtils;


import geofencing.GeofenceManager;
import geofencing.GeofenceRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import app.background.TaskRunnable2;
import app.background.UiTask;

import app.data.InvitationsResponse;
import app.data.CardInfo;
import app.data.User;
import app.data.CursorUser;
import app.data.AccessCode;
import app.data.Article;

import app.callbacks.DeviceTaskRunnable;

import broadcast.BroadcastHelper;

import org.json.JSONException;

import app.zalnovel.tasks.ZalnovelActionTask;

import app.location.LocationData;
import app.location.PresenterTask;
import app.location.SubscriptionTask;
import app.location.InvitationTask;
import app.location.LocationActionRunnable;
import app.location.LocationPresenterRunnable;
import app.location.CardActionRunnable;
import app.location.LocationMainTask;
import app.location.SortComparator;
import app.location.RoomFromLocation;
import app.location.RoomForLocation;
import app.location.ZalnovelRepository;
import app.location.JsonErrorCallback;
import app.location.LocationMainRunnable;
import app.location.RoomImageTask;
import app.location.LocationMainCallTask;
import app.location.LocationMainPresenterTask;
import app.location.LocationMainHost;
import app.location.DeviceComparator;

import util.ActionType;

import geofencing.GeofenceRecord;

import app.requests.RoomModel;

/**
 * The host passed in is cast throughout to Context and to ZalnovelActivity, so it must be an
 * activity of that type as well as a LocationMainHost.
 */
public final class LocationMainPresenter {
    public final LocationMainHost view;
    /**
     * In this presenter, location is the current location, devices holds the user's locations as
     * refreshLocationData stores them, cards and invites both hold the pending invitations, user
     * holds the featured banner article, thumbnail holds the location logo bitmap, and logEntries
     * holds the list items the screen shows.
     */
    public final LocationData state = new LocationData();
    public final ZalnovelRepository locationRepository = new ZalnovelRepository();
    /**
     * Loaded once at construction and never null afterwards, since the constructor throws when no
     * user is stored.
     */
    public final CursorUser userSession;

    /**
     * Thrown before any receiver is registered, so a failed construction leaves no receiver
     * behind.
     */
    public static class UserNotLoggedException extends Exception {
    }

    public LocationMainPresenter(LocationMainHost locationMainHost) throws UserNotLoggedException {
        this.view = locationMainHost;
        this.userSession = User.loadCurrentUser((Context) locationMainHost);
        if (userSession == null) {
            throw new UserNotLoggedException();
        }
        // Crash reports carry the user id (Crashlytics trims it and cuts it to 1024 characters).
        FirebaseCrashlytics.getInstance().setUserId(userSession.uid);
        // Field initializers run before this constructor body, so logoutReceiver and
        // invitationCancelReceiver are already built here even though they are declared further
        // down.
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance((Context) locationMainHost);
        // Both receivers go through the same helper that unregisters them, and each removes itself
        // on its first delivery.
        broadcastHelper.registerReceiver(this.logoutReceiver, new IntentFilter("ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT"));
        broadcastHelper.registerReceiver(this.invitationCancelReceiver, new IntentFilter("FCMService.InvitationCancel"));
    }

    public final BroadcastReceiver logoutReceiver = new LogoutReceiver();
    public final BroadcastReceiver invitationCancelReceiver = new InvitationCancelReceiver();

    /**
     * Hands the logout work to ZalnovelActionTask with code 4 on a new thread, passing this
     * receiver along with the context and intent, so that work stays out of onReceive.
     */
    public class LogoutReceiver extends BroadcastReceiver {
        /**
         * Gives code holding this receiver a path back to the presenter; the receiver itself is
         * what gets passed to the task below.
         */
        public final LocationMainPresenter outer = LocationMainPresenter.this;

        LogoutReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Unregistered here, on the main thread, so that the logout broadcasts already queued
            // start no second teardown.
            BroadcastHelper.getInstance((Context) outer.view).unregisterReceiver(this);
            new Thread(new ZalnovelActionTask(this, context, intent, 4)).start();
        }
    }

    /**
     * Rebuilds the screen from scratch when an invitation is cancelled: it unregisters itself,
     * closes the whole task, then opens a new LocationMainActivity.
     */
    class InvitationCancelReceiver extends BroadcastReceiver {
        InvitationCancelReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            BroadcastHelper.getInstance((Context) LocationMainPresenter.this.view).unregisterReceiver(this);
            ((ZalnovelActivity) LocationMainPresenter.this.view).finishAndRemoveTask();
            // The new intent carries none of the current extras, unlike restartLocationActivity,
            // so no notification target is replayed.
            Intent restartIntent = new Intent((Context) LocationMainPresenter.this.view, LocationMainActivity.class);
            ((Context) LocationMainPresenter.this.view).startActivity(restartIntent);
        }
    }

    /**
     * Routes a starting intent. With location_uid, a different location becomes the default and
     * the activity restarts, while the current location opens the device screen if a device is
     * given, or else the logs screen when show_notices is set. With only a device, that device's
     * location is switched to first if it differs; otherwise the device screen opens.
     */
    public final void openFromIntent(Intent intent) {
        intent.removeExtra("notification");
        if (intent.hasExtra("location_uid")) {
            String locationUid = intent.getStringExtra("location_uid");
            // restartLocationActivity copies the host intent's extras, so the restarted activity
            // receives the same request again.
            if (!locationUid.equals(state.location.uid)) {
                locationRepository.setDefaultLocation((Context) view, locationUid);
                restartLocationActivity();
                return;
            } else if (intent.hasExtra("device")) {
                Device device = intent.getParcelableExtra("device");
                Intent deviceIntent;
                // Clock-in devices open the user clock-in list, which gets no device extra; every
                // other device type opens DeviceInfoActivity with the device attached.
                if (device instanceof EasyClockinDevice) {
                    deviceIntent = new Intent((Context) view, UserClockinListActivity.class);
                } else {
                    deviceIntent = new Intent((Context) view, DeviceInfoActivity.class);
                    deviceIntent.putExtra("device", device);
                }
                ((Context) view).startActivity(deviceIntent);
                return;
            } else {
                if (intent.hasExtra("show_notices")) {
                    Context context = (Context) view;
                    Intent logsIntent = new Intent(context, LocationLogsActivity.class);
                    logsIntent.putExtra("type", 1);
                    context.startActivity(logsIntent);
                    return;
                }
                // An intent for the current location that carries neither a device nor
                // show_notices does nothing more.
                return;
            }
        }
        if (intent.hasExtra("device")) {
            Device device = intent.getParcelableExtra("device");
            String locUid = device.locUid;
            // A device whose locUid is null is treated as belonging to the current location, so it
            // opens without a switch.
            if (locUid != null && !locUid.equals(state.location.uid)) {
                locationRepository.setDefaultLocation((Context) view, device.locUid);
                restartLocationActivity();
                return;
            }
            Intent deviceIntent;
            if (device instanceof EasyClockinDevice) {
                deviceIntent = new Intent((Context) view, UserClockinListActivity.class);
            } else {
                deviceIntent = new Intent((Context) view, DeviceInfoActivity.class);
                deviceIntent.putExtra("device", device);
            }
            ((Context) view).startActivity(deviceIntent);
        }
    }

    /**
     * Checks the subscription bound to a scanned card's code. Every outcome, each failure
     * included, is a single runnable posted to the main looper, so this method never touches views
     * itself.
     */
    public final void loadLocationsByPermission(CardInfo cardInfo) {
        try {
            AccessCode subscription = locationRepository.getSubscription((Context) view, cardInfo.code);
            // Type 1 takes its own path before the status is looked at, so such a subscription is
            // never rejected by the status check below.
            if (subscription.type == 1) {
                new Handler(Looper.getMainLooper()).post(new LocationMainPresenterTask(this, 2));
                return;
            }
            // Any status other than 2 stops here, before any location is read.
            if (!ActionType.isEqual(2, subscription.status)) {
                new Handler(Looper.getMainLooper()).post(new RoomImageTask(this, 0));
                return;
            }
            // Only locations where the user is owner, admin or installer qualify; a non-empty list
            // goes on with the subscription under code 3, and an empty one gets its own message.
            List<Location> locationsByPermission = Location.getLocationsByPermission((Context) view, Location.UserSettings.PermissionType.OWNER, Location.UserSettings.PermissionType.ADMIN, Location.UserSettings.PermissionType.INSTALLER);
            if (locationsByPermission.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(this.view, 2));
            } else {
                new Handler(Looper.getMainLooper()).post(new ZalnovelActionTask(this, locationsByPermission, subscription, 3));
            }
        } catch (SubscriptionManager.UnknownErrorException | SubscriptionManager.InvalidParameterException | JSONException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationMainCallTask(this.view, 0));
        } catch (SubscriptionManager.SubscriptionCardIsUsedException | SubscriptionManager.SubscriptionCancelledException | SubscriptionManager.SubscriptionNoActivatedException | SubscriptionManager.SubscriptionExpiredException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new PresenterTask(this, 3));
        } catch (SubscriptionManager.SubscriptionNotExistsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new SubscriptionTask(this, 2));
        }
    }

    /**
     * Resolves a scanned card. A card in state 1 with no invitation group is a plain card and goes
     * to the configuration check at the end. Anything else is read as an invitation card: the
     * location of its first invitation gets a geofence, then the invitations are handed to the UI.
     */
    public final void handleCardScan(CardInfo cardInfo) {
        ZalnovelRepository zalnovelRepository = locationRepository;
        LocationMainHost locationMainHost = view;
        try {
            Card card = zalnovelRepository.getCard((Context) locationMainHost, cardInfo.code);
            // Example: state 1 with invitationGroupUid set still takes the invitation path, and so
            // does state 2 with no group.
            if (card.state != 1 || card.invitationGroupUid != null) {
                InvitationsResponse invitationsResponse = zalnovelRepository.fetchInvitationCard((Context) locationMainHost, cardInfo.code);
                // A response whose state is not 1 returns without posting anything.
                if (invitationsResponse.state == 1) {
                    // Only the first invitation's location is used, so a response in state 1 must
                    // hold at least one invitation.
                    String locUid = invitationsResponse.invitations[0].locUid;
                    if (locUid == null) {
                        new Handler(Looper.getMainLooper()).post(new LocationMainRunnable(this.view, 0));
                        return;
                    }
                    Location location = null;
                    // Three of the lookup failures are only logged and leave location null, so the
                    // invitations still reach the UI without a geofence; only
                    // UnknownErrorException stops here with a message.
                    try {
                        location = zalnovelRepository.getLocation((Context) locationMainHost, locUid);
                    } catch (LocationManager.UserWithoutLocationsException e) {
                        e.printStackTrace();
                    } catch (LocationManager.LocationNotExistException e) {
                        e.printStackTrace();
                    } catch (LocationManager.RecurrentUserWithoutAccessException e) {
                        e.printStackTrace();
                    } catch (LocationManager.UnknownErrorException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(this.view, 1));
                        return;
                    }
                    // Register a geofence of at least 200 m around the invited location.
                    if (location != null && location.hasCoordinates()) {
                        GeofenceManager geofenceManager = GeofenceManager.getInstance((Context) locationMainHost);
                        GeofenceRecord.Builder builder = new GeofenceRecord.Builder();
                        // Keyed by the location uid, the same id clearLocationAndCheckCards later
                        // removes.
                        builder.requestId = location.uid;
                        double latitude = location.lat;
                        double longitude = location.lng;
                        // Example: a reported accuracy of 50 gives a radius of 200, and an
                        // accuracy of 350 keeps 350.
                        float radius = (float) Math.max(location.getAccuracy().doubleValue(), 200.0d);
                        builder.regionType = 1;
                        builder.latitude = latitude;
                        builder.longitude = longitude;
                        builder.radius = radius;
                        // No expiry (-1); 3 combines the enter (1) and exit (2) transitions.
                        builder.expirationDuration = -1L;
                        builder.transitionTypes = 3;
                        geofenceManager.addGeofence(new GeofenceRequest((Context) locationMainHost, builder.build()));
                    }
                    // The whole response goes to the UI task, not just the first invitation.
                    new Handler(Looper.getMainLooper()).post(new UiTask(12, this, invitationsResponse));
                    return;
                }
                return;
            }
            // Plain cards: a configured card goes to the card action with code 0, and an
            // unconfigured one gets a message instead.
            if (card.configuration) {
                new Handler(Looper.getMainLooper()).post(new CardActionRunnable(this, cardInfo, 0));
            } else {
                new Handler(Looper.getMainLooper()).post(new LocationMainTask(this.view, 0));
            }
        } catch (InvitationManager.IncompatibleInvitationCardInGroup e) {
            e.printStackTrace();
        } catch (InvitationManager.CardAlreadyUsedException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationPresenterRunnable(this, 1));
        } catch (InvitationManager.UserAlreadyHasAnInvitationException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new JsonErrorCallback(this, 1));
        } catch (InvitationManager.CardNotConfiguredException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TaskRunnable2(9, this, cardInfo));
        } catch (InvitationManager.UnknownErrorException | CardManager.NoPermissionsForCardException | CardManager.CardNotExistsException | CardManager.UnknownErrorException | JSONException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new PresenterTask(this, 2));
        }
    }

    /**
     * Looks up a card by its NFC code. State 1 goes to the card action if the card is configured,
     * or to a message if it is not. State 2 opens the card update screen with the card, and any
     * other state does nothing.
     */
    public final void onCardTapped(CardInfo cardInfo) {
        LocationMainHost locationMainHost = this.view;
        try {
            Card card = this.locationRepository.getCardByNfcCode((Context) locationMainHost, cardInfo.code);
            int cardState = card.state;
            if (cardState == 1) {
                if (card.configuration) {
                    new Handler(Looper.getMainLooper()).post(new CardActionRunnable(this, cardInfo, 1));
                } else {
                    new Handler(Looper.getMainLooper()).post(new LocationMainTask(this.view, 1));
                }
            } else if (cardState == 2) {
                // Unlike the other outcomes, this starts an activity directly from the calling
                // thread instead of posting to the main looper.
                Intent intent = new Intent((Context) locationMainHost, NFCDataCardUpdateActivity.class);
                intent.putExtra("card", card);
                ((Context) locationMainHost).startActivity(intent);
            }
        } catch (CardManager.UnknownErrorException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationMainRunnable(this.view, 1));
        } catch (CardManager.CardNotExistsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(this.view, 3));
        } catch (CardManager.NoPermissionsForCardException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationMainTask(this.view, 1));
        }
    }

    /**
     * Rebuilds state.logEntries from the local database for the current location's main window
     * type, and returns false only when no location is set. Ordinal 1 lists device groups, 2 lists
     * rooms and 3 gives one entry per original device type, each item counting its devices; any
     * other ordinal leaves only a carried-over banner.
     */
    public final boolean buildItems() {
        if (state.location == null) {
            return false;
        }
        ArrayList items = new ArrayList();
        int windowOrdinal = state.location.getMainWindowType().ordinal();
        if (windowOrdinal == 1) {
            ZalnovelRepository zalnovelRepository = locationRepository;
            Context context = (Context) view;
            Location location = state.location;
            zalnovelRepository.getClass();
            ArrayList groups = new ArrayList();
            // One DeviceGroup for each value of ActionType.values(5), each filled with the stored
            // devices whose types that group lists.
            for (int groupType : ActionType.values(5)) {
                DeviceGroup deviceGroup = new DeviceGroup(groupType, null);
                deviceGroup.uid = location.uid;
                deviceGroup.devices = DatabaseManager.getInstance(context).getDevices(deviceGroup.getDeviceTypes()).toArray(new Device[0]);
                groups.add(deviceGroup);
            }
            // Groups are sorted before their items are made, though the final order comes from the
            // sort at the end.
            Collections.sort(groups, new SortComparator(0));
            Iterator it = groups.iterator();
            while (it.hasNext()) {
                DeviceGroup deviceGroup = (DeviceGroup) it.next();
                ListItem listItem = new ListItem();
                listItem.data = deviceGroup;
                listItem.type = 1;
                listItem.count = deviceGroup.devices.length;
                items.add(listItem);
            }
        } else if (windowOrdinal == 2) {
            ZalnovelRepository zalnovelRepository = locationRepository;
            Context context = (Context) view;
            Location location = state.location;
            zalnovelRepository.getClass();
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            // The selection is built from the uid and locUid of the room made from the location,
            // each non-null field adding a '?' argument; at least one must be non-null, or
            // substring receives -1 and throws.
            Room roomForLocation = new RoomForLocation(location);
            databaseManager.getClass();
            ArrayList selectionArgs = new ArrayList();
            String selection = "";
            String uid = roomForLocation.uid;
            if (uid != null) {
                selectionArgs.add(uid);
                selection = "uid=?,";
            }
            String locUid = roomForLocation.locUid;
            if (locUid != null) {
                selectionArgs.add(locUid);
                selection = "loc_uid=?,";
            }
            // Drop the trailing comma of the selection.
            String whereClause = selection.substring(0, selection.lastIndexOf(44));
            // Example: with uid null and locUid set, selection is loc_uid=?, with its comma at
            // index 9, so the clause becomes loc_uid=? with one argument.
            Cursor cursor = databaseManager.readableDatabase().query("room", null, whereClause, (String[]) selectionArgs.toArray(new String[0]), null, null, null);
            ArrayList rooms = new ArrayList();
            // Each room row also loads its own devices, so an item's count reflects the database
            // at build time.
            while (cursor.moveToNext()) {
                Room room = new CursorRoom(cursor);
                room.devices = (Device[]) databaseManager.queryDevices(new RoomModel(room)).toArray(new Device[0]);
                rooms.add(room);
            }
            cursor.close();
            Collections.sort(rooms, new DeviceComparator(1));
            Iterator it = rooms.iterator();
            while (it.hasNext()) {
                Room room = (Room) it.next();
                ListItem listItem = new ListItem();
                listItem.data = room;
                listItem.type = 2;
                listItem.count = room.devices.length;
                items.add(listItem);
            }
        } else if (windowOrdinal == 3) {
            ZalnovelRepository zalnovelRepository = locationRepository;
            Context context = (Context) this.view;
            Location location = state.location;
            zalnovelRepository.getClass();
            ArrayList devices = new ArrayList();
            // These devices are built per type rather than read from storage; any type that
            // createFromType rejects is logged and left out.
            for (Device.DeviceType deviceType : Device.DEVICE_ORIGINAL_TYPES) {
                try {
                    Device device = Device.createFromType(deviceType, deviceType);
                    device.desc = device.getDeviceName(context);
                    // The children are the stored devices matched by a RoomFromLocation made from
                    // the type device and the location.
                    device.children = DatabaseManager.getInstance(context).getDevices(new Device[]{new RoomFromLocation(device, location)}).toArray(new Device[0]);
                    devices.add(device);
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(devices, new DeviceComparator(2));
            Iterator it = devices.iterator();
            while (it.hasNext()) {
                Device device = (Device) it.next();
                ListItem listItem = new ListItem();
                listItem.data = device;
                listItem.type = 3;
                listItem.count = device.children.length;
                items.add(listItem);
            }
        }
        // Locked on the list itself, as loadRoomBitmaps and both logo methods do, so none of them
        // sees it half-rebuilt.
        synchronized (state.logEntries) {
            // Keep the banner item (type 4) at the top.
            if (!state.logEntries.isEmpty() && ((ListItem) state.logEntries.get(0)).type == 4) {
                items.add(0, (ListItem) state.logEntries.get(0));
            }
            // Everything except a leading banner is discarded, and the new items carry no
            // thumbnail, so room bitmaps must be attached again after each rebuild.
            state.logEntries.clear();
            state.logEntries.addAll(items);
            Collections.sort(state.logEntries, new ListItem.ItemComparator());
            return true;
        }
    }

    /**
     * Leaves for the new-user landing screen and finishes the host; in this class it is reached
     * from clearLocationAndCheckCards when no location remains.
     */
    public final void goToUserLanding() {
        Intent intent = ((ZalnovelActivity) view).getIntent();
        Intent landingIntent = new Intent((Context) view, NewUserLandingActivity.class);
        // Any deep-link data on the current intent is forwarded to the landing screen.
        landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent.getData() != null) {
            landingIntent.setData(intent.getData());
        }
        ((Context) view).startActivity(landingIntent);
        ((ZalnovelActivity) view).finish();
    }

    // Attaches the cached room images to the room items.
    public final void loadRoomBitmaps() {
        // Runs only for the ROOMS window type and touches only room items (type 2); a missing
        // cache file leaves that item's thumbnail as it was.
        Location location = state.location;
        if (location == null) {
            return;
        }
        if (location.getMainWindowType() != Location.UserSettings.InterfaceType.ROOMS) {
            return;
        }
        synchronized (state.logEntries) {
            for (ListItem listItem : (ArrayList<ListItem>) state.logEntries) {
                if (listItem.type != 2) {
                    continue;
                }
                Room room = (Room) listItem.data;
                String imageUrl = room.background;
                // A background stored as the text null is treated as having no image.
                if (imageUrl != null && !imageUrl.isEmpty() && !room.background.equals("null")) {
                    // The file name is the text after the last '/' and before the last '?'.
                    // Example: a/b/room.png?v=2 gives 4 and 12, so room.png. With no '?' present,
                    // everything after the slash is used.
                    int nameStart = room.background.lastIndexOf(47) + 1;
                    int queryStart = room.background.lastIndexOf(63);
                    String fileName = queryStart > 0 ? room.background.substring(nameStart, queryStart) : room.background.substring(nameStart);
                    // Nothing is fetched here; a file that is not yet in the cache directory is
                    // simply skipped.
                    File file = new File(((Context) view).getCacheDir(), fileName);
                    if (file.exists()) {
                        // Decoding runs on the calling thread while the list lock is held.
                        listItem.thumbnail = BitmapFactory.decodeFile(file.getPath());
                    }
                }
            }
        }
    }

    /**
     * Forgets the current location once access to it is lost: it removes the geofence, drops the
     * location from LocationManager and its cache, and resets beacon scanning. Then, if any
     * locations remain in state.devices, it posts code 4 to the host; otherwise it goes to the
     * landing screen.
     */
    public final void clearLocationAndCheckCards() {
        LocationMainHost locationMainHost = view;
        if (state != null) {
            // A failure during teardown is logged and the routing below still runs.
            try {
                if (state.location != null) {
                    GeofenceManager geofenceManager = GeofenceManager.getInstance((Context) locationMainHost);
                    String uid = state.location.uid;
                    geofenceManager.removeGeofence(uid);
                    Location location = state.location;
                    locationRepository.getClass();
                    // The location is removed by uid before its cached copy is deleted;
                    // state.location itself keeps pointing at it.
                    LocationManager.getInstance((Context) locationMainHost).removeLocation(location.uid);
                    location.deleteFromCache((Context) locationMainHost);
                    // Ask the beacon scanner to restart its scan.
                    // The reset is sent only when a location was actually cleared.
                    Intent intent = new Intent("BeaconDetectorBase.RESET_SCAN");
                    BroadcastHelper.getInstance((Context) locationMainHost).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            LocationData locationData = state;
            // state.devices holds the list of locations that refreshLocationData stored last.
            if (locationData != null && locationData.devices != null && !state.devices.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(this.view, 4));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        goToUserLanding();
    }

    /**
     * Posts DeviceTaskRunnable with codes -1 and 4 to the main looper; it only posts, so any
     * thread may call it.
     */
    public final void postRefresh() {
        new Handler(Looper.getMainLooper()).post(new DeviceTaskRunnable(-1, 4, this));
    }

    /**
     * Swaps the banner item at index 0 for one built from the new state.user, so a banner inserted
     * by loadLogo must already be there. It needs a state.user whose backgroundImage is non-null.
     * When the image is not cached, RoomImageTask code 3 runs on a new thread instead and the list
     * is left alone.
     */
    public final void replaceLogo() {
        int nameStart = state.user.backgroundImage.lastIndexOf(47) + 1;
        int queryStart = state.user.backgroundImage.lastIndexOf(63);
        String fileName = queryStart > 0 ? state.user.backgroundImage.substring(nameStart, queryStart) : state.user.backgroundImage.substring(nameStart);
        File file = new File(((Context) view).getCacheDir(), fileName);
        if (file.exists()) {
            final Bitmap bitmap = CalendarUtils.loadBitmap(file);
            synchronized (state.logEntries) {
                // set rather than add, so the old banner is replaced and the list length stays the
                // same.
                state.logEntries.set(0, new ListItem() {
                    {
                        this.type = 4;
                        this.data = LocationMainPresenter.this.state.user;
                        this.count = 1;
                        this.thumbnail = bitmap;
                    }
                });
            }
            // The host is told only after the list has been updated under the lock.
            new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(this.view, 5));
        } else {
            new Thread(new RoomImageTask(this, 3)).start();
        }
    }

    /**
     * Syncs the featured banner. It fetches the banner and skips it when the user last saw a
     * banner after this one was created; otherwise it adds, swaps or removes the banner item so
     * the list matches.
     */
    public final void refreshSubscription() {
        try {
            Article featuredBanner = locationRepository.getFeaturedBanner((Context) view);
            if (featuredBanner != null) {
                User user = User.loadCurrentUser((Context) view);
                // Both times are read as UTC with the same pattern; a parse failure is logged and
                // the banner is treated as not yet seen.
                if (user.lastBannerShowed != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // The check is strictly after, so equal times do not count as seen.
                        if (simpleDateFormat.parse(user.lastBannerShowed).after(simpleDateFormat.parse(featuredBanner.createdOn))) {
                            // Returning here keeps whatever banner state.user already holds.
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // There are three transitions: no banner to one inserts an item through loadLogo; one
            // banner to a different one swaps it through replaceLogo; a banner to none removes
            // item 0 and posts code 2. An equal banner, or none to none, changes nothing.
            if (state.user == null && featuredBanner != null) {
                state.user = featuredBanner;
                loadLogo();
            } else if (state.user != null && !state.user.equals(featuredBanner)) {
                state.user = featuredBanner;
                if (featuredBanner == null) {
                    // Item 0 is taken to be the banner that loadLogo inserted.
                    state.logEntries.remove(0);
                    new Handler(Looper.getMainLooper()).post(new LocationMainTask(this.view, 2));
                } else {
                    replaceLogo();
                }
            }
        } catch (UserManager.UnknownErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * The main refresh, called by start on its thread. It reloads locations and invitations into
     * state, then the current location. Only when that location is non-null does it rebuild the
     * items, sync reservations, apply customization and refresh the banner.
     */
    public final void refreshLocationData() {
        ZalnovelRepository zalnovelRepository = locationRepository;
        LocationMainHost locationMainHost;
        try {
            ArrayList<Location> locations = locationRepository.refreshLocations((Context) view);
            // Cleared and refilled only after refreshLocations returns, so a failed fetch keeps
            // the previous list.
            state.devices.clear();
            state.devices.addAll(locations);
            try {
                ArrayList invitations = locationRepository.getInvitations((Context) view);
                // A null result leaves both invitation lists as they were, and a failure is logged
                // while the refresh goes on.
                if (invitations != null) {
                    state.cards.clear();
                    state.cards.addAll(invitations);
                    // The toolbar badge counts them (LocationMainActivity.renderState reads invites).
                    state.invites.clear();
                    state.invites.addAll(invitations);
                }
            } catch (InvitationManager.UnknownErrorException e) {
                e.printStackTrace();
            }
            // If this throws, state.location still holds the previous location, which the handlers
            // below then use.
            Location currentLocation = locationRepository.refreshCurrentLocation((Context) view);
            if (currentLocation != null) {
                state.location = currentLocation;
                // Items are rebuilt before customization, so the room items that loadRoomBitmaps
                // decorates already exist.
                buildItems();
                Location.Features features = state.location.features;
                if (features != null) {
                    Boolean hasReservations = features.hasReservations;
                    if (hasReservations != null && hasReservations.booleanValue()) {
                        try {
                            // The uids of all configured rooms are passed to syncRoomSelection;
                            // any failure in this step is logged and skipped.
                            ArrayList<RoomSchedule.RoomHolder> configurations = locationRepository.getReservationConfigurations((Context) view, state.location.uid);
                            ArrayList roomUids = new ArrayList<>();
                            for (RoomSchedule.RoomHolder roomHolder : configurations) {
                                roomUids.add(roomHolder.room.uid);
                            }
                            locationRepository.syncRoomSelection((Context) view, state.location.uid, roomUids);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Room bitmaps and images load only when customization is enabled, whether or
                    // not a customization comes back.
                    if (state.location.features.isCustomizationEnabled()) {
                        Location customization = zalnovelRepository.fetchLocationCustomization((Context) view, state.location.uid);
                        if (customization != null) {
                            state.location.customizationColor = customization.customizationColor;
                            state.location.logo = customization.logo;
                            // The returned color and logo are copied into the current location,
                            // which is then cached again.
                            state.location.cache((Context) view);
                            if (state.location.logo != null) {
                                // When the location has no logo, state.thumbnail keeps its earlier
                                // value.
                                state.thumbnail = zalnovelRepository.loadCachedBitmap((Context) view, state.location.logo);
                            }
                        }
                        loadRoomBitmaps();
                        loadRoomImages();
                    }
                }
                // SubscriptionTask code 0 is posted before the banner check runs on this thread.
                new Handler(Looper.getMainLooper()).post(new SubscriptionTask(this, 0));
                refreshSubscription();
            }
        } catch (LocationManager.RecurrentUserWithoutAccessException | LocationManager.LocationNotExistException e) {
            e.printStackTrace();
            if (state.location != null && state.location.userSettings != null && state.location.userSettings.invitationUid != null) {
                locationMainHost = this.view;
                try {
                    Invitation invitationInfo = locationRepository.getInvitationInfo((Context) locationMainHost, state.location.userSettings.invitationUid);
                    if (invitationInfo.status == 4) {
                        LocationData locationData = state;
                        locationData.location.userSettings.permissionType = Location.UserSettings.PermissionType.NO_ACCESS;
                        locationData.location.userSettings.interfaceType = Location.UserSettings.InterfaceType.CATEGORIES;
                        locationData.location.cache((Context) locationMainHost);
                        new Handler(Looper.getMainLooper()).post(new InvitationTask(this, invitationInfo, 0));
                        return;
                    }
                } catch (InvitationManager.UnknownErrorException | InvitationManager.InvitationNotExistsException ex) {
                    ex.printStackTrace();
                }
            }
            clearLocationAndCheckCards();
        } catch (LocationManager.UserWithoutLocationsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new LocationMainPresenterTask(this, 1));
        } catch (LocationManager.UnknownErrorException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new banner item at index 0 built from state.user's cached image, then posts code
     * 3; replaceLogo and the removal in refreshSubscription rely on this item being first. With no
     * cached file, RoomImageTask code 2 runs on a new thread instead.
     */
    public final void loadLogo() {
        int nameStart = state.user.backgroundImage.lastIndexOf(47) + 1;
        int queryStart = state.user.backgroundImage.lastIndexOf(63);
        String fileName = queryStart > 0 ? state.user.backgroundImage.substring(nameStart, queryStart) : state.user.backgroundImage.substring(nameStart);
        File file = new File(((Context) view).getCacheDir(), fileName);
        if (file.exists()) {
            final Bitmap bitmap = CalendarUtils.loadBitmap(file);
            synchronized (state.logEntries) {
                state.logEntries.add(0, new ListItem() {
                    {
                        this.type = 4;
                        this.data = LocationMainPresenter.this.state.user;
                        this.count = 1;
                        this.thumbnail = bitmap;
                    }
                });
            }
            new Handler(Looper.getMainLooper()).post(new LocationMainTask(this.view, 3));
        } else {
            new Thread(new RoomImageTask(this, 2)).start();
        }
    }

    /**
     * Starts RoomImageTask code 1 on a new thread, for ROOMS screens only. Unlike loadRoomBitmaps
     * it reads state.location without a null check, so a location must already be set.
     */
    public final void loadRoomImages() {
        if (state.location.getMainWindowType() != Location.UserSettings.InterfaceType.ROOMS) {
            return;
        }
        new Thread(new RoomImageTask(this, 1)).start();
    }

    /**
     * First load of the home screen, meant for a background thread: refreshes the locations and
     * the current one, then opens what the starting intent asks for (a notification's location,
     * device or log screen) and, once the location permission is granted, starts the geofences
     * and adds the app as beacon listener.
     */
    public final void start() {
        Context context = (Context) view;
        // The periodic job (widgets, session, geofences) and the live connection run while signed in.
        EverouService.schedule(context);
        // The broker address for the MQTT service comes from the mqtt_url string resource.
        context.startService(new Intent(context, MqttHelperService.class).putExtra("broker_uri", context.getString(R.string.mqtt_url)));
        // This blocks the current thread until locations, items and the banner are refreshed.
        refreshLocationData();
        new Handler(Looper.getMainLooper()).post(new PresenterTask(this, 7));
        // Geofences and beacon listening start only when fine location permission is already
        // granted; nothing here asks for it.
        if (ContextCompat.checkSelfPermission((Context) view, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Run directly on the current thread rather than posted to the main looper.
            new LocationMainPresenterTask(this, 0).run();
        }
    }

    /**
     * Replaces the host with a fresh LocationMainActivity that carries the current intent's
     * extras, so a target such as location_uid or device reaches the new instance; the host
     * finishes before the new one starts.
     */
    public final void restartLocationActivity() {
        Intent intent = new Intent((ZalnovelActivity) this.view, LocationMainActivity.class);
        Bundle extras = ((ZalnovelActivity) this.view).getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((ZalnovelActivity) this.view).finish();
        ((ZalnovelActivity) this.view).startActivity(intent);
    }
}
