/*
 * Sends a device's status to the server as a form POST. The Authorization header carries the API
 * key from the device manager's user info. getParams builds the form from whichever fields are
 * non-null, so unset values are left out. Successful replies go to the ConfigResponseHandler and
 * failures go to the DeviceActionRequest, and both report through a shared result slot.
 */
package app.callback;

import com.android.volley.Request;
import api.StringRequest;

import com.sylemex.everoulibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import util.ResponseParser;

public final class DeviceStatusRequest extends StringRequest {
	public final Integer battery;
	public final Integer beaconDetectedStatus;
	public final Integer deleteUsers;
	public final DeviceManager deviceManager;
	public final String[] debugParams;
	public final Integer resetFactory;
	public final Integer rssi;
	public final Integer status;
	public final String triggerUid;
	public final String uid;

	/**
	 * Only uid, status and debugParams come from the caller; the other optional fields start as
	 * null and so never reach the form.
	 */
	public DeviceStatusRequest(DeviceManager deviceManager, String url, ConfigResponseHandler configResponseHandler, DeviceActionRequest deviceActionRequest, String uid, Integer status, String[] debugParams) {
		super(Request.Method.POST, url, configResponseHandler, deviceActionRequest);
		this.deviceManager = deviceManager;
		this.uid = uid;
		this.status = status;
		this.rssi = null;
		this.resetFactory = null;
		this.deleteUsers = null;
		this.triggerUid = null;
		this.beaconDetectedStatus = null;
		this.battery = null;
		this.debugParams = debugParams;
	}

	@Override
	public final Map<String, String> getHeaders() {
		Map<String, String> hashMap = new HashMap();
		hashMap.put("Authorization", "Basic " + this.deviceManager.userInfo.apikey);
		return hashMap;
	}

	@Override
	public final Map<String, String> getParams() {
		Map<String, String> hashMap = new HashMap();
		// uid is added unconditionally, while every field below is added only when non-null.
		hashMap.put("uid", this.uid);
		if (this.status != null) {
			// Numbers are sent as decimal text, so status 3 becomes "3".
			hashMap.put("status", String.valueOf(this.status));
		}
		if (this.rssi != null) {
			hashMap.put("rssi", String.valueOf(this.rssi));
		}
		if (this.resetFactory != null) {
			hashMap.put("reset_factory", String.valueOf(this.resetFactory));
		}
		if (this.deleteUsers != null) {
			hashMap.put("delete_users", String.valueOf(this.deleteUsers));
		}
		if (this.triggerUid != null) {
			hashMap.put("trigger_uid", this.triggerUid);
		}
		if (this.beaconDetectedStatus != null) {
			hashMap.put("beacon_detected_status", String.valueOf(this.beaconDetectedStatus));
		}
		if (this.battery != null) {
			hashMap.put("battery", String.valueOf(this.battery));
		}
		// Null entries are skipped without shifting the others: {"a", null, "c"} yields keys built
		// from indexes 0 and 2 only.
		if (this.debugParams != null) {
			for (int i = 0; i < this.debugParams.length; i++) {
				if (this.debugParams[i] != null) {
					hashMap.put(ResponseParser.appendIndex("debug_param_", i), this.debugParams[i]);
				}
			}
		}
		return hashMap;
	}
}
