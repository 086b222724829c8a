/*
 * Shows a message-only AlertDialog and closes it by itself once a timeout passes. Building the
 * dialog queues a delayed message 0 on TimeoutHandler. That handler holds the fragment only weakly
 * and calls dismiss() when the message arrives. DialogMessageUpdater changes the text on the main
 * thread and restarts the same delay. onDestroyView removes any message still pending.
 */
package device.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sylemex.zalnovel.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ConnectingDialogFragment extends DialogFragment
{
    public final ConnectingDialogFragment.TimeoutHandler timeoutHandler;
    public String message;
    public AlertDialog connectingDialog;
    /**
     * Delay before the dialog is closed. It is 60 s unless the two-argument constructor replaces
     * it; for example, 15 seconds gives 15000 ms.
     */
    public long timeoutMillis;

    public ConnectingDialogFragment()
    {
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(60L);
        this.timeoutHandler = new ConnectingDialogFragment.TimeoutHandler(this);
    }

    public ConnectingDialogFragment(String message, int timeoutSeconds)
    {
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(60L);
        this.timeoutHandler = new ConnectingDialogFragment.TimeoutHandler(this);
        this.message = message;
        // Replaces the 60 s default written two lines above; both constructors that take a message
        // set the default first.
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(timeoutSeconds);
    }

    public ConnectingDialogFragment(String message)
    {
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(60L);
        this.timeoutHandler = new ConnectingDialogFragment.TimeoutHandler(this);
        this.message = message;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The timer starts when the dialog is built, not when it appears, so time spent before it
        // is shown counts toward the timeout.
        this.timeoutHandler.sendEmptyMessageDelayed(0, this.timeoutMillis);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // With no message given, the connecting string resource is shown instead.
        if (this.message == null)
        {
            builder.setMessage(R.string.connecting);
            this.connectingDialog = builder.create();
        }
        else
        {
            builder.setMessage(this.message);
            this.connectingDialog = builder.create();
        }

        return this.connectingDialog;
    }

    /** Makes the dialog not cancelable by back or outside touches; called before it is shown. */
    public final void prepare()
    {
        this.setCancelable(false);
    }

    public final boolean isDialogShowing()
    {
        return this.connectingDialog != null && this.connectingDialog.isShowing();
    }

    /**
     * Can be called from any thread because the update is posted to the main looper.
     * connectingDialog must already exist when the posted update runs, since DialogMessageUpdater
     * uses it directly.
     */
    public final void updateMessage(String message)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DialogMessageUpdater(this, message));
    }

    @Override
    public final void onDestroyView()
    {
        // Removing the pending timeout stops it from dismissing a fragment whose view has already
        // been torn down.
        this.timeoutHandler.removeMessages(0);
        super.onDestroyView();
    }

    // Dismisses the referenced fragment's dialog when the timeout message arrives
    public static final class TimeoutHandler extends Handler
    {
        public final WeakReference<DialogFragment> fragmentRef;

        public TimeoutHandler(DialogFragment fragmentRef)
        {
            // A weak reference lets the fragment be collected while a timeout message is still
            // queued; a collected fragment makes the timeout do nothing.
            this.fragmentRef = new WeakReference<>(fragmentRef);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            // Any exception thrown by dismiss() is swallowed, so a late timeout leaves the app
            // running and only the dismissal is lost.
            try
            {
                DialogFragment dialog = this.fragmentRef.get();
                if (dialog != null)
                    dialog.dismiss();
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
