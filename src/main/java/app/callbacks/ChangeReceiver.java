/*
 * Receives a broadcast with an integer "change" code and posts a ConnectionTypeUpdater, holding
 * this receiver, the listener and that code, to the main looper, so the update runs as a separate
 * message on the UI thread.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class ChangeReceiver extends BroadcastReceiver 
{
	public final com.sylemex.zalnovel.utils.ui.DeviceCardView.ActionButtonId listener;
	public final DeviceInfoPresenter owner;

	public ChangeReceiver(DeviceInfoPresenter owner, final com.sylemex.zalnovel.utils.ui.DeviceCardView.ActionButtonId listener) { this.owner = owner; this.listener = listener; }

	@Override
	public final void onReceive(Context context, final Intent intent) {
		// An intent without the "change" extra yields 2.
		final int change = intent.getIntExtra("change", 2);
		(new Handler(Looper.getMainLooper()))
			.post(new ConnectionTypeUpdater(this, listener, change));
	}
}
