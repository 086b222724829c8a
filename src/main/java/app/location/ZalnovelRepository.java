/*
 * Gathers calls to the back end and the local database for cards, invitations, locations,
 * triggers, subscriptions, reservation rooms and images. Several methods enqueue a request on the
 * application queue with a one-slot Pair array that the response handler and error listener share.
 * They then wait on that array until it is filled and pass the Pair to a manager's parser, so they
 * block the calling thread until an answer or error arrives. Location refreshes write results
 * through DatabaseManager. The image helpers cache downloads in the context's cache directory,
 * named after the URL's last path segment.
 */
package app.location;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationInfo;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.RoomSchedule.RoomHolder;

import app.callback.DeviceResponseHandler;
import app.callback.ManagerResponseHandler;
import app.callback.ResponseHandler;
import app.data.AccessCode;
import app.data.Article;
import app.data.CachedRoom;
import app.data.CardInfo;
import database.CalendarUtils;
import database.DatabaseHelper;
import database.MainApplication;
import geofence.GeofenceManager;
import app.requests.CodeTypeErrorListener;
import app.requests.CardInvitationErrorListener;
import app.requests.CardInvitationSendRequest;
import app.requests.CardRequest;
import app.requests.CardStatusRequest;
import app.requests.FeaturedBannerErrorListener;
import app.requests.InvitationInfoErrorListener;
import app.requests.InvitationRequest;
import app.requests.JsonResponseModel;
import app.requests.CardInvitationResponse;
import app.requests.ListLocationsErrorListener;
import app.requests.LocationCustomizationInfoErrorListener;
import app.requests.ListLocationsRequest;
import app.requests.LocationCustomizationInfoRequest;
import app.requests.ManagerListRequest;
import app.requests.NfcCardInfoErrorListener;
import app.requests.TriggerLocalListErrorListener;
import app.requests.TriggerNullableBodyRequest;
import app.utilities.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method takes the Context it needs and gets manager or database singletons
 * from it.
 */
public final class ZalnovelRepository {
    /**
     * Makes the stored rooms of a location match a selection: rooms whose uid is in the list get
     * allowsReservations set true, all others false. Only rooms whose flag changes are saved. For
     * example, with rooms A (on) and B (off) and selection [B], A is saved as off and B as on.
     * Duplicates in the list change nothing, and an empty list turns reservations off for every
     * stored room.
     */
    public final void syncRoomSelection(Context context, String locationUid, ArrayList selectedRoomUids) {
        // Reads the local room table, not the server, so rooms of this location that are not
        // stored are never touched.
        Cursor query = DatabaseHelper.getInstance(context).getReadableDatabase().query("room", null, "loc_uid=?", new String[]{locationUid}, null, null, null, null);
        ArrayList rooms = new ArrayList();
        while (query.moveToNext()) {
            rooms.add(new CachedRoom(query));
        }
        // The cursor can close before the loop because every row has already been copied into a
        // CachedRoom.
        query.close();
        Iterator it = rooms.iterator();
        while (it.hasNext()) {
            Room room = (Room) it.next();
            boolean changed;
            if (selectedRoomUids.contains(room.uid)) {
                if (room.allowsReservations) {
                    changed = false;
                } else {
                    room.allowsReservations = true;
                    changed = true;
                }
            } else if (!room.allowsReservations) {
                changed = false;
            } else {
                room.allowsReservations = false;
                changed = true;
            }
            if (changed) {
                room.save(context);
            }
        }
    }

    public final Card getCard(Context context, String cardId) throws CardManager.UnknownErrorException, CardManager.CardNotExistsException, CardManager.NoPermissionsForCardException {
        return CardManager.getInstance(context).fetchCardInfo(cardId);
    }

    /**
     * Sends the card code to the invitation card endpoint and waits for the answer, which
     * parseCardResponse turns into the returned response.
     */
    public final CardInvitationResponse fetchInvitationCard(Context context, String cardCode) throws InvitationManager.CardAlreadyUsedException, InvitationManager.UnknownErrorException, InvitationManager.CardNotConfiguredException, InvitationManager.IncompatibleInvitationCardInGroup, InvitationManager.UserAlreadyHasAnInvitationException, JSONException {
        InvitationManager instance = InvitationManager.getInstance(context);
        // A one-slot holder shared with the response handler and the error listener. Whichever
        // runs stores a Pair of status and payload here, and the array is also the monitor waited
        // on below.
        Pair[] result = new Pair[1];
        StringBuilder sb = new StringBuilder();
        String url = StringHelpers.stringWithSuffix(instance.appContext, R.string.api_url, sb, "/api/1.0/card/invitation");
        MainApplication.instance.enqueue(new CardInvitationSendRequest(instance, url, new ManagerResponseHandler(result, 7), new CardInvitationErrorListener(instance.appContext, result), cardCode));
        // Blocks until the response handler fills the slot and notifies on it.
        synchronized (result) {
            try {
                // The loop re-checks the slot after every wake-up. If the result was stored before
                // this thread took the lock, no wait happens at all, so an early answer is not
                // missed.
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt, a status of -1 with no payload is stored, so the parser always
                // gets a non-null Pair that reads as a failure.
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            return InvitationManager.parseCardResponse(result[0]);
        }
    }

    /**
     * Asks the server what type of card a code belongs to. The code is concatenated into the query
     * string as given, and the same code is passed to parseCardCode with the Pair.
     */
    public final CardInfo getCardTypeByCode(Context context, String code) throws CardManager.WrongCodeException, JSONException, CardManager.UnknownErrorException {
        CardManager instance = CardManager.getInstance(context);
        Pair[] result = new Pair[1];
        MainApplication.instance.enqueue(new CardRequest(instance, instance.context.getString(R.string.api_url) + "/api/1.0/code/type?code=" + code, new ManagerResponseHandler(result, 1), new CodeTypeErrorListener(instance.context, result)));
        synchronized (result) {
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            return CardManager.parseCardCode(result[0], code);
        }
    }

    public final JsonResponseModel getInvitationInfo(Context context, String invitationUid) throws InvitationManager.UnknownErrorException, InvitationManager.InvitationNotExistsException {
        InvitationManager instance = InvitationManager.getInstance(context);
        Pair[] result = new Pair[1];
        StringBuilder sb = new StringBuilder();
        // String.format puts the invitation uid in place of %1$s; a null uid becomes the text null
        // in the URL.
        String url = String.format(StringHelpers.stringWithSuffix(instance.appContext, R.string.api_url, sb, "/api/1.0/invitation/info?uid=%1$s"), new Object[]{invitationUid});
        ManagerResponseHandler handler = new ManagerResponseHandler(result, 6);
        Context appContext = instance.appContext;
        // This request class takes the error listener first and the URL last, unlike the other
        // requests here.
        MainApplication.instance.enqueue(new InvitationRequest(new InvitationInfoErrorListener(appContext, result), handler, instance, url));
        JsonResponseModel invitation;
        synchronized (result) {
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            invitation = InvitationManager.parseInvitationResponse(result[0]);
        }
        return invitation;
    }

    /**
     * Fetches the location whose uid is stored as current and saves it. It then re-downloads
     * triggers for every stored location and restarts geofencing. A null fetch result skips both
     * steps and is returned as is.
     */
    public final Location refreshCurrentLocation(Context context) throws LocationManager.UserWithoutLocationsException, LocationManager.LocationNotExistException, LocationManager.RecurrentUserWithoutAccessException, JSONException, LocationManager.UnknownErrorException {
        DatabaseManager instance = DatabaseManager.getInstance(context);
        LocationManager instance2 = LocationManager.getInstance(context);
        Location fetchLocationInfo = instance2.fetchLocationInfo(Location.getCurrentLocationUID(instance2.appContext));
        if (fetchLocationInfo != null) {
            instance.saveLocation(fetchLocationInfo, true);
            // The phone's own triggers of its locations are stored; geofences and the beacon scan restart with them.
            try {
                // getLocationTriggers sends one blocking request per stored location and finishes
                // the whole list before this loop saves anything.
                for (LocationInfo info : getLocationTriggers(context)) {
                    if (info.triggers != null) for (Trigger trigger : info.triggers) trigger.save(context);
                }
                GeofenceManager.getInstance(context).restart();
            } catch (TriggerManager.UnknownErrorException e) {
                e.printStackTrace();
            }
        }
        return fetchLocationInfo;
    }

    /**
     * Unlike refreshCurrentLocation, the fetched location is not saved locally.
     */
    public final Location getLocation(Context context, String locationUid) throws LocationManager.UserWithoutLocationsException, LocationManager.LocationNotExistException, LocationManager.RecurrentUserWithoutAccessException, JSONException, LocationManager.UnknownErrorException {
        return LocationManager.getInstance(context).fetchLocationInfo(locationUid);
    }

    public final Card getCardByNfcCode(Context context, String cardCode) throws CardManager.UnknownErrorException, CardManager.CardNotExistsException, CardManager.NoPermissionsForCardException {
        CardManager instance = CardManager.getInstance(context);
        Pair[] result = new Pair[1];
        // Uses ResponseHandler rather than ManagerResponseHandler with the same slot protocol. The
        // card code goes into the query string unchanged.
        MainApplication.instance.enqueue(new CardStatusRequest(instance, instance.context.getString(R.string.api_url) + "/api/1.0/card/nfc/info?card_code=" + cardCode, new ResponseHandler(result, 1), new NfcCardInfoErrorListener(instance.context, result)));
        synchronized (result) {
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            return CardManager.parseCard(result[0]);
        }
    }

    public final ArrayList getInvitations(Context context) throws JSONException, InvitationManager.UnknownErrorException {
        return InvitationManager.getInstance(context).listPending();
    }

    public final AccessCode getSubscription(Context context, String code) throws SubscriptionManager.UnknownErrorException, SubscriptionManager.InvalidParameterException, SubscriptionManager.SubscriptionCancelledException, JSONException, SubscriptionManager.SubscriptionCardIsUsedException, SubscriptionManager.SubscriptionNoActivatedException, SubscriptionManager.SubscriptionExpiredException, SubscriptionManager.SubscriptionNotExistsException {
        return SubscriptionManager.getInstance(context).fetchSubscriptionInfo(code);
    }

    public final Article getFeaturedBanner(Context context) throws UserManager.UnknownErrorException {
        UserSessionManager instance = UserSessionManager.getInstance(context);
        Pair[] result = new Pair[1];
        StringBuilder sb = new StringBuilder();
        String url = StringHelpers.stringWithSuffix(instance.appContext, R.string.api_url, sb, "/api/1.0/promotions/featured_banner");
        ResponseHandler handler = new ResponseHandler(result, 13);
        Context appContext = instance.appContext;
        MainApplication.instance.enqueue(new ManagerListRequest(instance, url, handler, new FeaturedBannerErrorListener(appContext, result)));
        Article banner;
        synchronized (result) {
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                // Unlike the other waits, an interrupt stores nothing. If the slot is still empty,
                // parseSettings receives null.
                e.printStackTrace();
            }
            banner = UserSessionManager.parseSettings(result[0]);
        }
        return banner;
    }

    /**
     * Sends a conditional GET with the caller's timestamp as If-Modified-Since. On status 200 the
     * body is written to the cache file and decoded, and the server's Last-Modified becomes the
     * returned time. On any other status (for example 304) the bitmap is null and the given time
     * comes back unchanged. The returned Long can be passed to the next call.
     */
    public final Pair<Bitmap, Long> downloadBitmapIfModified(Context context, String url, long modifiedSince) throws IOException {
        // The cache file name is the text after the last occurrence of the first character code.
        // When the second character code is found past index 0, the name stops before its last
        // occurrence; otherwise it runs to the end of the URL.
        int nameStart = url.lastIndexOf(47) + 1;
        int queryStart = url.lastIndexOf(63);
        String fileName = queryStart > 0 ? url.substring(nameStart, queryStart) : url.substring(nameStart);
        File file = new File(context.getCacheDir(), fileName);
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setIfModifiedSince(modifiedSince);
        httpURLConnection.connect();
        Bitmap bitmap = null;
        if (httpURLConnection.getResponseCode() == 200) {
            // Try-with-resources closes both streams before decoding, so the file is complete on
            // disk when decodeBitmap reads it.
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Copies in 16 KiB chunks; the loop ends when read returns -1 at end of stream, or
                // 0.
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            bitmap = CalendarUtils.decodeBitmap(file);
            // URLConnection.getLastModified returns 0 when the response has no Last-Modified
            // header, so a 200 without it resets the returned time to 0.
            modifiedSince = httpURLConnection.getLastModified();
        }
        httpURLConnection.disconnect();
        return new Pair<>(bitmap, Long.valueOf(modifiedSince));
    }

    /**
     * Returns the parsed location only when the status is 200. Any other status, including the -1
     * stored on interrupt, gives null and raises no exception.
     */
    public final Location fetchLocationCustomization(Context context, String locationUid) {
        LocationManager instance = LocationManager.getInstance(context);
        Pair[] result = new Pair[1];
        StringBuilder sb = new StringBuilder();
        String url = String.format(StringHelpers.stringWithSuffix(instance.appContext, R.string.api_url, sb, "/api/1.0/location/customization/info?loc_uid=%1$s"), new Object[]{locationUid});
        MainApplication.instance.enqueue(new LocationCustomizationInfoRequest(instance, url, new ManagerResponseHandler(result, 8), new LocationCustomizationInfoErrorListener(instance.appContext, result)));
        Location location;
        synchronized (result) {
            location = null;
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            Pair pair = result[0];
            // The handler and listener must store an Integer status as the Pair's first element,
            // or this cast fails.
            if (((Integer) pair.first).intValue() == 200) {
                location = (Location) pair.second;
            }
        }
        return location;
    }

    /**
     * Downloads the user's locations, writes them through saveAll, and returns what the database
     * then holds. The read uses an empty Location as the filter, the same way getLocationTriggers
     * lists stored locations.
     */
    public final ArrayList<Location> refreshLocations(Context context) throws LocationManager.UnknownErrorException, JSONException {
        DatabaseManager instance = DatabaseManager.getInstance(context);
        LocationManager instance2 = LocationManager.getInstance(context);
        Pair[] result = new Pair[1];
        StringBuilder sb = new StringBuilder();
        String url = StringHelpers.stringWithSuffix(instance2.appContext, R.string.api_url, sb, "/api/1.0/locations");
        MainApplication.instance.enqueue(new ListLocationsRequest(instance2, url, new DeviceResponseHandler(result, 7), new ListLocationsErrorListener(instance2.appContext, result)));
        ArrayList<Location> locations;
        synchronized (result) {
            try {
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = new Pair(Integer.valueOf(-1), null);
            }
            locations = instance2.parseUserLocations(result[0]);
        }
        // The database write runs after the slot's lock is released, so the monitor is held only
        // while waiting and parsing.
        instance.saveAll(locations, true);
        return DatabaseManager.getInstance(context).getLocations(new Location());
    }

    /**
     * A null URL, an empty URL, or the literal text "null" returns null without any file or
     * network access.
     */
    public final Bitmap loadCachedBitmap(Context context, String url) {
        if (url == null || url.isEmpty() || url.equals("null")) {
            return null;
        }
        int nameStart = url.lastIndexOf(47) + 1;
        int queryStart = url.lastIndexOf(63);
        String fileName = queryStart > 0 ? url.substring(nameStart, queryStart) : url.substring(nameStart);
        File file = new File(context.getCacheDir(), fileName);
        if (file.exists()) {
            BitmapFactory.decodeFile(file.getPath());
        }
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.connect();
            // On a non-200 status the cache file is not rewritten. It is still decoded below, so
            // an earlier cached copy can be returned.
            if (httpURLConnection.getResponseCode() == 200) {
                try (InputStream inputStream = httpURLConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            }
            Bitmap decodeSampledBitmap = AppUtils.decodeSampledBitmap(file);
            httpURLConnection.disconnect();
            return decodeSampledBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one LocationInfo per stored location, copying its uid, coordinates and accuracy. It
     * then fetches that location's local triggers with a separate blocking POST. A JSON build
     * failure aborts the whole call with UnknownErrorException, discarding entries already built.
     */
    public final ArrayList<LocationInfo> getLocationTriggers(Context context) throws TriggerManager.UnknownErrorException {
        TriggerManager instance = TriggerManager.getInstance(context);
        ArrayList<Location> locations = DatabaseManager.getInstance(context).getLocations(new Location());
        ArrayList<LocationInfo> locationInfos = new ArrayList<>();
        Iterator it = locations.iterator();
        while (it.hasNext()) {
            LocationData location = (Location) it.next();
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.uid = location.uid;
            locationInfo.latitude = location.lat;
            locationInfo.longitude = location.lng;
            locationInfo.accuracy = location.accuracy;
            Pair[] result = new Pair[1];
            StringBuilder sb = new StringBuilder();
            String url = StringHelpers.stringWithSuffix(instance.context, R.string.api_url, sb, "/api/1.0/trigger/list/local");
            String body;
            try {
                // The request body is a JSON object with the single key loc_uid.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loc_uid", locationInfo.uid);
                body = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                throw new TriggerManager.UnknownErrorException(e);
            }
            MainApplication.instance.enqueue(new TriggerNullableBodyRequest(instance, url, new DeviceResponseHandler(result, 10), new TriggerLocalListErrorListener(instance.context, result), body));
            ArrayList triggers;
            synchronized (result) {
                try {
                    while (result[0] == null)
                        result.wait();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    result[0] = new Pair(Integer.valueOf(-1), null);
                }
                triggers = TriggerManager.parseTriggers(result[0]);
            }
            ArrayList locationTriggers = new ArrayList();
            Iterator triggerIterator = triggers.iterator();
            while (triggerIterator.hasNext()) {
                Trigger trigger = (Trigger) triggerIterator.next();
                // Keeps only triggers whose locUid equals this location's uid, even though the
                // request was already scoped to it.
                if (trigger.locUid.equals(location.uid)) {
                    locationTriggers.add(trigger);
                }
            }
            // When no trigger matches, triggers keeps whatever LocationInfo sets by default;
            // refreshCurrentLocation checks it for null before saving.
            if (!locationTriggers.isEmpty()) {
                locationInfo.triggers = (Trigger[]) locationTriggers.toArray(new Trigger[0]);
            }
            locationInfos.add(locationInfo);
        }
        return locationInfos;
    }

    public final ArrayList<RoomHolder> getReservationConfigurations(Context context, String locationUid) throws ReservationConfigurationManager.UnknownErrorException, Location.LocationNotExistsException {
        return ReservationConfigurationManager.getInstance(context).fetchRoomConfigurations(locationUid);
    }

    /**
     * Marks the location with this uid as default. The first stored match gets the flag and is
     * saved. With no match, a new record holding only the uid and the flag is saved. Other
     * locations' default flags are not changed here.
     */
    public final void setDefaultLocation(Context context, String locationUid) {
        ArrayList locations = DatabaseManager.getInstance(context).getLocations(new LocationWithUid(locationUid));
        if (locations.isEmpty()) {
            DatabaseManager.getInstance(context).saveLocation(new DefaultLocation(locationUid), false);
            return;
        }
        Location location = (Location) locations.get(0);
        location.defaultLocation = Boolean.valueOf(true);
        DatabaseManager.getInstance(context).saveLocation(location, false);
    }
}
