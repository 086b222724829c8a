/*
 * Runnable that runs one of two worker-thread jobs chosen by type. Type 0 delivers a hit: it may
 * add a sampled _m parameter from the previous sampling window, then hands the hit to the
 * connected analytics service or, failing that, stores it locally and schedules an upload. Every
 * other type handles a service disconnect by clearing the connector's service reference.
 */
package app.analytics;

import android.content.ComponentName;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Pair;

import app.common.Checks;
import app.measurement.ThreadChecks;

import java.util.HashMap;
import java.util.Map;

public final class HitTask implements Runnable {
	public final int type;
	public final Object target;
	public final Object payload;

	public HitTask(int type, Object target, Object payload) {
		this.type = type;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		Pair pair = null;
		switch (type) {
		case 0: {
			Logger logger = ((Tracker) target).logger;
			Hit hit = (Hit) payload;
			Checks.notNull(hit);
			ThreadChecks.checkWorkerThread();
			logger.checkInitialized();
			// Missing network permission is only logged; delivery is still attempted below.
			if (logger.missingNetworkPermission) {
				logger.log(3, "Hit delivery not possible. Missing network permissions. See http://goo.gl/8Rd3yj for instructions",
						null, null, null);
			} else {
				logger.logDebug(hit, "Delivering hit");
			}
			Checks.notEmpty("_m");
			Map params = hit.params;
			String sampleValue = (String) params.get("_m");
			// Sampling data is attached only when the hit carries no _m value of its own.
			if (TextUtils.isEmpty(sampleValue == null ? "" : sampleValue)) {
				// Attach the value sampled in the previous window, if that window has just ended
				HitSampler sampler = logger.getConfigStore().sampler;
				long start = sampler.store.preferences.getLong(String.valueOf(sampler.name).concat(":start"), 0L);
				ConfigStore store = sampler.store;
				long elapsed;
				// No stored start time gives zero elapsed time, so nothing is attached while the
				// window is positive; Math.abs tolerates a clock that moved backwards.
				if (start == 0L) {
					elapsed = 0L;
				} else {
					elapsed = Math.abs(start - System.currentTimeMillis());
				}
				long window = sampler.window;
				if (elapsed >= window) {
					// With a 60000 ms window, 90000 ms elapsed attaches the stored value, while
					// 150000 ms exceeds twice the window and the stale sample is discarded; both
					// paths reset the sampler.
					if (elapsed > window << 1) {
						sampler.reset();
					} else {
						String value = store.preferences.getString(sampler.valueKey(), null);
						long count = store.preferences.getLong(sampler.countKey(), 0L);
						sampler.reset();
						if (value != null && count > 0L) {
							pair = new Pair<>(value, count);
						}
					}
				}
				if (pair != null) {
					Long second = (Long) pair.second;
					String first = (String) pair.first;
					String countText = String.valueOf(second);
					// Builds the replacement _m from the count text, a colon and the sampled
					// value; the hit is rebuilt on a copy so the original parameter map stays
					// untouched.
					String sample = android.support.v4.media.SilentErrorListener.concat(androidx.compose.ui.platform.StringHelpers.lengthPlus(first,
							countText.length() + 1), countText, ":", first);
					HashMap map = new HashMap<>(params);
					map.put("_m", sample);
					hit = new Hit(logger, map, hit.timestamp, hit.useSecondary, hit.localId, hit.appUid, hit.extras);
				}
			}
			logger.connectIfNeeded();
			if (logger.connector.sendHit(hit)) {
				logger.log(3, "Hit sent to the device AnalyticsService for delivery", null, null, null);
			} else {
				// If no service is bound or the send fails, the hit is persisted and an upload
				// scheduled; a database error drops it and reports the loss.
				try {
					logger.hitStore.storeHit(hit);
					logger.scheduleUpload();
				} catch (SQLiteException e) {
					logger.logError(e, "Delivery failed to save hit to a database");
					logger.getMonitor().reportDroppedHit(hit, "deliver: failed to insert hit to database");
				}
			}
			return;
		}
		default: {
			ServiceConnector connector = ((ConnectionListener) target).connector;
			ComponentName name = (ComponentName) payload;
			ThreadChecks.checkWorkerThread();
			if (connector.service != null) {
				connector.service = null;
				connector.logDebug(name, "Disconnected from device AnalyticsService");
				Tracker tracker = connector.getReportStore();
				tracker.checkInitialized();
				ThreadChecks.checkWorkerThread();
				ThreadChecks.checkWorkerThread();
				Logger logger = tracker.logger;
				logger.checkInitialized();
				logger.logVerbose("Service disconnected");
			}
			return;
		}
		}
	}
}
