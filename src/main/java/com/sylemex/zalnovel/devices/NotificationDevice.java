/*
 * A PushNotification whose fields are filled from the given JSON object when it is constructed.
 */
package com.sylemex.zalnovel.devices;

import com.sylemex.sentiolibrary.models.PushNotification;

import org.json.JSONObject;

public final class NotificationDevice extends PushNotification
{
	public NotificationDevice(JSONObject jsonObject)
	{
		fromJson(jsonObject);
	}
}
