/*
 * An api task that reports a device change outcome through BROADCAST_CHANGE_VERIFIED intents and a
 * shared result array, and releases the done semaphore when it finishes. A failed request or an
 * error response writes 999 and broadcasts change 4. A successful response supplies an action_uid.
 * A receiver waits for a broadcast on that uid while a 3-second timer falls back to setting the
 * thermostat over BLE, and an AtomicBoolean lets only the first of the two act.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import api.ZalnovelApiTask;
import broadcast.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api task that waits for the device to confirm a change on the returned
 * action uid, and falls back to BLE when no confirmation arrives in time.
 */
public final class VerifyChangeTask extends ZalnovelApiTask {
    public final Plug30Device device;
	public final BroadcastHelper broadcaster;
	public final int[] result;
	public final Semaphore done;
	public final Context targetContext;
	public final boolean enable;
	/**
	 * force is fixed at false, so the BLE fallback always passes false.
	 */
	public final boolean force;

	public VerifyChangeTask(Plug30Device device, Context context, BroadcastHelper broadcaster, int[] result, Semaphore done, Context targetContext, boolean enable) {
		super(context);
		this.device = device;
		this.broadcaster = broadcaster;
		this.result = result;
		this.done = done;
		this.targetContext = targetContext;
		this.enable = enable;
		this.force = false;
	}

	@Override
	public final void onRequestFailed() {
		// 999 is the failure value in result, the same value the BLE fallback writes when it
		// throws.
		result[0] = 999;
		Intent intent = new Intent(
				"com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
		intent.putExtra("uid", device.uid);
		intent.putExtra("change", 4);
		broadcaster.sendBroadcast(intent);
		done.release();
	}

	@Override
	public final void handleErrorResponse(String msg) {
		result[0] = 999;
		Intent intent = new Intent(
				"com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
		intent.putExtra("uid", device.uid);
		intent.putExtra("change", 4);
		broadcaster.sendBroadcast(intent);
		done.release();
	}

	@Override
	public final void cacheLocationResponse(String text) {
		try {
			// Throws JSONException when text is not a JSON object or has no action_uid; the catch
			// below only prints it.
			JSONObject json = new JSONObject(text);
			final Timer timer = new Timer();
			final AtomicBoolean finished = new AtomicBoolean(false);
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					// Only the first of the two paths to finish proceeds, so done is released once
					// rather than by both paths.
					if (!finished.compareAndSet(false, true)) {
						return;
					}
					broadcaster.unregisterReceiver(this);
					// Cancelling the timer stops the pending fallback task from running.
					timer.cancel();
					// 30 is the value written on both success paths.
					result[0] = 30;
					Intent intent2 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
					intent2.putExtra("uid", device.uid);
					intent2.putExtra("change", 0);
					broadcaster.sendBroadcast(intent2);
					done.release();
				}
			};
			TimerTask task = new TimerTask() {
				@Override
				public final void run() {
					try {
						// Runs on the timer thread after 3 seconds without confirmation. The
						// receiver is unregistered before the BLE attempt.
						if (!finished.compareAndSet(false, true)) {
							return;
						}
						broadcaster.unregisterReceiver(receiver);
						// If this throws, result becomes 999, no intent is sent, and done is still
						// released below.
						device.setThermostatViaBle(targetContext, enable, force);
						result[0] = 30;
						Intent intent = new Intent(
								"com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
						intent.putExtra("uid", device.uid);
						intent.putExtra("change", 0);
						broadcaster.sendBroadcast(intent);
					} catch (FailureDeviceActionException | InterruptedException e) {
						result[0] = 999;
					}
					done.release();
				}
			};
			// The receiver is registered before the timer is scheduled, so a confirmation can be
			// caught from the start of the 3-second window.
			broadcaster.registerReceiver(receiver, new IntentFilter(json.getString("action_uid")));
			timer.schedule(task, TimeUnit.SECONDS.toMillis(3));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
