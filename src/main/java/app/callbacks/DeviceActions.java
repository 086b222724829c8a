package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.DeviceProgrammingManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import database.MainApplication;
import app.bluetooth.scan.BluetoothHelpers;
import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;
import app.callback.DeviceResponseHandler;
import app.callback.LinkResponseHandler;
import app.callback.ManagerResponseHandler;
import app.data.BleDevice;
import app.data.StreamCredentials;
import app.device.BrainDevice;
import app.location.ResponseCallback;
import com.android.volley.toolbox.JsonObjectRequest;
import app.requests.BluetoothSingleton;
import app.requests.BrainFirmwareUpdateErrorListener;
import app.requests.BrainInfoErrorListener;
import app.requests.CameraRecordVideoErrorListener;
import app.requests.CameraStreamErrorListener;
import app.requests.ConsumptionStateChangeRequest;
import app.requests.ConsumptionStateErrorListener;
import app.requests.ConsumptionUpdateRequest;
import app.requests.DeviceInfoRequest;
import app.requests.BrainFirmwareUpdateRequest;
import app.requests.DeviceSendRequest;
import app.requests.DeviceUidPostRequest;
import app.requests.DeviceCheckErrorListener;
import app.requests.ThermostatProgramming;
import app.requests.PairResponseListener;
import app.requests.ThermostatProgrammingInfoErrorListener;
import app.requests.TriggerJsonBodyRequest;
import app.requests.TriggerListErrorListener;
import util.HeaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code DeviceActions} class performs the device related requests of the activities
 * (server requests, bluetooth orders and local database updates), blocking until they finish.
 */
public final class DeviceActions {

    /**
     * Adds a device to the current user.
     *
     * @param uid        The device UID.
     * @param accessType If the device was shared for temporary or permanent access. Ignored for
     *                   owner access.
     */
    public final void addDevice(ZalnovelActivity activity, String uid, Device.AccessType accessType)
            throws
            DeviceManager.UnknownErrorException,
            LocationManager.RoomNotExistsException,
            DeviceManager.DeviceNotExistsException,
            com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {

        // Builds the request model for the given access type, which the manager then sends to add
        // the device.
        SharedAccessRequest settingsModel = new SharedAccessRequest(uid, accessType);
        Device device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity)
                .updateDevice(settingsModel);

        // Saves the device locally only after the server accepted it, so a failed add leaves the
        // database unchanged.
        DatabaseManager.getInstance(activity).saveDevice(device);
    }

    /**
     * Gets the camera stream, or generate a new stream.
     *
     * @param uid    The device UID.
     * @param renew  True if we want to renew the current stream. False otherwise.
     * @return The stream credentials if any. Null otherwise.
     */
    public final StreamCredentials getCameraStream(ZalnovelActivity activity, String uid, boolean renew) {
        // Server requests in this class follow one pattern: enqueue the request, then block on the
        // one-slot array until a listener fills it and notifies.
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        // One-slot array so the callbacks can write the result into a final local; it also serves
        // as the monitor that wait() blocks on.
        final StreamCredentials[] credentials = new StreamCredentials[1];

        // The server takes "active" as 1 to renew the stream and 0 to get the current one.
        int value = 0;
        if (renew) {
            value = 1;
        }
        JSONObject postJson = new JSONObject();

        try {
            postJson.put("uid", uid);
            postJson.put("active", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/camera/stream";
        ResponseCallback listener = new ResponseCallback(1, credentials);

        CameraStreamErrorListener errorListener = new CameraStreamErrorListener(manager.appContext, credentials);

        DeviceSendRequest request = new DeviceSendRequest(
                manager,
                OPERATION_KEY,
                postJson,
                listener,
                errorListener);

        // The request is enqueued inside the monitor, so a response cannot notify before wait()
        // starts.
        synchronized (credentials) {
            MainApplication.instance.enqueue(request);
            try {
                // Blocks the calling thread with no timeout, so this must never run on the main
                // thread.
                credentials.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns null if the wait was interrupted or the error callback left the slot empty.
            return credentials[0];
        }
    }

    /**
     * Change the consumption state of the device.
     *
     * @param loc_uid The id identifying the Brain.
     * @throws UnknownErrorException                 If any error occurred.
     * @throws DeviceNotExistsException              If the brain is no longer registered to the account.
     * @throws ActiveBrainNotAvailableException      If no active brain is available.
     */
    public final void changeConsumptionState(ZalnovelActivity activity, String loc_uid)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException,
            com.sylemex.sentiolibrary.managers.DeviceManager.ActiveBrainNotAvailableException {
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        // Filled by the listener or the error listener with a Pair of status and body, which the
        // check call turns into a result or an exception.
        final Pair[] rawResponse = new Pair[1];
        final String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/device/change_consumption_state";

        LinkResponseHandler listener = new LinkResponseHandler(rawResponse, 3);

        ConsumptionStateErrorListener errorListener = new ConsumptionStateErrorListener(manager.appContext, rawResponse);

        ConsumptionStateChangeRequest request = new ConsumptionStateChangeRequest(
                manager,
                OPERATION_KEY,
                listener,
                errorListener,
                loc_uid);

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt, status -1 is stored so the check call below reports an error
                // instead of reading null.
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Throws the declared exceptions according to the stored status; returning normally
            // means the state change succeeded.
            com.sylemex.sentiolibrary.managers.DeviceManager.checkBrainActivationResponse(rawResponse[0]);
        }
    }

    /**
     * Applies an action on the lock.
     *
     * @param lock   The Lock device to apply the action.
     * @param action The action to apply.
     * @throws UnknownErrorException           If any error occurred.
     * @throws BluetoothInitializationException If bluetooth cannot be initialized.
     */
    public final void setLockState(
            ZalnovelActivity activity,
            GowayLock lock,
            int action)
            throws
            GPIOrderManager.UnknownErrorException,
            BluetoothManager.BluetoothInitializationException {
        // Perform action on the device.
        GPIOrderManager.getInstance(activity).readLock(lock, 6, action);
    }

    /**
     * Deletes a trigger on the server and from the database.
     *
     * @param trigger to be deleted.
     * @throws UnknownErrorException                  If any error occurs.
     * @throws TriggerNotExistsException              If the trigger no longer exists.
     * @throws TriggerWithEditPreventionSetException  If the trigger cannot be deleted by the user.
     */
    public final void deleteTrigger(ZalnovelActivity activity, Trigger trigger)
            throws
            TriggerManager.UnknownErrorException,
            TriggerManager.TriggerNotExistsException,
            TriggerManager.TriggerWithEditPreventionSetException {
        // Deletes on the server first; if that throws, the local row stays so both copies still
        // agree.
        TriggerManager.getInstance(activity).deleteTrigger(trigger.uid, true);
        final DatabaseManager dbManager = DatabaseManager.getInstance(activity);
        // Delete the trigger from the database.
        try {
            // "trigger" is quoted because it is an SQL keyword; the uid is bound as an argument
            // instead of being joined into the SQL.
            dbManager.writableDatabase().delete("\"trigger\"", "uid=?", new String[]{trigger.uid});
        } catch (DatabaseManager.UnknownErrorException e) {
            e.printStackTrace();
        } finally {
            // Closes the database even when openDatabase throws, which keeps open and close calls
            // paired.
            DatabaseManager.releasePermit();
        }
    }

    /**
     * Check a device.
     *
     * @param device  The device to be checked.
     * @throws UnknownErrorException            If any error occurs.
     * @throws DeviceNotExistsException         If the device no longer exists.
     */
    public final void checkDevice(ZalnovelActivity activity, Device device)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException {
        final String uid = device.uid;
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        final Pair[] rawResponse = new Pair[1];
        final String OPERATION_KEY;
        final String CALLBACK_VALUE;

        // Brain devices are checked at their own endpoint; the callback tag tells the error
        // listener which kind of check failed.
        if (device instanceof BrainDevice) {
            OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/brain/check";
            CALLBACK_VALUE = "BRAIN_CHECK";
        } else {
            OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/device/check";
            CALLBACK_VALUE = "DEVICE_CHECK";
        }

        ConfigResponseHandler listener = new ConfigResponseHandler(rawResponse, 2);

        DeviceCheckErrorListener errorListener = new DeviceCheckErrorListener(manager.appContext, CALLBACK_VALUE, rawResponse);

        ConsumptionUpdateRequest request = new ConsumptionUpdateRequest(
                manager,
                OPERATION_KEY,
                listener,
                errorListener,
                uid);

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Throws on failure, so the timestamp below is only set after a successful check.
            com.sylemex.sentiolibrary.managers.DeviceManager.checkDeviceStatusResponse(rawResponse[0]);
        }

        // Set the current datetime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored in UTC, for example "2024-01-05 13:07:42", so values compare the same in any
        // device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        device.checked = sdf.format(new Date());

        DatabaseManager.getInstance(activity).saveDevice(device);
    }

    /**
     * Retrieves a list of the specified device and all devices related to it when applies (Kit
     * members & local remotes).
     *
     * @param device The device.
     * @return A list with the device/related devices.
     */
    public final ArrayList<Device> getRelatedDevices(
            Context appContext,
            Device device) {
        // Get device/members of the kit.
        final DatabaseManager dbManager =
                DatabaseManager.getInstance(appContext);
        // The KitDevice filter matches devices whose kitUid is this device's uid, so a kit returns
        // its members.
        ArrayList<Device> devices = dbManager.queryDevices(new KitDevice(device));

        // Find any local remote when applies.
        if (device instanceof BrainDevice) {
            // Each filter matches remote devices of one type in this Brain's room; the results are
            // added after the kit members.
            Device[] filters =
                    new Device[]{
                            new RemoteRoomAppliance(device),
                            new RemoteRoomSensor(device),
                            new RemoteRoomHeater(device),
                            new RemoteRoomDevice(device),
                            new RemoteGowayLock(device),
                    };

            devices.addAll(
                    DatabaseManager.getInstance(appContext).getDevices(filters));
        }
        return devices;
    }

    /**
     * Requests the smart thermostat programming if any.
     *
     * @param uid    The device UID.
     * @throws UnknownErrorException    If any error occurs.
     * @throws DeviceNotExistsException If device no longer exists.
     * @return The smart thermostat programming if any.
     */
    public final ThermostatProgramming getThermostatProgramming(ZalnovelActivity activity, final String uid)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException {
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        final Pair[] rawResponse = new Pair[1];
        // The uid is placed into the query string as is, without URL encoding.
        final String OPERATION_KEY =
                String.format(
                        manager.appContext.getString(R.string.api_url) +
                                "/api/1.0/thermostat/programming/info?uid=%1$s", uid);

        DeviceResponseHandler listener =
                new DeviceResponseHandler(
                        rawResponse, 3);

        ThermostatProgrammingInfoErrorListener errorListener =
                new ThermostatProgrammingInfoErrorListener(manager.appContext, rawResponse);

        // Perform request.
        JsonObjectRequest request =
                new JsonObjectRequest(
                        0,
                        OPERATION_KEY,
                        null,
                        listener,
                        errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        HeaderUtils.putAuthorization(manager.appContext, new StringBuilder("Basic "), headers, "Authorization");
                        return headers;
                    }
                };

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Turns the stored Pair into a model or throws the declared exceptions.
            return com.sylemex.sentiolibrary.managers.DeviceManager.parseRawResponse(
                    rawResponse[0]);
        }
    }

    /**
     * Loads the last picture from the Brain, using the cached file when it was not modified.
     *
     * @param brainDevice The Brain device.
     * @return The last picture if any.
     */
    public final Bitmap loadLastPicture(ZalnovelActivity activity, BrainDevice brainDevice) {
        // The file name is taken from after the last '/', so a URL without one cannot be cached
        // and yields no picture.
        if (brainDevice.lastPicture == null || brainDevice.lastPicture.isEmpty() ||
                brainDevice.lastPicture.lastIndexOf('/') < 0) return null;

        File file = null;
        Bitmap bitmap = null;

        int imgName_initialIndex = brainDevice.lastPicture.lastIndexOf('/');
        // Returns -1 when there is no '?', and then the name runs to the end of the URL.
        int imgName_finalIndex = brainDevice.lastPicture.lastIndexOf('?');
        if (imgName_finalIndex < 0) imgName_finalIndex = brainDevice.lastPicture.length();
        String imgName = brainDevice.lastPicture.substring(imgName_initialIndex + 1, imgName_finalIndex);

        String url = brainDevice.lastPicture;
        HttpURLConnection connection = null;
        boolean cacheExists = false;
        long lastModifiedTime = 0l;

        // No time zone is set, so this parses and formats in the device's default zone, unlike the
        // UTC stamps in the other methods.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (brainDevice.lastPictureDatetime != null) {
            try {
                // Any parse failure falls back to 0, which only affects the If-Modified-Since
                // header.
                lastModifiedTime = sdf.parse(brainDevice.lastPictureDatetime).getTime();
            } catch (Exception e) {
                lastModifiedTime = 0;
            }
        } else {
            lastModifiedTime = 0;
        }

        if ((url != null) && (!url.isEmpty()) && (!url.equals("null"))) {

            file = new File(activity.getCacheDir(), imgName);

            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    cacheExists = true;
                }
            }

            try {
                URL urlc = new URL(url);
                connection = (HttpURLConnection) urlc.openConnection();

                // The conditional header is sent only when the cached file decoded; a 304 then
                // keeps the cached file and decodes it below.
                if (cacheExists)
                    connection.setIfModifiedSince(lastModifiedTime);

                connection.connect();

                int response = connection.getResponseCode();

                // Only a 200 overwrites the cache; other codes fall through and decode whatever
                // file is already there.
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();

                    FileOutputStream fos = new FileOutputStream(file);

                    byte[] bytes = new byte[16384];
                    int length = 0;
                    while ((length = is.read(bytes)) > 0) {
                        fos.write(bytes, 0, length);
                    }
                    fos.close();
                    is.close();

                    // Records the server's Last-Modified time, which becomes the stored picture
                    // datetime; it is 0 if the header is missing.
                    lastModifiedTime = connection.getLastModified();
                }
                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first pass reads only the width and height, without allocating pixels.
                bmOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(file.getPath(), bmOptions);

                int original_height = bmOptions.outHeight;
                int original_width = bmOptions.outWidth;

                int REQUIRED_HEIGHT = 576;
                int REQUIRED_WIDTH = 1024;

                //Find the correct scale value. It should be the power of 2.
                int inSampleSize = 1;

                // Worked number: 4096x2304 gives halves of 2048x1152; inSampleSize grows to 2 and
                // stops because 1152/2 is not above 576, so the decoded size is 2048x1152.
                if (original_height > REQUIRED_HEIGHT || original_width > REQUIRED_WIDTH) {
                    final int halfHeight = original_height / 2;
                    final int halfWidth = original_width / 2;

                    // Both half-dimensions must stay above the target, so the result is never
                    // smaller than the target size in either dimension.
                    while ((halfHeight / inSampleSize) > REQUIRED_HEIGHT && (halfWidth / inSampleSize) > REQUIRED_WIDTH) {
                        inSampleSize *= 2;
                    }
                }

                bmOptions.inSampleSize = inSampleSize;
                bmOptions.inJustDecodeBounds = false;

                // This replaces the cached bitmap decoded earlier with a possibly downsampled
                // copy.
                bitmap = BitmapFactory.decodeFile(file.getPath(), bmOptions);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // Saves the picture time only when a bitmap exists, so the next call can send it as
            // the cache date.
            brainDevice.lastPictureDatetime = sdf.format(new Date(lastModifiedTime));
            DatabaseManager.getInstance(activity).saveDevice(brainDevice);
        }

        return bitmap;
    }

    /**
     * Request device info.
     *
     * @param uid           The device UID.
     * @param refreshOnline True to request the info of a Brain from the server. False to request
     *                      the generic device info.
     * @throws UnknownErrorException          If any error occurs.
     * @throws DeviceNotExistsException       If the device no longer exists.
     * @throws DeviceTypeNotSupportedException If the device type is not supported.
     */
    public final Device fetchDeviceInfo(
            ZalnovelActivity activity,
            String uid,
            boolean refreshOnline)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException,
            DeviceTypeNotSupportedException {

        Device device = null;
        if (refreshOnline) {
            final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                    com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

            final Pair[] rawResponse = new Pair[1];
            // The uid is added to the query string without URL encoding.
            final String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/brain/info?uid=" + uid;

            PairResponseListener listener = new PairResponseListener(rawResponse, 2);
            BrainInfoErrorListener errorListener = new BrainInfoErrorListener(manager.appContext, rawResponse);

            DeviceInfoRequest request = new DeviceInfoRequest(
                    manager,
                    OPERATION_KEY,
                    listener,
                    errorListener);

            synchronized (rawResponse) {
                MainApplication.instance.enqueue(request);
                try {
                    rawResponse.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    rawResponse[0] = new Pair<>(-1, null);
                }
                // Parses the Brain from the response or throws; a null result would make the
                // timestamp step below throw.
                device = com.sylemex.sentiolibrary.managers.DeviceManager.parseDeviceInfoResponse(rawResponse[0]);
            }
        } else {
            device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity).getDeviceInfo(uid);
        }

        // Set the current datetime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The lowercase "utc" id is resolved the same as "UTC" in the time zone lookup.
        sdf.setTimeZone(TimeZone.getTimeZone("utc"));
        device.checkedDatetime = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("utc")).getTime());

        DatabaseManager.getInstance(activity).saveDevice(device);
        return device;
    }

    /**
     * Retrieves a device based on a specific UID.
     * @param uid           The device UID.
     * @return The device if any.
     */
    public final Device getDeviceByUid(
            ZalnovelActivity activity,
            String uid) {
        ArrayList<Device> device = DatabaseManager
                .getInstance(activity)
                .queryDevices(
                        new UidQueryDevice(uid));
        // Returns the first match, or null when no device has this uid.
        return !device.isEmpty() ? device.get(0) : null;
    }

    /**
     * Retrieves the list of triggers of a location.
     *
     * @param loc_uid The UID of the location.
     * @throws UnknownErrorException                  If any error occurs.
     * @return The list of triggers if any.
     */
    public final ArrayList<Trigger> listTriggers(
            ZalnovelActivity activity,
            String loc_uid)
            throws TriggerManager.UnknownErrorException {
        final TriggerManager manager = TriggerManager.getInstance(activity);

        final Pair[] rawResponse = new Pair[1];

        final String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/trigger/list";

        // Fills the slot with the server response, which parseTriggers turns into a list or an
        // exception.
        CardResponseHandler listener = new CardResponseHandler(rawResponse, 12);

        TriggerListErrorListener errorListener = new TriggerListErrorListener(manager.appContext, rawResponse);

        String jsonPOST;
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("loc_uid", loc_uid);

            jsonPOST = postJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSON error is wrapped so callers only have to handle the declared exception.
            throw new TriggerManager.UnknownErrorException(e);
        }

        TriggerJsonBodyRequest request = new TriggerJsonBodyRequest(
                manager,
                OPERATION_KEY,
                listener,
                errorListener,
                jsonPOST);

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Throws the declared exception when the status stored in the Pair is an error.
            return TriggerManager.parseTriggers(rawResponse[0]);
        }
    }

    /**
     * Makes a request to the lock and retrieves the state.
     *
     * @param lock The Lock device to apply the action.
     * @throws UnknownErrorException           If any error occurred.
     * @throws BluetoothInitializationException If bluetooth cannot be initialized.
     * @return The Lock device with the last know state if no error occurred.
     */
    public final
    GowayLock queryLock(
            ZalnovelActivity activity,
            GowayLock lock)
            throws GPIOrderManager.UnknownErrorException,
            BluetoothManager.BluetoothInitializationException {
        // Action 0 with order code 3 only reads the lock state without changing it.
        return GPIOrderManager.getInstance(activity).readLock(lock, 3, 0);
    }

    /**
     * Requests video recording on the device.
     *
     * @param uid The device UID.
     * @throws UnknownErrorException            If any error occurs.
     * @throws DeviceNotExistsException         If the device no longer exists.
     * @throws VideoRecordingLimitReached            If the video recording limit was reached.
     */
    public final void startVideoRecording(ZalnovelActivity activity, String uid)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException,
            com.sylemex.sentiolibrary.managers.DeviceManager.VideoRecordingLimitReached {
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        final Pair[] rawResponse = new Pair[1];
        final String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/camera/record/video";

        ManagerResponseHandler listener = new ManagerResponseHandler(rawResponse, 4);

        CameraRecordVideoErrorListener errorListener = new CameraRecordVideoErrorListener(manager.appContext, rawResponse);

        DeviceUidPostRequest request = new DeviceUidPostRequest(
                manager,
                OPERATION_KEY,
                listener,
                errorListener,
                uid);

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Throws VideoRecordingLimitReached or another declared exception according to the
            // status.
            com.sylemex.sentiolibrary.managers.DeviceManager.checkVideoRecordingLimitResponse(rawResponse[0]);
        }
    }

    /**
     * Deletes the given triggers, skipping the ones that fail.
     */
    public final void disableTriggers(ZalnovelActivity activity, List<Trigger> triggers) {
        // Failures are only logged so the rest of the list is still deleted; local database rows
        // are left untouched.
        for (Trigger triggerToDelete : triggers) {
            try {
                TriggerManager.getInstance(activity)
                        .deleteTrigger(triggerToDelete.uid, true);
            } catch (TriggerManager.TriggerWithEditPreventionSetException
                    | TriggerManager.TriggerNotExistsException
                    | TriggerManager.UnknownErrorException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Perform action on a device.
     *
     * @param uid       The device UID.
     * @param action    The action to perform.
     * @throws UnknownErrorException                  If any error occurs.
     * @throws DeviceNotConnectedToInternetException If the device has no connection with internet.
     * @throws DeviceNotExistsException               If the device no longer exists.
     */
    public final void applyDeviceAction(
            ZalnovelActivity activity,
            String uid,
            int action)
            throws
            DeviceManager.UnknownErrorException,
            com.sylemex.sentiolibrary.managers.DeviceManager.DeviceNotConnectedToInternetException,
            DeviceManager.DeviceNotExistsException,
            ReservationManager.ReservationNotExistException,
            com.sylemex.sentiolibrary.managers.DeviceManager.DeviceActionNotAllowedException,
            com.sylemex.sentiolibrary.managers.DeviceManager.ActiveBrainNotAvailableException {
        // Perform action on the device.
        com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity)
                .performDeviceAction(action, uid, true, true);
    }

    /**
     * Enable remote control and add the device as a remote.
     *
     * @param device - The device marked as remote.
     * @return The device if no error occurs.
     * @throws UnknownErrorException                   If any error occurred.
     * @throws BluetoothInitializationException         If bluetooth cannot be initialized.
     * @throws EnableRemoteWithoutBrainException        If the remote cannot be enabled without a Brain.
     * @throws RoomNotExistsException                   If the room no longer exists.
     * @throws DeviceNotExistsException                 If the device is no longer linked to the account.
     */
    public final Device enableRemote(ZalnovelActivity activity, Device device)
            throws
            GPIOrderManager.UnknownErrorException,
            BluetoothManager.BluetoothInitializationException,
            DeviceManager.UnknownErrorException,
            LocationManager.RoomNotExistsException,
            DeviceManager.DeviceNotExistsException,
            com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        // Enable remote control and prepare the lock to be used remotely.
        GPIOrderManager.getInstance(activity).writeProgrammingState(device, 2);

        // The device itself, marked remote, is the request model.
        Device remoteDevice = device;
        remoteDevice.remote = true;
        Device deviceToAdd = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity)
                .updateDevice(remoteDevice);

        // Saves the request model, not the device returned by the server.
        DatabaseManager.getInstance(activity).saveDevice(remoteDevice);
        return deviceToAdd;
    }

    /**
     * Reports the battery level a device gave in its low-battery answer (device action with only
     * the "battery" parameter) and returns the device as the server then describes it.
     *
     * @param uid     - The device UID.
     * @param battery - The battery level the device reported.
     * @throws UnknownErrorException             If any error occurred.
     * @throws DeviceNotExistsException          If the device is no longer linked to the account.
     * @throws DeviceTypeNotSupportedException   If the device type is not supported.
     */
    public final Device updateBatteryLevel(Context context, String uid, int battery)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException,
            DeviceTypeNotSupportedException {
        // Only the battery parameter is sent with the device action.
        com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).performAction(uid, null, null, battery);

        // Return the updated device.
        return com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).getDeviceInfo(uid);
    }

    /**
     * Requests firmware update.
     *
     * @param uid    The device UID.
     * @throws UnknownErrorException            If any error occurs.
     * @throws DeviceNotExistsException         If the device no longer exists.
     */
    public final void updateFirmware(ZalnovelActivity activity, String uid)
            throws
            DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException {
        final com.sylemex.sentiolibrary.managers.DeviceManager manager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity);

        final Pair[] rawResponse = new Pair[1];
        final String OPERATION_KEY = manager.appContext.getString(R.string.api_url) + "/api/1.0/brain/update/firmware";

        DeviceResponseHandler listener = new DeviceResponseHandler(rawResponse, 2);

        BrainFirmwareUpdateErrorListener errorListener = new BrainFirmwareUpdateErrorListener(manager.appContext, rawResponse);

        // Perform action on the brain
        BrainFirmwareUpdateRequest request = new BrainFirmwareUpdateRequest(
                manager,
                OPERATION_KEY,
                listener,
                errorListener,
                uid);

        synchronized (rawResponse) {
            MainApplication.instance.enqueue(request);
            try {
                rawResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                rawResponse[0] = new Pair<>(-1, null);
            }
            // Returns normally on success and throws when the device was not found or another
            // error occurred.
            com.sylemex.sentiolibrary.managers.DeviceManager.checkDeviceNotFoundResponse(rawResponse[0]);
        }
    }

    /**
     * Programs the Thermostat with a specific basis for daily temperatures.
     *
     * @param device  - The device to programming information will be sent.
     * @param model   - The programming model.
     * @throws UnknownErrorException            If any error occurred.
     * @throws BluetoothInitializationException If bluetooth cannot be initialized.
     * @throws InvalidBluetoothKeyException     If the bluetooth key is invalid.
     */
    public final void programThermostat(
            ZalnovelActivity activity,
            Device device,
            ThermostatProgramming model)
            throws
            DeviceProgrammingManager.UnknownErrorException,
            BluetoothManager.BluetoothInitializationException,
            BluetoothManager.InvalidBluetoothKeyException {
        // Creates the shared manager once under its lock, so concurrent callers do not build two
        // instances.
        synchronized (DeviceProgrammingManager.lock) {
            if (DeviceProgrammingManager.instance == null) {
                DeviceProgrammingManager.instance = new DeviceProgrammingManager(activity);
            }
        }
        final Context context = DeviceProgrammingManager.instance.context;
        BluetoothManager manager = BluetoothSingleton.getInstance(context);

        // Fixed 15-byte zero tail attached to the order.
        byte[] tail = new byte[15];
        Arrays.fill(tail, (byte) 0x00);

        ByteArrayOutputStream programmingByteArray = new ByteArrayOutputStream();
        byte[] apiCode = BluetoothHelpers.encodeIntBytes(4, model.getModeCode());
        // Only the lowest byte of the 4-byte encoded mode code is sent.
        programmingByteArray.write(apiCode[3]);

        try {
            // Anti-frost temperature; none set is sent as 0, disabled, as the settings card shows it.
            long temperature = (long) (100.0 * (device.temperatureFreeze != null ? device.temperatureFreeze : 0.0));

            // Long takes 8 bytes but we require only 2 bytes (8 - 6 = 2).
            byte[] apiByteArray = ByteBuffer.allocate(8).putLong(temperature).array();
            // Keeps the two low bytes in big-endian order, so 750 is sent as 0x02 0xEE; values
            // outside 16 bits are cut short.
            programmingByteArray.write(Arrays.copyOfRange(apiByteArray, 6, 8));

            byte[] temperatureList = model.toBytes();
            // The payload is the mode byte, then the two anti-frost bytes, then the model's
            // temperature list.
            programmingByteArray.write(temperatureList);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DeviceProgrammingManager.UnknownErrorException(e);
        }

        byte[] data = programmingByteArray.toByteArray();

        BleCommandSession order = new BleDevice(context);
        order.command = BleCommandSession.Command.THERMOSTAT;
        order.action = BleCommandSession.Action.NO_ACTION;
        order.data = DeviceProgrammingManager.terminatorBytes;
        order.tail = tail;
        order.plainData = data;

        try {
            // Send order to device and mark last command.
            manager.sendOrder(order, device);
            // The order is finished on success and in every catch below, so the Bluetooth session
            // is always released.
            manager.finishOrder(order);
        } catch (BluetoothManager.BluetoothDeviceNotFoundException
                | BluetoothManager.BluetoothNotEnabledException
                | BluetoothManager.MaxBluetoothConnectionReachedException
                | BluetoothManager.ConnectionTimeoutException
                | BluetoothManager.UnknownErrorException
                | BluetoothManager.TimeNotConfigException e) {
            manager.finishOrder(order);
            // Bluetooth failures are wrapped into the programming manager's exception; an invalid
            // key is rethrown unchanged.
            throw new DeviceProgrammingManager.UnknownErrorException(e);
        } catch (BluetoothManager.InvalidBluetoothKeyException e) {
            e.printStackTrace();
            manager.finishOrder(order);
            throw e;
        }
    }

}
