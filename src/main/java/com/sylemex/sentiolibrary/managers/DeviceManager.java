/*
 * Turns the device endpoints of a remote API into blocking calls and maps its numeric result codes
 * onto typed exceptions. Each blocking method creates a one-slot Pair array, gives it to the
 * request's success handler and error listener, queues the request and waits on the array until
 * slot 0 holds a (code, data) pair. A static parse or check method then turns that pair into a
 * result or throws. Unmatched codes become UnknownErrorException, with the error body as text when
 * the data is a NetworkResponse. performAction instead saves its request with saveToQueue and
 * returns at once, and getInstance supplies one shared instance.
 */
package com.sylemex.sentiolibrary.managers;

import account.PairResponseListener;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import api.StringRequest;
import api.RequestQueue;

import util.HeaderUtils;

import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;
import app.callback.DeviceResponseHandler;
import app.callback.LinkResponseHandler;
import app.callback.ManagerResponseHandler;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import database.CalendarUtils;
import database.DatabaseHelper;
import database.MainApplication;

import app.data.DeviceTreeNode;
import app.data.PacketQueryResult;
import app.data.ApiRequest;
import app.data.SensorReading;

import app.device.BrainDevice;
import app.device.UnsupportedDevice;

import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.NetworkResponse;

import app.requests.CursorRecord;
import app.requests.DeviceActionRequest;
import app.requests.DeviceAuthStringRequest;
import app.requests.DeviceHistoryErrorListener;
import app.requests.DeviceNoStatusActionErrorListener;
import app.requests.DeviceOriginKeyInfoErrorListener;
import app.requests.DeviceOriginKeyRequest;
import app.requests.DeviceThermostatRequest;
import app.requests.DeviceUpdateRequest;
import app.requests.DeviceUpdateFormRequest;
import app.requests.ThermostatProgramming;
import app.requests.DeviceAuthRequest;
import app.requests.NfcListErrorListener;
import app.requests.DeviceToggleRequest;


import util.ActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceManager extends com.sylemex.everoulibrary.managers.DeviceManager {

	/**
	 * These are marker exceptions with no message. The parse and check methods below throw each
	 * one for a single server code: 596 for remote without brain, 582 and 583 for already inside
	 * or outside, 651 for unsupported, 522 for no active brain, 680 for capacity, 649 for offline,
	 * 537 for recording limit, 667 for invalid type and 519 for action not allowed.
	 */
	public static final class DeviceActionNotAllowedException extends Exception {}

	public static final class EnableRemoteWithoutBrainException extends Exception {}

	public static final class UserAlreadyInsideException extends Exception {}

	public static final class UserAlreadyOutsideException extends Exception {}

	public static final class UnsupportedDeviceException extends Exception {}

	public static final class ActiveBrainNotAvailableException extends Exception {}

	public static final class LocationCapacityExceededException extends Exception {}

	public static final class DeviceNotConnectedToInternetException extends Exception {}

	public static final class VideoRecordingLimitReached extends Exception {}

	public static final class InvalidDeviceTypeException extends Exception {}

	/**
	 * Holds the shared instance. It is written only inside getInstance while holding lock and is
	 * built from the Context of the first call.
	 */
	public static DeviceManager instance;
	public static final Object lock = new Object();

	/**
	 * Returns the first row of the local user table wrapped in a CursorRecord, or null when the
	 * table has no rows. Try-with-resources closes the cursor on both paths.
	 */
	private static CursorRecord loadUserRecord(Context context) {
		SQLiteDatabase userDb = DatabaseManager.getInstance(context).readableDatabase();
		try (Cursor userCursor = userDb.query("user", null, null, null, null, null, null)) {
			if (userCursor.moveToNext()) {
				return new CursorRecord(userCursor);
			}
		}
		return null;
	}

	public DeviceManager(Context appContext) {
		// A static helper supplies the user record because no instance method can run before
		// super(). A null record from an empty table is passed on as is.
		super(appContext, loadUserRecord(appContext));
	}

	/**
	 * Creates the instance lazily under lock, so concurrent first calls build only one. A Context
	 * passed on any later call is ignored.
	 */
	public static DeviceManager getInstance(Context appContext) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DeviceManager(appContext);
			}
		}
		return instance;
	}

	/**
	 * Posts the uid to device/unlink and blocks until a handler answers, then lets
	 * checkUnlinkResponse return on 200 or throw. The calling thread must not be the one that runs
	 * the handlers, or it waits forever.
	 */
	public final void unlinkDevice(String uid)
			throws UnknownErrorException, DeviceNotExistsException {
		// This one-slot holder is shared with both handlers and also serves as the monitor; a null
		// slot means no answer yet. Java cannot create generic arrays, hence the raw array and the
		// suppressed warning.
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/unlink");
		StringRequest request = new StringRequest(1, url,
				new ConfigResponseHandler(responsePair, 3),
				new UnlinkErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// The uid is the only form field this endpoint receives.
				params.put("uid", uid);
				return params;
			}
		};
		// The request is queued before the wait starts. If a handler fills the slot first, the
		// null check below sees it and never waits, so no notify is lost.
		MainApplication.instance.enqueue(request);
		// The listeners store the result in responsePair[0] and notify this waiting thread.
		synchronized (responsePair) {
			try {
				// Looping on the null check keeps the thread waiting through any wakeup that
				// happens before a handler has written the slot.
				while (responsePair[0] == null) {
					responsePair.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupted wait becomes code -1 with no data. That matches no case in
				// checkUnlinkResponse, and null is not a NetworkResponse, so the caller gets a
				// plain UnknownErrorException.
				responsePair[0] = new Pair<>(-1, null);
			}
			checkUnlinkResponse(responsePair[0]);
		}
	}

	/**
	 * Follows the same blocking flow as unlinkDevice against brain/unlink, with
	 * BrainUnlinkErrorListener filling the slot on failure and the same code mapping applied to
	 * the result.
	 */
	public final void unlinkBrain(String uid)
			throws UnknownErrorException, DeviceNotExistsException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/brain/unlink");
		StringRequest request = new StringRequest(1, url,
				new PairResponseListener(responsePair, 3),
				new BrainUnlinkErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uid", uid);
				return params;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			checkUnlinkResponse(responsePair[0]);
		}
	}

	/**
	 * Maps a (code, data) pair: 200 returns and 203 means the device does not exist. Any other
	 * code throws UnknownErrorException. For example, a NetworkResponse whose data holds the bytes
	 * of "busy" gives the message "busy".
	 */
	public static void checkUnlinkResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		// The first element must be a non-null Integer; unboxing a null here throws
		// NullPointerException.
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
		}
		// When the Volley error carried no networkResponse, as happens on a timeout, the data is
		// null and the exception below has no message.
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				// new String(byte[]) decodes the body with the platform default charset.
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Sends the given fields through DeviceUpdateFormRequest and blocks until the response arrives.
	 * Which null fields are left out of the request is decided by that request class.
	 */
	public final Device updateDeviceFields(String uid, String roomUid, Boolean notification,
			String desc, Integer timer, Integer txpower, Integer accessLevel, Integer extender,
			Integer knockTimeout, Boolean beacon, String installationNotes, Boolean remote)
			throws EnableRemoteWithoutBrainException, DeviceNotExistsException,
			UnknownErrorException, LocationManager.RoomNotExistsException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/update");
		// Arguments follow the request class's own order, with desc before notification, unlike
		// this method's signature. DeviceUpdateRequest takes the error-listener place and shares
		// the same slot.
		DeviceUpdateFormRequest request = new DeviceUpdateFormRequest(this, url,
				new CardResponseHandler(responsePair, 1),
				new DeviceUpdateRequest(appContext, responsePair), uid, roomUid, desc,
				notification, timer, txpower, accessLevel, extender, knockTimeout, beacon,
				installationNotes, remote);
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			// The result uses the same code mapping as updateDevice, so a success body must be a
			// JSON string describing the device.
			return parseDeviceResponse(responsePair[0]);
		}
	}

	/**
	 * Sends the non-null fields of newDevice, to brain/update for a BrainDevice and to
	 * device/update otherwise. It then blocks and returns the server's copy of the device via
	 * parseDeviceResponse.
	 */
	public final Device updateDevice(Device newDevice) throws EnableRemoteWithoutBrainException,
			DeviceNotExistsException, UnknownErrorException, LocationManager.RoomNotExistsException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url;
		if (newDevice instanceof BrainDevice) {
			url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
					"/api/1.0/brain/update");
		} else {
			url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
					"/api/1.0/device/update");
		}
		StringRequest request = new StringRequest(1, url,
				new DeviceResponseHandler(responsePair, 1),
				new DeviceUpdateErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				// uid is the only field always sent, and every other key is added only when its
				// field is non-null. Code-carrying fields send their code, and the rest use
				// String.valueOf, so Boolean true becomes "true".
				Map<String, String> params = new HashMap<>();
				params.put("uid", newDevice.uid);
				if (newDevice.roomUid != null) {
					params.put("room_uid", newDevice.roomUid);
				}
				if (newDevice.desc != null) {
					params.put("desc", newDevice.desc);
				}
				if (newDevice.timer != null) {
					params.put("timer", String.valueOf(newDevice.timer));
				}
				if (newDevice.txpower != null) {
					params.put("tx_power", String.valueOf(newDevice.txpower));
				}
				if (newDevice.notification != null) {
					params.put("notification", String.valueOf(newDevice.notification));
				}
				if (newDevice.beacon != null) {
					params.put("beacon", String.valueOf(newDevice.beacon));
				}
				if (newDevice.installationNotes != null) {
					params.put("installation_notes", newDevice.installationNotes);
				}
				if (newDevice.remote != null) {
					params.put("remote", String.valueOf(newDevice.remote));
				}
				if (newDevice.accessType != null) {
					params.put("access_type", String.valueOf(newDevice.accessType.code));
				}
				if (newDevice.accessLevel != null) {
					params.put("access_level", String.valueOf(newDevice.accessLevel));
				}
				if (newDevice.accessEntryWalk != null) {
					params.put("access_entry_walk", String.valueOf(newDevice.accessEntryWalk.code));
				}
				if (newDevice.accessExitWalk != null) {
					params.put("access_exit_walk", String.valueOf(newDevice.accessExitWalk.code));
				}
				if (newDevice.accessEntryVehicle != null) {
					params.put("access_entry_vehicle", String.valueOf(newDevice.accessEntryVehicle.code));
				}
				if (newDevice.accessExitVehicle != null) {
					params.put("access_exit_vehicle", String.valueOf(newDevice.accessExitVehicle.code));
				}
				if (newDevice.isBarrier != null) {
					params.put("is_barrier", String.valueOf(newDevice.isBarrier));
				}
				if (newDevice.extender != null) {
					params.put("extender", String.valueOf(newDevice.extender));
				}
				if (newDevice.wlanSSID != null) {
					params.put("wlan_ssid", newDevice.wlanSSID);
				}
				if (newDevice.isIrEnabled != null) {
					params.put("is_ir_enabled", String.valueOf(newDevice.isIrEnabled));
				}
				if (newDevice.synchronizedNFCCards != null) {
					params.put("synchronized_nfc_cards", String.valueOf(newDevice.synchronizedNFCCards));
				}
				if (newDevice.knockTimeout != null) {
					params.put("knock_timeout", String.valueOf(newDevice.knockTimeout));
				}
				// These keys exist only for the GowayLock subclass. calibrated is left out
				// whenever openCount is 0.
				if (newDevice instanceof GowayLock) {
					GowayLock newDeviceGoway = (GowayLock) newDevice;
					if (newDeviceGoway.openCount != 0) {
						params.put("calibrated", String.valueOf(ActionType.fromCode(newDeviceGoway.openCount)));
					}
					if (newDeviceGoway.lockPower != null) {
						params.put("lock_power", String.valueOf(newDeviceGoway.lockPower));
					}
					if (newDeviceGoway.lockOpening != null) {
						// This opening entry is replaced by the generic opening field below when
						// that field is non-null, because HashMap.put overwrites an existing key.
						params.put("opening", String.valueOf(newDeviceGoway.lockOpening));
					}
				}
				if (newDevice.restrictExit != null) {
					params.put("restrict_exit", String.valueOf(newDevice.restrictExit));
				}
				if (newDevice.opening != null) {
					params.put("opening", String.valueOf(newDevice.opening));
				}
				if (newDevice.disableControlAccess != null) {
					params.put("disable_control_access", String.valueOf(newDevice.disableControlAccess));
				}
				if (newDevice.isMainLocConsumption != null) {
					params.put("is_main_loc_consumption", String.valueOf(newDevice.isMainLocConsumption));
				}
				if (newDevice.siren != null) {
					params.put("siren", String.valueOf(newDevice.siren));
				}
				if (newDevice.sirenSecondsActive != null) {
					params.put("siren_seconds_active", String.valueOf(newDevice.sirenSecondsActive));
				}
				if (newDevice.activateMovementBrains != null) {
					params.put("activate_movement_brains", String.valueOf(newDevice.activateMovementBrains));
				}
				if (newDevice.motion != null) {
					params.put("motion", String.valueOf(newDevice.motion));
				}
				if (newDevice.motionSensibility != null) {
					params.put("motion_sensibility", String.valueOf(newDevice.motionSensibility));
				}
				if (newDevice.audioGain != null) {
					params.put("audio_gain", String.valueOf(newDevice.audioGain));
				}
				if (newDevice.audioVolume != null) {
					params.put("audio_volume", String.valueOf(newDevice.audioVolume));
				}
				if (newDevice.bleInhibitionUid != null) {
					params.put("ble_inhibition_uid", newDevice.bleInhibitionUid);
				}
				if (newDevice.videoResolution != null) {
					params.put("video_resolution", String.valueOf(newDevice.videoResolution.code));
				}
				if (newDevice.temperatureHome != null) {
					params.put("temperature_home", String.valueOf(newDevice.temperatureHome));
				}
				if (newDevice.temperatureAway != null) {
					params.put("temperature_away", String.valueOf(newDevice.temperatureAway));
				}
				if (newDevice.temperatureFreeze != null) {
					params.put("temperature_freeze", String.valueOf(newDevice.temperatureFreeze));
				}
				if (newDevice.temperatureSleep != null) {
					params.put("temperature_sleep", String.valueOf(newDevice.temperatureSleep));
				}
				// notification, installation_notes, beacon and tx_power were already put above
				// from the same fields, so these second puts store identical values.
				if (newDevice.notification != null) {
					params.put("notification", String.valueOf(newDevice.notification));
				}
				if (newDevice.installationNotes != null) {
					params.put("installation_notes", newDevice.installationNotes);
				}
				if (newDevice.isTesting != null) {
					params.put("is_testing", String.valueOf(newDevice.isTesting));
				}
				if (newDevice.beacon != null) {
					params.put("beacon", String.valueOf(newDevice.beacon));
				}
				if (newDevice.txpower != null) {
					params.put("tx_power", String.valueOf(newDevice.txpower));
				}
				if (newDevice.alarm != null) {
					params.put("alarm", String.valueOf(newDevice.alarm));
				}
				if (newDevice.buzzer != null) {
					params.put("buzzer", String.valueOf(newDevice.buzzer));
				}
				if (newDevice.openSpeedBrake != null) {
					params.put("open_speed_brake", String.valueOf(newDevice.openSpeedBrake));
				}
				return params;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseDeviceResponse(responsePair[0]);
		}
	}

	/**
	 * On 200 the data is parsed as a JSON string into a Device. Codes 596, 202 and 203 map to
	 * their own exceptions, and any other code goes through the NetworkResponse body check.
	 */
	public static Device parseDeviceResponse(Pair responsePair)
			throws UnknownErrorException, LocationManager.RoomNotExistsException,
			DeviceNotExistsException, EnableRemoteWithoutBrainException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 596:
				throw new EnableRemoteWithoutBrainException();
			case 202:
				throw new LocationManager.RoomNotExistsException();
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			// A JSON error or an unsupported device type is wrapped in UnknownErrorException with
			// its cause. Callers therefore never see DeviceTypeNotSupportedException from this
			// method.
			return Device.parseJSON(new JSONObject((String) responseData));
		} catch (JSONException | DeviceTypeNotSupportedException e) {
			e.printStackTrace();
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Sends the numeric action for uid to device/action through DeviceToggleRequest and blocks. On
	 * success it returns the action_uid string from the reply.
	 */
	public final String sendAction(String uid, int action)
			throws UnknownErrorException, DeviceNotConnectedToInternetException,
			DeviceNotExistsException, ReservationManager.ReservationNotExistException,
			DeviceActionNotAllowedException, ActiveBrainNotAvailableException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/action");
		DeviceToggleRequest request = new DeviceToggleRequest(this, url,
				new ManagerResponseHandler(responsePair, 2),
				new DeviceActionRequest(appContext, responsePair), uid, action);
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseActionResponse(responsePair[0]);
		}
	}

	/**
	 * Unlike the other calls this one does not block. It builds a form, stores an ApiRequest with
	 * saveToQueue, asks RequestQueue to submit, and returns without any result.
	 */
	@Override
	public final void performAction(final String uid, final Integer status,
			final Integer beaconDetectedStatus, final Integer battery, final String... debugParams) {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", uid);
		// A null status, beacon status or battery is left out of the form rather than sent as an
		// empty value.
		if (status != null) {
			params.put("status", String.valueOf(status));
		}
		if (beaconDetectedStatus != null) {
			params.put("beacon_detected_status", String.valueOf(beaconDetectedStatus));
		}
		if (battery != null) {
			params.put("battery", String.valueOf(battery));
		}
		// Each debug string gets an indexed key: debugParams ("a", "b") adds debug_param_0=a and
		// debug_param_1=b. With no varargs the array is empty and no debug keys are added.
		for (int i = 0; i < debugParams.length; ++i) {
			params.put("debug_param_" + i, debugParams[i]);
		}
		ApiRequest request = new ApiRequest(0);
		request.putParams(params);
		request.nonce = "DEFAULT_ERROR_HANDLER";
		request.saveToQueue(appContext);
		RequestQueue.getInstance(appContext).submit(null);
	}

	/**
	 * Posts mode, auto and on for uid to device/nostatus/action through DeviceThermostatRequest
	 * and blocks. The action_uid is then read with the same mapping as sendAction.
	 */
	public final String performDeviceAction(int mode, String uid, boolean auto, boolean on)
			throws UnknownErrorException, DeviceNotConnectedToInternetException,
			DeviceNotExistsException, ReservationManager.ReservationNotExistException,
			DeviceActionNotAllowedException, ActiveBrainNotAvailableException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/nostatus/action");
		DeviceThermostatRequest request = new DeviceThermostatRequest(this, url,
				new CardResponseHandler(responsePair, 2),
				new DeviceNoStatusActionErrorListener(appContext, responsePair), uid, auto, on, mode);
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseActionResponse(responsePair[0]);
		}
	}

	/**
	 * On 200 it reads action_uid from the JSON string body. Code 203 means no device, 519 action
	 * not allowed, 522 no active brain, 580 no reservation and 649 device offline. A body lacking
	 * action_uid ends as UnknownErrorException, because getString throws JSONException.
	 */
	public static String parseActionResponse(Pair responsePair)
			throws UnknownErrorException, DeviceNotConnectedToInternetException,
			DeviceNotExistsException, ReservationManager.ReservationNotExistException,
			DeviceActionNotAllowedException, ActiveBrainNotAvailableException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 203:
				throw new DeviceNotExistsException();
			case 519:
				throw new DeviceActionNotAllowedException();
			case 522:
				throw new ActiveBrainNotAvailableException();
			case 580:
				throw new ReservationManager.ReservationNotExistException();
			case 649:
				throw new DeviceNotConnectedToInternetException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			return new JSONObject((String) responseData).getString("action_uid");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Fetches the BLE key with a Volley JsonObjectRequest, where method 0 is GET and the body is
	 * null, then blocks. The uid is formatted into the query, so uid A1 gives
	 * .../device/ble/key?uid=A1.
	 */
	public final Device getBleKey(String uid) throws DeviceTypeNotSupportedException,
			DeviceNotExistsException, UnknownErrorException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/ble/key?uid=%1$s"), uid);
		JsonObjectRequest request = new JsonObjectRequest(0, url, null,
				new LinkResponseHandler(responsePair, 2),
				new BleKeyErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseBluetoothDeviceResponse(responsePair[0]);
		}
	}

	/**
	 * Only 200 and 203 have their own outcomes here. A 200 yields a new device that carries just
	 * its type, origin and Bluetooth key, not a full description.
	 */
	public static Device parseBluetoothDeviceResponse(Pair responsePair)
			throws DeviceTypeNotSupportedException, UnknownErrorException,
			DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			// The success data is cast straight to a JSONObject rather than parsed from text,
			// unlike the String-based parsers above.
			JSONObject jsonObject = (JSONObject) responseData;
			// The numeric type code is turned into an enum name and then into a DeviceType
			// constant, and that constant is passed to both parameters of createFromType.
			Device.DeviceType dt = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(
					jsonObject.getInt("type")));
			Device device = Device.createFromType(dt, dt);
			device.setOrigin(jsonObject.getString("bluetooth_id"));
			device.setBluetoothKey(jsonObject.getString("bluetooth_key"));
			return device;
		} catch (JSONException e) {
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Works like getBleKey but goes through DeviceOriginKeyRequest. It always returns an
	 * UnsupportedDevice that holds the origin id and key, whatever the device's type.
	 */
	public final UnsupportedDevice getOriginKeyInfo(String uid) throws DeviceNotExistsException,
			UnknownErrorException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/origin/key/info?uid=%1$s"), uid);
		DeviceOriginKeyRequest request = new DeviceOriginKeyRequest(this, url,
				new PairResponseListener(responsePair, 4),
				new DeviceOriginKeyInfoErrorListener(appContext, responsePair));
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseOriginKeyResponse(responsePair[0]);
		}
	}

	/**
	 * Reads only bluetooth_id and bluetooth_key from a JSONObject, which must be the success data.
	 * A missing key raises JSONException, which is reported as UnknownErrorException.
	 */
	public static UnsupportedDevice parseOriginKeyResponse(Pair responsePair)
			throws UnknownErrorException, DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			JSONObject jsonObject = (JSONObject) responseData;
			UnsupportedDevice device = new UnsupportedDevice();
			device.setOrigin(jsonObject.getString("bluetooth_id"));
			device.setBluetoothKey(jsonObject.getString("bluetooth_key"));
			return device;
		} catch (JSONException e) {
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Lists NFC packets for a device with ble_mtu fixed at 182, so uid D9 gives
	 * .../device/nfc/list?uid=D9&ble_mtu=182. The request is added to the application's request
	 * queue directly, and deviceUid is stamped on the result after parsing.
	 */
	public final PacketQueryResult getNfcList(String deviceUid) throws UnknownErrorException,
			DeviceNotExistsException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/nfc/list?%1$s=%2$s&%3$s=%4$d"), "uid", deviceUid, "ble_mtu", 182);
		DeviceAuthRequest request = new DeviceAuthRequest(this, url,
				new PairResponseListener(responsePair, 2),
				new NfcListErrorListener(appContext, responsePair));
		MainApplication.instance.getRequestQueue().add(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PacketQueryResult packetQueryResult = parseNfcListResponse(responsePair[0]);
			packetQueryResult.deviceUid = deviceUid;
			return packetQueryResult;
		}
	}

	/**
	 * On 200 the result code is 2 for both an empty body and a parsed packets array. A JSON error
	 * sets 3 and keeps any packets already added. Code 203 throws DeviceNotExistsException, and
	 * every other code throws UnknownErrorException without reading the error body.
	 */
	public static PacketQueryResult parseNfcListResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				PacketQueryResult packetQueryResult = new PacketQueryResult();
				final String responseString = (String) responseData;
				if (responseString.isEmpty()) {
					packetQueryResult.resultCode = 2;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						JSONArray packetsArray = jsonObject.getJSONArray("packets");
						packetQueryResult.resultCode = 2;
						for (int i = 0; i < packetsArray.length(); ++i) {
							// Each array element is read as a string and decoded by
							// CalendarUtils.parsePacket, preserving the server's order.
							packetQueryResult.packets.add(CalendarUtils.parsePacket(packetsArray.getString(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						packetQueryResult.resultCode = 3;
					}
				}
				return packetQueryResult;
			case 203:
				throw new DeviceNotExistsException();
			default:
				throw new UnknownErrorException();
		}
	}

	/**
	 * On 200 the raw success data goes unchanged to the ThermostatProgramming constructor. Other
	 * codes map as in the device parsers.
	 */
	public static ThermostatProgramming parseRawResponse(Pair responsePair)
			throws UnknownErrorException, DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return new ThermostatProgramming(responseData);
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
	}

	/**
	 * Posts uid and replacement_uid to device/replacement and blocks. Code 667 surfaces as
	 * InvalidDeviceTypeException through checkInvalidDeviceTypeResponse.
	 */
	public final void replaceDevice(String uid, String replacementUid)
			throws DeviceNotExistsException, UnknownErrorException, InvalidDeviceTypeException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/replacement");
		StringRequest request = new StringRequest(1, url,
				new ManagerResponseHandler(responsePair, 3),
				new ReplacementErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uid", uid);
				params.put("replacement_uid", replacementUid);
				return params;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			checkInvalidDeviceTypeResponse(responsePair[0]);
		}
	}

	/**
	 * Posts uid and the target version to device/update/firmware and blocks.
	 * checkFirmwareUpdateResponse turns 524 into DeviceAlreadyUpdatedException.
	 */
	public final void updateFirmware(String uid, String version)
			throws DeviceAlreadyUpdatedException, DeviceNotExistsException, UnknownErrorException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/update/firmware");
		StringRequest request = new StringRequest(1, url,
				new ConfigResponseHandler(responsePair, 4),
				new FirmwareUpdateErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uid", uid);
				params.put("version", version);
				return params;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			checkFirmwareUpdateResponse(responsePair[0]);
		}
	}

	/**
	 * Code 200 returns, 203 means no device and 667 means an invalid device type. Other codes fall
	 * through to the body-based UnknownErrorException.
	 */
	public static void checkInvalidDeviceTypeResponse(Pair responsePair)
			throws DeviceNotExistsException, InvalidDeviceTypeException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 667:
				throw new InvalidDeviceTypeException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Not static, because every parsed device is cached through appContext. Code 202 throws
	 * RoomManager's room exception here, not LocationManager's as in parseDeviceResponse.
	 */
	public final ArrayList<Device> parseDeviceArrayResponse(Pair<Integer, Object> responsePair)
			throws UnknownErrorException, DeviceNotExistsException,
			RoomManager.RoomNotExistsException {
		Context context = appContext;
		int responseCode = responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 202:
				throw new RoomManager.RoomNotExistsException();
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			JSONArray jsonArray;
			// A peek with JSONTokener lets one object or an array both be accepted. A body holding
			// a single JSON object is wrapped into a one-element array, so both shapes go through
			// one loop.
			if (new JSONTokener((String) responseData).nextValue() instanceof JSONObject) {
				jsonArray = new JSONArray();
				jsonArray.put(new JSONObject((String) responseData));
			} else {
				jsonArray = new JSONArray((String) responseData);
			}
			ArrayList<Device> devices = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Device device = Device.parseJSON(jsonArray.optJSONObject(i));
					SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
					// Finds cached rows that name this device as their kit but are not the device
					// itself, which are the other members of its kit.
					Cursor cursor = db.query("device", null, "kit_uid=? AND NOT uid=kit_uid",
							new String[]{ device.uid }, null, null, null);
					if (cursor.getCount()>0) {
						while (cursor.moveToNext()) {
							try {
								Device kitDevice = Device.parseCursor(cursor);
								// Each kit member gets kitUid set to its own uid before being
								// cached again.
								kitDevice.kitUid = kitDevice.uid;
								kitDevice.cache(context);
							} catch (DeviceTypeNotSupportedException e) {
								e.printStackTrace();
							}
						}
					}
					// The cursor is closed after the loop, not with try-with-resources, so an
					// exception other than DeviceTypeNotSupportedException leaves it open.
					cursor.close();
					device.cache(context);
					devices.add(device);
				} catch (DeviceTypeNotSupportedException e) {
					e.printStackTrace();
				}
			}
			return devices;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Links a device or a brain, choosing both the URL and the error tag from isBrain(). It
	 * blocks, then returns every device in the reply, each cached locally along with its kit
	 * members.
	 */
	public final ArrayList<Device> linkDevice(final Device device, final int timezoneSeconds)
			throws RoomManager.RoomNotExistsException, DeviceNotExistsException,
			UnknownErrorException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		StringRequest request = new StringRequest(1,
				appContext.getString(R.string.api_url) + (device.isBrain()
				? "/api/1.0/brain/link" : "/api/1.0/device/link"),
				new ConfigResponseHandler(responsePair, 1),
				new DeviceLinkErrorListener(appContext, device.isBrain()
				? "BRAIN_LINK" : "DEVICE_LINK", responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
			@Override
			public final Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uid", device.uid);
				params.put("room_uid", device.roomUid);
				// create_triggers is always sent as "1".
				params.put("create_triggers", "1");
				// A negative timezoneSeconds on the device leaves the timezone_seconds key out
				// entirely.
				if (device.timezoneSeconds >= 0) {
					params.put("timezone_seconds", String.valueOf(device.timezoneSeconds));
				}
				if (device.beacon != null) {
					params.put("beacon", String.valueOf(device.beacon));
				}
				// extender is sent only together with tx_power, and only when txpower is non-null.
				if (device.txpower != null) {
					params.put("tx_power", String.valueOf(device.txpower));
					params.put("extender", String.valueOf(device.extender));
				}
				// The index value comes from this method's timezoneSeconds argument, not from the
				// device field used above.
				params.put("index", String.valueOf(timezoneSeconds));
				// A description is sent only when it is non-empty and does not contain the
				// device's Bluetooth id.
				if (device.desc != null && !device.desc.isEmpty()
						&& !device.desc.contains(device.getBluetoothId())) {
					params.put("desc", device.desc);
				}
				// The kit reference is skipped for validation devices. Otherwise it goes under
				// kit_brain_uid when the kit uid belongs to a brain and under kit_uid when it does
				// not.
				if (device.kitUid != null && !device.kitUid.isEmpty() && !device.isValidation) {
					if (Device.isBrain(DeviceManager.this.appContext, device.kitUid)) {
						params.put("kit_brain_uid", device.kitUid);
					} else {
						params.put("kit_uid", device.kitUid);
					}
				}
				if (device.remote != null) {
					params.put("remote", String.valueOf(device.remote));
				}
				return params;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseDeviceArrayResponse(responsePair[0]);
		}
	}

	/**
	 * Code 200 returns, 203 means no device and 651 means an unsupported device.
	 */
	public static void checkDeviceExistsResponse(Pair responsePair)
			throws DeviceNotExistsException, UnsupportedDeviceException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 651:
				throw new UnsupportedDeviceException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Only 200 is accepted: 525 means already linked, and every other code throws
	 * UnknownDeviceValidateErrorException without reading the body. JSON errors propagate to the
	 * caller unwrapped.
	 */
	public static DeviceTreeNode parseDeviceWithKitResponse(Pair responsePair)
			throws DeviceTypeNotSupportedException, DeviceAlreadyLinkedException,
			UnknownDeviceValidateErrorException, JSONException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 525:
				throw new DeviceAlreadyLinkedException();
			default:
				throw new UnknownDeviceValidateErrorException();
		}
		JSONObject jsonObject =  new JSONObject((String) responseData);
		DeviceTreeNode deviceTreeNode = new DeviceTreeNode();
		deviceTreeNode.device = Device.parseJSON(jsonObject);
		// kit_devices is optional. When present, a non-null parent is parsed and the devices array
		// becomes the children list.
		if (jsonObject.has("kit_devices")) {
			JSONObject data = jsonObject.getJSONObject("kit_devices");
			if (!data.isNull("parent")) {
				deviceTreeNode.parent = Device.parseJSON(data.optJSONObject("parent"));
			}
			deviceTreeNode.children = new ArrayList<>(Device.parseArray(data.getJSONArray("devices")));
		}
		return deviceTreeNode;
	}

	/**
	 * Not-found is signalled by 204 here, not by the 203 used by most other checks.
	 */
	public static void checkDeviceNotFoundResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 204:
				throw new DeviceNotExistsException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Like checkDeviceNotFoundResponse, this check treats 204 as the device not existing.
	 */
	public static void checkRemovalResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 204:
				throw new DeviceNotExistsException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Gets device/info with the uid appended as is, blocks, and parses the reply through
	 * parseDeviceInfoResponse.
	 */
	public final Device getDeviceInfo(final String deviceUid) throws DeviceTypeNotSupportedException,
			DeviceNotExistsException, UnknownErrorException {
		@SuppressWarnings("unchecked")
		Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = appContext.getString(R.string.api_url) + "/api/1.0/device/info?uid=" + deviceUid;
		StringRequest request = new StringRequest(0, url,
				new LinkResponseHandler(responsePair, 1),
				new DeviceInfoErrorListener(appContext, responsePair)) {
			@Override
			public final Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				HeaderUtils.authorizationHeader(DeviceManager.this.appContext,
						new StringBuilder("Basic "), headers, "Authorization");
				return headers;
			}
		};
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseDeviceInfoResponse(responsePair[0]);
		}
	}

	/**
	 * On 200 the string body is parsed into a Device. A JSON error becomes UnknownErrorException,
	 * while DeviceTypeNotSupportedException from parseJSON is passed through.
	 */
	public static Device parseDeviceInfoResponse(Pair responsePair)
			throws DeviceTypeNotSupportedException, UnknownErrorException,
			DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		try {
			JSONObject deviceJson = new JSONObject((String) responseData);
			deviceJson.toString(5);
			return Device.parseJSON(deviceJson);
		} catch (JSONException e) {
			throw new UnknownErrorException(e);
		}
	}

	/**
	 * Requests sensor history for a period, so history 7 and uid U1 give
	 * .../device/history?uid=U1&period=7. It blocks and parses the result with
	 * parseDeviceListResponse.
	 */
	public final ArrayList getDeviceHistory(int history, String uid) throws UnknownErrorException, DeviceNotExistsException {
		@SuppressWarnings("unchecked") Pair<Integer, Object>[] responsePair = new Pair[1];
		String url = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
				"/api/1.0/device/history?uid=%1$s&period=%2$d"), uid, history);
		DeviceAuthStringRequest request = new DeviceAuthStringRequest(this, url,
				new CardResponseHandler(responsePair, 3), new DeviceHistoryErrorListener(appContext, responsePair));
		MainApplication.instance.enqueue(request);
		synchronized (responsePair) {
			try {
				while (responsePair[0] == null) responsePair.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				responsePair[0] = new Pair<>(-1, null);
			}
			return parseDeviceListResponse(responsePair[0]);
		}
	}

	/**
	 * On 200 the data must already be a JSONArray. Elements that fail to read as objects are
	 * logged and skipped, and the rest become SensorReading entries in array order.
	 */
	public static ArrayList parseDeviceListResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				break;
			case 203:
				throw new DeviceNotExistsException();
			default:
				if (responseData instanceof NetworkResponse) {
					NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
					if (clientErrorResponseData.data != null) {
						throw new UnknownErrorException(new String(clientErrorResponseData.data));
					}
				}
				throw new UnknownErrorException();
		}
		JSONArray jsonArray = (JSONArray) responseData;
		ArrayList<SensorReading> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// An anonymous SensorReading subclass lets its instance initializer call parseJson
				// on construction. This works because jsonObject is effectively final.
				list.add(new SensorReading() {
					{
						parseJson(jsonObject);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Code 680 means capacity exceeded, 581 no location, 582 already inside and 583 already
	 * outside. Only 200 returns normally.
	 */
	public static void checkLocationResponse(Pair responsePair)
			throws LocationManager.LocationNotExistException, UserAlreadyInsideException,
			UserAlreadyOutsideException, LocationCapacityExceededException,
			UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 680:
				throw new LocationCapacityExceededException();
			case 581:
				throw new LocationManager.LocationNotExistException();
			case 582:
				throw new UserAlreadyInsideException();
			case 583:
				throw new UserAlreadyOutsideException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Code 200 returns, 203 means no device, 649 means the device is offline and 651 means the
	 * device is unsupported.
	 */
	public static void checkConnectivityResponse(Pair responsePair)
			throws DeviceNotExistsException, DeviceNotConnectedToInternetException,
			UnsupportedDeviceException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 649:
				throw new DeviceNotConnectedToInternetException();
			case 651:
				throw new UnsupportedDeviceException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Code 200 returns, 203 means no device and 524 means the firmware is already current.
	 */
	public static void checkFirmwareUpdateResponse(Pair responsePair)
			throws UnknownErrorException, DeviceAlreadyUpdatedException, DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 524:
				throw new DeviceAlreadyUpdatedException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Only 200 and 203 have their own outcomes here. Every other code ends in
	 * UnknownErrorException.
	 */
	public static void checkDeviceStatusResponse(Pair responsePair)
			throws UnknownErrorException, DeviceNotExistsException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Code 200 returns, 203 means no device and 522 means no active brain is available.
	 */
	public static void checkBrainActivationResponse(Pair responsePair)
			throws DeviceNotExistsException, ActiveBrainNotAvailableException,
			UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 522:
				throw new ActiveBrainNotAvailableException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Like checkRemovalResponse, this check uses 204 for a missing device.
	 */
	public static void checkDeleteResponse(Pair responsePair)
			throws DeviceNotExistsException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 204:
				throw new DeviceNotExistsException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * Code 204 means no device and 537 means the video recording limit was reached.
	 */
	public static void checkVideoRecordingLimitResponse(Pair responsePair)
			throws DeviceNotExistsException, VideoRecordingLimitReached, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 204:
				throw new DeviceNotExistsException();
			case 537:
				throw new VideoRecordingLimitReached();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

	/**
	 * The codes match checkDeviceExistsResponse: 200 returns, 203 means no device and 651 means
	 * unsupported.
	 */
	public static void checkUnsupportedDeviceResponse(Pair responsePair)
			throws DeviceNotExistsException, UnsupportedDeviceException, UnknownErrorException {
		int responseCode = (Integer) responsePair.first;
		Object responseData = responsePair.second;
		switch (responseCode) {
			case 200:
				return;
			case 203:
				throw new DeviceNotExistsException();
			case 651:
				throw new UnsupportedDeviceException();
		}
		if (responseData instanceof NetworkResponse) {
			NetworkResponse clientErrorResponseData = (NetworkResponse) responseData;
			if (clientErrorResponseData.data != null) {
				throw new UnknownErrorException(new String(clientErrorResponseData.data));
			}
		}
		throw new UnknownErrorException();
	}

}
