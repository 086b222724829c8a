package device.ui;

import android.os.Handler;
import android.widget.TextView;


/**
 * Posted to the main looper to change the connecting dialog's text from any thread.
 */
public final class DialogMessageUpdater implements Runnable
{
    public final ConnectingDialogFragment fragment;
    public final String message;

    public DialogMessageUpdater(ConnectingDialogFragment fragment, String message)
    {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void run()
    {
        ConnectingDialogFragment connectingDialogFragment = this.fragment;

        // The text is stored on the controller as well as set on the message view, so a view
        // created later still shows the new message.
        // setMessage stores the text and sets it on the message view once that view exists.
        connectingDialogFragment.connectingDialog.setMessage(this.message);
        // Restart the timeout after each message change
        Handler timeoutHandler = connectingDialogFragment.timeoutHandler;
        // A new message pushes the dismissal deadline back by the full timeout.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, connectingDialogFragment.timeoutMillis);
    }
}
