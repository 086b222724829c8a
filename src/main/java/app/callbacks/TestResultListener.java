package app.callbacks;

import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

/**
 * Writes test progress counts into an AlertDialog's message.
 */
public final class TestResultListener implements ValueCallback {

    public final int action;
    public final AlertDialog dialog;

    public TestResultListener(int id, AlertDialog testDialog) {
        action = id;
        dialog = testDialog;
    }

    @Override
    public void onResult(long tries, long successes, long errors, boolean finished) {
        String finishedText;

        switch (action) {
            case 0:
                // "OK" or "ERR" shows whether the run finished, not whether it succeeded.
                finishedText = finished ? "OK" : "ERR";

                // Percentages are shares of tries. For example, 10 tries with 7 successes prints
                // 70.00%. When tries is 0 the division gives NaN.
                String message = String.format("Probado... %d - %s\nOK: %d (%.2f%%)\nERR: %d (%.2f%%)", tries, finishedText,
                        successes, ((double) successes / (double) tries) * 100, errors, ((double) errors / (double) tries) * 100);
                AlertController testAlert = dialog.q;
                // The stored text is updated as well as the view, so a message view created later
                // still shows the latest text.
                testAlert.f = message;
                TextView messageView = testAlert.B;
                // The message view is null before the dialog has built its content, so only the
                // stored text is set in that case.
                if (messageView != null) {
                    messageView.setText(message);
                    break;
                } else {
                    break;
                }
            default:
                finishedText = finished ? "OK" : "ERR";

                String message2 = String.format("Probado... %d - %s\nOK: %d (%.2f%%)\nERR: %d (%.2f%%)", tries, finishedText,
                        successes, ((double) successes / (double) tries) * 100, errors, ((double) errors / (double) tries) * 100);
                AlertController testAlert2 = dialog.q;
                testAlert2.f = message2;
                TextView messageView2 = testAlert2.B;
                if (messageView2 != null) {
                    messageView2.setText(message2);
                    break;
                }
            break;
        }
    }
}
