/*
 * Base for modules with a two-phase start: initialize runs the subclass hook, then sets the flag
 * that checkInitialized requires.
 */
package app.analytics;

import app.callbacks.ApiLogger;

public abstract class BaseModule extends ApiLogger {
	public boolean initialized;

	public BaseModule(AnalyticsContext context) {
		super(context);
	}

	public final void initialize() {
		onInitialize();
		initialized = true;
	}

	public abstract void onInitialize();

	public final void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("Not initialized");
		}
	}
}
