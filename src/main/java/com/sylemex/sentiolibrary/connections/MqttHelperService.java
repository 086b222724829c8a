/*
 * Keeps one Paho client connected for the signed-in user: onStartCommand resolves the broker and
 * uid, then runs connect on a new thread, and only when the static serviceState is
 * STATE_DISCONNECTED. connect and stopConnection are synchronized on the service, so an attempt
 * and a teardown cannot run at the same time. A failed connect, or a connectionLost callback, puts
 * the state back to disconnected and posts a delayed retry on the main-looper handler. The stopped
 * flag and the removal of pending callbacks end that retry loop. Messages arriving on user/<uid>/#
 * are mapped by their last topic segment to a broadcast whose extras are the JSON fields.
 */
package com.sylemex.sentiolibrary.connections;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.User;
import broadcast.BroadcastHelper;

/**
 * The live MQTT connection of the signed-in user (Eclipse Paho): subscribes to the user's topics and
 * turns each message into a local broadcast — "MqttHelperService.BROADCAST_BRAIN_CONFIG" (a brain's
 * Wi-Fi configuration result: uid, status), "MqttHelperService.UserPosition" (a shared position) and
 * "MqttHelperService.UpdateList" (a device log). A lost connection is broadcast as
 * "MqttHelperService.CONNECTION_LOST" and retried every RECONNECT_DELAY_MS while the service runs.
 * The broker is the intent extra "broker_uri" or the stored "mqtt_broker_uri"; without one the
 * service stays disconnected.
 */
public class MqttHelperService extends Service implements MqttCallback {
    /**
     * These are the values of serviceState; a start request opens a connection only from
     * STATE_DISCONNECTED, so a service that is connecting or connected is left alone.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * 10 000 ms is 10 s between a failure and the next attempt, and retries repeat at this
     * interval with no limit until stopConnection sets stopped.
     */
    public static final long RECONNECT_DELAY_MS = 10000L;

    /** The connection state, read by the tasks that report a lost connection. */
    public static volatile int serviceState = STATE_DISCONNECTED;

    /**
     * Created on the first attempt and reused by later attempts; only stopConnection sets it back
     * to null.
     */
    public MqttClient client;
    public String brokerUri;
    public String userUid;
    /**
     * Set by stopConnection and cleared by onStartCommand; connect and scheduleReconnect check it,
     * so no attempt or retry starts after a stop.
     */
    public boolean stopped = false;
    /**
     * Bound to the main looper so that retry timers outlive the worker threads; each timer only
     * starts a thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        // When the system restarts a START_STICKY service it passes a null intent, so the stored
        // URI is used then, while an explicit URI is saved for later starts.
        String uri = intent != null ? intent.getStringExtra("broker_uri") : null;
        if (uri != null) {
            preferences.edit().putString("mqtt_broker_uri", uri).apply();
        } else {
            uri = preferences.getString("mqtt_broker_uri", null);
        }
        this.brokerUri = uri;
        this.userUid = User.getUid(this);
        this.stopped = false;
        // There is no attempt without a broker or with an empty uid, and getUid must return
        // non-null because isEmpty is called on it; the state check stops a second start from
        // opening a parallel attempt.
        if (brokerUri != null && !userUid.isEmpty() && serviceState == STATE_DISCONNECTED) {
            new Thread(this::connect).start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the main thread, so the blocking disconnect is moved to its own
        // thread.
        new Thread(this::stopConnection).start();
    }

    public final synchronized void connect() {
        if (stopped || brokerUri == null) {
            return;
        }
        // An already connected client only has its state corrected, and it is neither connected
        // nor subscribed again.
        if (client != null && client.isConnected()) {
            serviceState = STATE_CONNECTED;
            return;
        }
        serviceState = STATE_CONNECTING;
        try {
            if (client == null) {
                // The client id is "android-" plus the uid, for example "android-abc"; memory
                // persistence keeps no message state beyond the process.
                client = new MqttClient(brokerUri, "android-" + userUid, new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session and no automatic reconnect, the broker keeps no subscriptions,
            // so each successful attempt subscribes again and retries come only from
            // scheduleReconnect.
            options.setCleanSession(true);
            options.setAutomaticReconnect(false);
            String apiKey = User.getApiKey(this);
            // Without an API key, the connection is made with no credentials.
            if (apiKey != null) {
                options.setUserName(userUid);
                options.setPassword(apiKey.toCharArray());
            }
            client.connect(options);
            // One wildcard subscription at QoS 1 covers every kind below the user's topic.
            client.subscribe("user/" + userUid + "/#", 1);
            serviceState = STATE_CONNECTED;
        } catch (MqttException e) {
            e.printStackTrace();
            // A failed connect or subscribe returns to disconnected and queues a retry 10 s later.
            serviceState = STATE_DISCONNECTED;
            scheduleReconnect();
        }
    }

    public final void scheduleReconnect() {
        if (!stopped) {
            // The timer fires on the main looper, so it only spawns a thread that runs the
            // blocking connect.
            handler.postDelayed(() -> new Thread(this::connect).start(), RECONNECT_DELAY_MS);
        }
    }

    /** The connection dropped: reconnect later. */
    public final void handleConnectionLost() {
        serviceState = STATE_DISCONNECTED;
        scheduleReconnect();
    }

    /** Closes the connection for good and stops the service. */
    public final synchronized void stopConnection() {
        stopped = true;
        // Drops queued retries; a retry thread already waiting for the lock still sees stopped and
        // returns.
        handler.removeCallbacksAndMessages(null);
        serviceState = STATE_DISCONNECTED;
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            // Cleared even when disconnect or close threw, so a later start builds a fresh client.
            client = null;
        }
        stopSelf();
    }

    @Override
    public void connectionLost(Throwable cause) {
        Intent intent = new Intent("MqttHelperService.CONNECTION_LOST");
        // Listeners hear of the loss before the retry is queued.
        BroadcastHelper.getInstance(this).sendBroadcast(intent);
        handleConnectionLost();
    }

    /** Topic user/<uid>/<kind>; the payload is a JSON object whose fields become the extras. */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // For "user/abc/position" this gives "position"; any kind not listed is dropped without a
        // broadcast.
        String kind = topic.substring(topic.lastIndexOf('/') + 1);
        String action;
        switch (kind) {
            case "brain_config":
                action = "MqttHelperService.BROADCAST_BRAIN_CONFIG";
                break;
            case "position":
                action = "MqttHelperService.UserPosition";
                break;
            case "log":
                action = "MqttHelperService.UpdateList";
                break;
            default:
                return;
        }
        Intent intent = new Intent(action);
        try {
            // A payload that is not a JSON object is logged, and no broadcast is sent.
            JSONObject json = new JSONObject(new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                // Integer is tested before Number so whole numbers stay int extras: {"status":1}
                // gives an int, while {"lat":1.5} or a value parsed as Long gives a double.
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Number) {
                    intent.putExtra(key, ((Number) value).doubleValue());
                } else {
                    // Strings stay text, and nested objects, arrays and JSON null become their
                    // text form.
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BroadcastHelper.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
