/*
 * Cancels the current user's reservation in a tapped block by starting a TaskRunner on a new
 * thread with the presenter and that reservation.
 */
package app.reservations.tasks;

import android.content.Context;
import android.view.View;

import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

import app.background.TaskRunner;
import app.data.Reservation;
import app.data.User;

public final class RemoveReservationClickListener implements View.OnClickListener {
    public final ReservationBlocksAdapter adapter;
    public final ReservationBlocksAdapter.ReservationBlock block;
    public final Context context;

    public RemoveReservationClickListener(Context context, ReservationBlocksAdapter.ReservationBlock block, ReservationBlocksAdapter adapter) {
        this.adapter = adapter;
        this.block = block;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ReservationBlocksAdapter adapter = this.adapter;

        // Reservations are checked in list order and the loop breaks after the first match, so at
        // most one task starts per tap. Entries with a null userUid are skipped, and with no match
        // the tap does nothing.
        for (Reservation reservation : block.reservations) {
            String userUid = reservation.userUid;
            // only the current user's own reservation is removed
            if (userUid != null && userUid.equals(User.getUid(context))) {
                CalendarAdapterTask presenter = ((ReservationsCalendarActivity) adapter.host).presenter;
                Thread t = new Thread(new TaskRunner(12, presenter, reservation));
                t.start();
                break;
            }
        }
    }
}
