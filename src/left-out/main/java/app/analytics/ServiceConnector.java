/*
 * Module holding the bound analytics service, where a non-null service reference means connected.
 * sendHit forwards a hit over the binder with the path chosen by the hit's useSecondary flag and
 * restarts the idle dispatch; disconnect unbinds and clears the reference. disconnect, isConnected
 * and sendHit each check the worker thread and initialization first.
 */
package app.analytics;

import android.os.RemoteException;

import app.common.Checks;
import app.measurement.ThreadChecks;
import app.stats.BindingTracker;

import java.util.Collections;
import java.util.List;

public final class ServiceConnector extends BaseModule {

	public final Scheduler scheduler;
	public final ConnectionListener listener;
	public final Dispatcher dispatcher;
	public IAnalyticsService service;

	public ServiceConnector(AnalyticsContext context) {
		super(context);

		scheduler = new Scheduler(context.schedulerContext);
		listener = new ConnectionListener(this);
		dispatcher = new Dispatcher(this, context);
	}

	@Override
	public final void onInitialize() {
	}

	public final void disconnect() {
		ThreadChecks.checkWorkerThread();
		checkInitialized();
		try {
			// Unbind exceptions are swallowed so the service reference below is still cleared.
			BindingTracker.getInstance().unbindService(getContext(), listener);
		} catch (IllegalStateException e) {
		} catch (IllegalArgumentException e2) {
		}
		if (service != null) {
			service = null;
			Tracker tracker = getReportStore();
			tracker.checkInitialized();
			ThreadChecks.checkWorkerThread();
			ThreadChecks.checkWorkerThread();
			Logger logger = tracker.logger;
			logger.checkInitialized();
			logger.logVerbose("Service disconnected");
		}
	}

	public final boolean isConnected() {
		ThreadChecks.checkWorkerThread();
		checkInitialized();
		return service != null;
	}

	public final boolean sendHit(Hit hit) {
		Checks.notNull(hit);
		ThreadChecks.checkWorkerThread();
		checkInitialized();
		IAnalyticsService iAnalyticsService = service;
		// Returning false lets the caller store the hit locally instead.
		if (iAnalyticsService == null) {
			return false;
		}
		String str = hit.useSecondary
				? (String) Settings.secondaryPath.value
				: (String) Settings.primaryPath.value;
		List<HitItem> emptyList = Collections.emptyList();
		try {
			iAnalyticsService.sendHits(hit.params, hit.timestamp, str,
					emptyList);
			scheduleDispatch();
			return true;
		} catch (RemoteException e) {
			logVerbose("Failed to send hits to AnalyticsService");
			return false;
		}
	}

	public final void scheduleDispatch() {
		// Each successful send cancels the pending scheduler task and schedules the dispatcher
		// after the idle timeout setting.
		scheduler.cancel();
		long longValue = (Long) Settings.idleTimeout.value;
		dispatcher.schedule(longValue);
	}
}
