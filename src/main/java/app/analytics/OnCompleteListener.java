/*
 * Callback with a single no-argument completion hook.
 */
package app.analytics;

public interface OnCompleteListener {
	void onComplete();
}
