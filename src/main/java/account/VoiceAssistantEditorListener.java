/*
 * When the keyboard's Done action fires, starts TaskRunnable code 14 on a new thread with the
 * settings presenter and the field text, hides the keyboard, and consumes the action. Any other
 * action returns false, so default handling continues.
 */
package account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.background.TaskRunnable;
import com.sylemex.zalnovel.user.VoiceAssistantConfigurationActivity;

public final class VoiceAssistantEditorListener implements TextView.OnEditorActionListener {
    public final VoiceAssistantConfigurationActivity context;

    public VoiceAssistantEditorListener(VoiceAssistantConfigurationActivity context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            SettingsHolder presenter = this.context.presenter;
            presenter.getClass();
            // The text is turned into a String on this thread, before the worker starts.
            CharSequence text = view.getText();
            (new Thread(new TaskRunnable(14, presenter, text.toString()))).start();
            InputMethodManager im = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the service is unavailable, the keyboard is simply left open.
            if(im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Returning true consumes only the Done action.
            handled = true;
        } else {
            this.context.getClass();
        }

        return handled;
    }
}
