package app.protect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;

import app.clockin.TaskRunnable;
import app.data.Friend;
import app.device.UnsupportedDevice;
import database.MainApplication;
import util.HeaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Presenter of the protect menu (Z.protect.ProtectMenuActivity): loads the current location's
 * protection state, the users inside its zone and its devices that send alerts, builds the menu
 * rows and hands them to the screen (TaskRunnable 16); arms or disarms the location
 * (updateLocation, from DeviceRoutineTask 2). The loads block, so they run off the main thread.
 */
public final class LocationTaskHolder {

    /** The screen, under the names its callers use. */
    public final ProtectMenuActivity activity;
    public final ProtectMenuActivity host;
    public final ProtectView view;

    /** Rows of the menu (ProtectMenuHolder.Item), rebuilt by every load. */
    public final ArrayList items = new ArrayList();
    /** Rows rebuilt by an UpdateTask, swapped into the shown list by TaskRunnable 18. */
    public ArrayList updatedItems = new ArrayList();

    public Location location;
    public ArrayList<Friend> usersInside = new ArrayList<>();

    public LocationTaskHolder(ProtectMenuActivity screen) {
        this.activity = screen;
        this.host = screen;
        this.view = screen;
    }

    /** Rebuilds the rows off the main thread and swaps them into the shown list (TaskRunnable 18). */
    public static final class UpdateTask implements Runnable {
        public final LocationTaskHolder holder;

        public UpdateTask(LocationTaskHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void run() {
            // Builds from the last loaded location and users without fetching again. It runs on
            // this worker thread.
            holder.updatedItems = holder.buildItems();
            // The swap into the shown list happens on the main thread.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(18, this));
        }
    }

    /** Loads the protection state off the main thread; the screen shows its loading dialog meanwhile. */
    public final void load() {
        new Thread(this::loadItems).start();
    }

    final void loadItems() {
        Context context = (Context) host;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String locUid = Location.getCurrentLocationUID(context);
            // A fresh answer is cached first, so later reads of the stored location see it.
            Location fetched = LocationManager.getInstance(context).fetchLocationInfo(locUid);
            if (fetched != null)
                fetched.cache(context);
            // When the server gives no location, the cached one is used instead.
            this.location = fetched != null ? fetched : Location.getLocation(context);
            // With no location at all, this line throws, and the screen gets the error state from
            // the catch below.
            this.usersInside = fetchUsersInside(context, this.location.uid);
            ArrayList rows = buildItems();
            // Cleared and refilled in place under the list's own lock, so everyone holding this
            // list keeps the same object.
            synchronized (items) {
                items.clear();
                items.addAll(rows);
            }
            // The screen is told to show the rows only after they are in place.
            main.post(new TaskRunnable(16, this));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a timeout or server error from the users request, shows the
            // error state instead.
            main.post(new ProtectMenuRunnable(view, 1));
        }
    }

    /** The users inside the location's zone: the "within_zone" list of location/info/new. */
    static ArrayList<Friend> fetchUsersInside(final Context context, String locUid) throws Exception {
        String url = context.getString(R.string.api_url) + "/api/1.0/location/info/new?loc_uid=" + locUid;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(request);
        // Blocks up to 30 seconds. Volley delivers answers on the main thread, so calling this
        // there would stall until the timeout.
        JSONObject response = future.get(30, TimeUnit.SECONDS);
        org.json.JSONArray inside = response.optJSONArray("within_zone");
        // A missing "within_zone" gives an empty list rather than an error.
        return inside != null ? Friend.fromJsonArray(inside) : new ArrayList<>();
    }

    /**
     * The rows: the protection switch, the alarm (only while armed), the users inside, the devices
     * of the location that send alerts, and the location's log.
     */
    final ArrayList buildItems() {
        ArrayList rows = new ArrayList();
        Location current = this.location;
        // With no location loaded, there are no rows at all, not even the switch.
        if (current == null)
            return rows;
        rows.add(new ProtectMenuHolder.Item(ProtectMenuHolder.TYPE_STATE, current));
        // protect is a Boolean; null counts as disarmed.
        if (current.protect != null && current.protect)
            rows.add(new ProtectMenuHolder.Item(ProtectMenuHolder.TYPE_ALARM, current));
        rows.add(new ProtectMenuHolder.Item(ProtectMenuHolder.TYPE_USERS_INSIDE, usersInside));
        // A device with only the location uid set is the filter handed to getDevices.
        UnsupportedDevice matcher = new UnsupportedDevice();
        matcher.locUid = current.uid;
        ArrayList<Device> devices = DatabaseManager.getInstance((Context) host).getDevices(new Device[]{matcher});
        for (Device device : devices) {
            // Only devices whose notification is true get a row; null counts as off.
            if (device.notification != null && device.notification)
                rows.add(new ProtectMenuHolder.Item(ProtectMenuHolder.TYPE_DEVICE, device));
        }
        // The log row always comes last.
        rows.add(new ProtectMenuHolder.Item(ProtectMenuHolder.TYPE_LOG, current));
        return rows;
    }

    /**
     * Sends the changed protection fields of the location (location/update); the screen then says
     * it was updated and loads again. Without a valid protect subscription the screen asks for a
     * payment method.
     */
    public final void updateLocation(Location changed) {
        // Runs and blocks on the calling thread; every outcome reaches the screen through the main
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            LocationManager.getInstance((Context) host).updateLocation(changed);
            main.post(new ProtectMenuRunnable(view, 0));
        } catch (LocationManager.ThereIsNoValidSubscriptionException e) {
            e.printStackTrace();
            main.post(new TaskRunnable(17, host));
        } catch (LocationManager.LocationNotExistException | LocationManager.UnknownErrorException e) {
            e.printStackTrace();
            main.post(new ProtectMenuRunnable(view, 1));
        }
    }
}
