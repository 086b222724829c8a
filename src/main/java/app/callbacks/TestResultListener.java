/*
 * Shows running test counts in an AlertDialog's message: the number of tries, OK or ERR depending
 * on whether the test finished, and successes and errors each as a count and as a percentage of
 * tries. Both action codes build the same text.
 */
package app.callbacks;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
                finishedText = finished ? "OK" : "ERR";

                // Example: tries 4, successes 3, errors 1 and finished false give "Probado... 4 -
                // ERR", "OK: 3 (75.00%)" and "ERR: 1 (25.00%)". With tries 0 the double division
                // gives NaN, which prints as NaN% and does not throw.
                String message = String.format("Probado... %d - %s\nOK: %d (%.2f%%)\nERR: %d (%.2f%%)", tries, finishedText,
                        successes, ((double) successes / (double) tries) * 100, errors, ((double) errors / (double) tries) * 100);
                // setMessage updates the stored text as well as the view, so a message view created
                // later still shows the latest text.
                dialog.setMessage(message);
                break;
            default:
                finishedText = finished ? "OK" : "ERR";

                String message2 = String.format("Probado... %d - %s\nOK: %d (%.2f%%)\nERR: %d (%.2f%%)", tries, finishedText,
                        successes, ((double) successes / (double) tries) * 100, errors, ((double) errors / (double) tries) * 100);
                // Same text and update as case 0, for every other action code.
                dialog.setMessage(message2);
            break;
        }
    }
}
