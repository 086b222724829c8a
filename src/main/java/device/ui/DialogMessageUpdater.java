package device.ui;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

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
        AlertController controller = connectingDialogFragment.connectingDialog.q;
        controller.f = this.message;
        TextView messageView = controller.B;

        // The message view may still be null before the dialog has been shown.
        if (messageView != null)
            messageView.setText(this.message);
        // Restart the timeout after each message change
        Handler timeoutHandler = connectingDialogFragment.timeoutHandler;
        // A new message pushes the dismissal deadline back by the full timeout.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, connectingDialogFragment.timeoutMillis);
    }
}
