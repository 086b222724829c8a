package com.sylemex.zalnovel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylemex.sentiolibrary.models.PushNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push messages (Firebase Cloud Messaging's "com.google.firebase.MESSAGING_EVENT";
 * here whoever delivers a push starts this service with the message's data as extras, or as one
 * JSON string in "data") and hands each to NotificationManager. Also keeps this install's push
 * token, which the app registers with the server.
 */
public class ZalnovelFCMService extends Service {
    public static final int defaultValue = 0;
    public static final String PREFERENCES = "fcm";
    public static final String KEY_TOKEN = "registration_id";

    /** This install's push token (created on first use and kept). */
    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        // The token is fetched once and then served from the preferences. If getToken returns
        // null, putString(null) removes the key, so the next call asks again.
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PushNotification notification = parse(intent);
            if (notification != null) {
                onMessageReceived(notification);
            }
        }
        // stopSelf(startId) stops the service only when no newer start is pending. The message has
        // already been handled at this point.
        stopSelf(startId);
        // If the process is killed, the service is not recreated and the intent is not delivered
        // again.
        return START_NOT_STICKY;
    }

    /** The message of a push intent: "data" as JSON text, or every string extra as a field. */
    public static PushNotification parse(Intent intent) {
        JSONObject json;
        try {
            // When "data" is present, the other extras are ignored.
            String data = intent.getStringExtra("data");
            if (data != null) {
                json = new JSONObject(data);
            } else {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return null;
                }
                json = new JSONObject();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Extras with a null value are left out of the message.
                    if (value != null) {
                        json.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed "data" gives no notification, but the service is still stopped.
            return null;
        }
        PushNotification notification = new PushNotification();
        notification.fromJson(json);
        return notification;
    }

    public void onMessageReceived(PushNotification notification) {
        NotificationManager.getInstance(this).handleNotification(notification);
    }

    /** A new token: kept, and sent to the server with the next login or registration. */
    public void onNewToken(String token) {
        // This overwrites the cached token, so getRegistrationId returns the new one from now on.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }
}
