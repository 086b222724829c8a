/*
 * Uncaught-exception handler that logs the throwable as a failed job through the context's logger,
 * or drops it silently when the logger is null.
 */
package app.analytics;

import app.callbacks.ApiLogger;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	public final AnalyticsContext context;

	public ExceptionReporter(AnalyticsContext context) {
		this.context = context;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable th) {
		ApiLogger apiLogger = context.logger;
		if (apiLogger != null) {
			apiLogger.logError(th, "Job execution failed");
		}
	}
}
