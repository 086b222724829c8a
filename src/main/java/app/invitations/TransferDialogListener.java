/*
 * Answers yes to the temporary-transfer question by closing the first dialog of the shared array,
 * then chaining a date picker into a 24-hour time picker that both write into one Calendar;
 * confirming the time starts CreateInvitationTask on a new thread with the chosen end.
 */
package app.invitations;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.invitations.TransferLocationActivity;

import java.util.Calendar;

/**
 * "Yes" of the temporary-transfer question: the user picks when the transfer ends (a date, then a
 * time) and a temporary transfer of the location is created until then.
 */
public final class TransferDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final TransferLocationActivity activity;
    /**
     * Read only when the button is clicked, so slot 0 may still be null then; no other slot is
     * used.
     */
    public final AlertDialog[] dialogs;

    public TransferDialogListener(int kind, TransferLocationActivity activity, AlertDialog[] dialogs) {
        this.kind = kind;
        this.activity = activity;
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialogs[0] != null) {
            this.dialogs[0].dismiss();
        }
        final TransferLocationActivity activity = this.activity;
        // Starts at now, so both pickers open on the current date and time.
        final Calendar end = Calendar.getInstance();
        new DatePickerDialog(activity, (view, year, month, day) -> {
            // Keeps the current hour and minute until the time picker overwrites them; the month
            // is zero-based, as the picker passes it.
            end.set(year, month, day);
            new TimePickerDialog(activity, (timeView, hour, minute) -> {
                end.set(Calendar.HOUR_OF_DAY, hour);
                end.set(Calendar.MINUTE, minute);
                end.set(Calendar.SECOND, 0);
                new Thread(new CreateInvitationTask(activity.presenter, true, end.getTime())).start();
            }, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), true).show();
        }, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH)).show();
    }
}
