package app.invitation.ui;

import android.widget.Toast;

import com.sylemex.zalnovel.R;

/**
 * Main-thread toasts for card lookups of the invitation group list: mode 0 when the user has no
 * permission on the card, any other mode for an unknown error.
 */
public final class CardErrorTask implements Runnable {

	public final int            mode;
	public final CardTaskHolder host;

	public CardErrorTask(CardTaskHolder host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		// Only mode 0 is special; every other value, negative ones too, shows the unknown-error
		// toast. It runs as a Runnable so the toast is shown on the main thread.
		switch (mode) {
			case 0 -> Toast
							.makeText(host.activity,
									  R.string.card_no_permission,
									  Toast.LENGTH_SHORT).show();
			default -> Toast
							.makeText(host.activity,
									  host.getContext().getString(R.string.unknown_error),
									  Toast.LENGTH_SHORT).show();
		}
	}
}
