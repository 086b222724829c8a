/*
 * Decides whether a device action may proceed by asking the server, synchronously, about
 * reservations and barrier access. enforcePolicy runs the reservation check before the barrier
 * check, so a reservation failure stops before any barrier request is sent. Each check returns
 * early when local data says it does not apply. Otherwise it enqueues a request, waits on a
 * one-slot result array until a listener fills it, and hands the (status, payload) pair to a
 * checker of DeviceManager or ReservationManager.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import app.callback.ResponseHandler;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import database.DatabaseHelper;
import database.MainApplication;

import app.requests.DeviceListRequest;
import app.requests.DeviceBarrierPermissionsErrorListener;
import app.requests.PairResponseListener;
import app.requests.ReservationGetRequest;
import app.requests.ReservationCheckResultErrorListener;

public final class PolicyDeviceActionManager {

    public static final Object lock = new Object();

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    public static PolicyDeviceActionManager instance;
    public final Context appContext;

    public PolicyDeviceActionManager(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static PolicyDeviceActionManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new PolicyDeviceActionManager(context);
            return instance;
        }
    }

    /**
     * Returns normally only when both checks pass. Callers see one of two wrapper exceptions and
     * find the real failure as its cause.
     */
    public void enforcePolicy(final Device d, final int status) throws BarrierRestrictionInflictedException, ReservationRestrictionInflictedException {
        try {
            enforceReservationPolicy(d);
        } catch (ReservationManager.UnknownErrorException | ReservationManager.UserHasNotReservationException | ReservationManager.ReservationNotExistException e) {
            throw new ReservationRestrictionInflictedException(e);
        }
        try {
            enforceBarrierPermission(d, status);
        } catch (LocationManager.LocationNotExistException | DeviceManager.UserAlreadyOutsideException | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | DeviceManager.UserAlreadyInsideException | DeviceManager.LocationCapacityExceededException e) {
            throw new BarrierRestrictionInflictedException(e);
        }
    }

    /**
     * Returns without a request when the device does not support limited access control, is not a
     * barrier, or its location's permission type does not allow barrier access.
     */
    public void enforceBarrierPermission(final Device d, final int status) throws DeviceManager.UserAlreadyOutsideException, com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException, LocationManager.LocationNotExistException, DeviceManager.UserAlreadyInsideException, DeviceManager.LocationCapacityExceededException {
        if (d.supportsLimitedAccessControl() == DeviceInfo.SupportLevel.NOT_SUPPORTED)
            return;
        if (!d.isBarrier)
            return;
        if (!LocationPermissions.fromPermissionType(Location.getPermissionTypeLocation(appContext, d.locUid)).allowsBarrierAccess)
            return;
        final DeviceManager manager = DeviceManager.getInstance(appContext);
        final String uid = d.uid;
        final Pair[] results = new Pair[]{null};
        // uid and status go into the query string as given; uid "abc" with status 1 gives
        // ...permissions?uid=abc&status=1.
        final String url = manager.appContext.getString(R.string.api_url) +
                "/api/1.0/device/barrier/permissions?uid=" + uid + "&status=" + status;
        final DeviceListRequest request =
                new DeviceListRequest(
                        manager,
                        url,
                        new ResponseHandler(results, 2),
                        new DeviceBarrierPermissionsErrorListener(manager.appContext, results));
        // Uses the same enqueue-then-wait pattern as the other managers, waiting only while no
        // result has been stored yet.
        MainApplication.instance.enqueue(request);
        // Blocks until one of the listeners stores the result and notifies.
        synchronized (results) {
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interruption stores (-1, null), so checkLocationResponse receives it like any
                // server answer instead of the InterruptedException being rethrown.
                results[0] = new Pair<>(-1, null);
            }
            DeviceManager.checkLocationResponse(results[0]);
        }
    }

    /**
     * Sends a request only when the location's permission type is exactly 2 and the room allows
     * reservations; every other case returns at once.
     */
    public void enforceReservationPolicy(final Device d) throws ReservationManager.UnknownErrorException, ReservationManager.ReservationNotExistException, ReservationManager.UserHasNotReservationException {
        final int permission = Location.getPermissionTypeLocation(appContext, d.locUid);
        if (permission != 2)
            return;
        // Only rooms flagged in the local database as allowing reservations are checked.
        final Cursor cursor = DatabaseHelper.getInstance(appContext).getReadableDatabase()
                .query("room", new String[]{"allows_reservations"}, "uid=?", new String[]{d.roomUid}, null, null, null);
        // Stays false when no room row matches roomUid, when the column is missing (getColumnIndex
        // gives -1), or when its value is anything but 1.
        boolean allowsReservations = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex("allows_reservations");
            allowsReservations = columnIndex >= 0 && cursor.getInt(columnIndex) == 1;
        }
        // Closed before the blocking request, so the cursor is not held open during the wait.
        cursor.close();
        if (!allowsReservations)
            return;
        final ReservationManager manager = ReservationManager.getInstance(appContext);
        final String roomUid = d.roomUid;
        final Pair[] results = new Pair[]{null};
        final StringBuilder builder = new StringBuilder();
        // String.format fills the suffix's %1$s placeholder with roomUid.
        final String url = String.format(StringHelpers.stringWithSuffix(manager.context, R.string.api_url, builder,
                "/api/1.0/reservation/check?room_uid=%1$s"), roomUid);
        final ReservationGetRequest request =
                new ReservationGetRequest(
                        manager,
                        url,
                        new PairResponseListener(results, 9),
                        new ReservationCheckResultErrorListener(manager.context, results));
        MainApplication.instance.enqueue(request);
        // Same wait as the barrier check; an interruption stores (-1, null) for
        // checkAccessCodeResponse.
        synchronized (results) {
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                results[0] = new Pair<>(-1, null);
            }
            ReservationManager.checkAccessCodeResponse(results[0]);
        }
    }

    /**
     * Wraps a failure of enforceBarrierPermission, keeping the original exception as cause.
     */
    public static class BarrierRestrictionInflictedException extends Exception {

        public BarrierRestrictionInflictedException(Exception e) {
            super(e);
        }
    }

    /**
     * Wraps a failure of enforceReservationPolicy, keeping the original exception as cause.
     */
    public static class ReservationRestrictionInflictedException extends Exception {

        public ReservationRestrictionInflictedException(Exception e) {
            super(e);
        }
    }
}
