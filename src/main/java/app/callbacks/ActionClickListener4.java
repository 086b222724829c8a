/*
 * One click listener runs one of eight actions chosen by kind, casting owner and extra to the
 * types that action expects. Kind 1 copies an invitation's public link to the clipboard and closes
 * its dialog. Kinds 2, 5 and 6 and the default open another screen, with the clicked item passed
 * as an extra. Kind 3 runs a location action on a new thread, and kind 4 promotes an access item
 * and redraws its list. The creator must pair kind with a matching owner and extra, because the
 * casts are only checked when the view is clicked.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.actions.ActionTask;
import app.data.AccessCode;
import app.data.Reservation;
import app.invitations.SubinvitationListAdapter;
import app.invitations.InvitationSession;
import app.location.LocationSpinnerAdapter;
import app.protect.DeviceAccessAdapter;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.CalendarCallbackHost;
import app.reservations.tasks.ReservationBlocksAdapter;
import subscriptions.SubscriptionListAdapter;
import app.triggers.TriggerListAdapter;
import device.ui.StatisticHolder;

import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.reservations.ReservationsListActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.util.ArrayList;
import java.util.Collections;

public final class ActionClickListener4 implements View.OnClickListener {
    /**
     * Payload for the chosen kind: the StatisticHolder for 0, the dialog for 1, the Invitation for
     * 2, the Location for 3, the access item for 4, the reservation block for 5, the AccessCode
     * for 6 and the Trigger otherwise.
     */
    public final Object extra;
    /**
     * Any value outside 0 to 6, including negatives, takes the trigger branch.
     */
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object extra = this.extra;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                DeviceListAdapter dla = (DeviceListAdapter) owner;
                StatisticHolder val = (StatisticHolder) extra;
                dla.getClass();
                // The read button is disabled while the indeterminate spinner shows, so it cannot
                // be pressed again.
                val.readConsumptionProgress.setVisibility(View.VISIBLE);
                val.readConsumptionProgress.setIndeterminate(true);
                val.readConsumptionButton.setEnabled(false);
                throw null;
            case 1:
                InvitationCreationActivity ica = (InvitationCreationActivity) owner;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) extra;
                InvitationSession session = ica.session;
                // The clipboard service and the label come from the session's activity, while the
                // toast uses the creation activity's application context.
                Context context = (Context) session.activity;
                ClipboardManager manager = (ClipboardManager)  context.getSystemService("clipboard");
                String str = session.invitation.publicUrl;
                ClipData data = ClipData.newPlainText(context.getString(R.string.invitation_public_url), str);
                manager.setPrimaryClip(data);
                Toast.makeText(ica.getApplicationContext(), R.string.global_copied, Toast.LENGTH_SHORT).show();
                // The dialog closes only after the copy and the toast, so an exception above
                // leaves it open.
                dialog.dismiss();
                return;
            case 2:
                SubinvitationListAdapter ila = (SubinvitationListAdapter) owner;
                Invitation invite = (Invitation) extra;
                Context cnt = ila.context;
                // Any exception while building or starting the intent is swallowed, so a failed
                // launch has no visible effect.
                try {
                    Intent i = new Intent(cnt, InvitationCreationActivity.class);
                    i.putExtra("invitation", invite);
                    i.putExtra("is_subinvitation", true);
                    cnt.startActivity(i);
                } catch (Exception ignored) {}
                return;
            case 3:
                LocationSpinnerAdapter lsa = (LocationSpinnerAdapter) owner;
                LocationData res = (Location) extra;
                int i = LocationSpinnerAdapter.DEFAULT_TYPE;
                lsa.getClass();
                String uid = res.uid;
                LocationMainPresenter locationPresenter = ((LocationMainActivity) lsa.activity).presenter;
                locationPresenter.getClass();
                // Action code 18 runs with the location uid on a new thread rather than on the
                // click's thread; the spinner adapter's activity must be a LocationMainActivity.
                ActionTask atask = new ActionTask(18, locationPresenter, uid);
                new Thread(atask).start();
                return;
            case 4:
                DeviceAccessAdapter daa = (DeviceAccessAdapter) owner;
                DeviceAccessAdapter.AccessItem item = (DeviceAccessAdapter.AccessItem) extra;
                int i2 = DeviceAccessAdapter.DEFAULT_TYPE;
                daa.getClass();
                // Only items below level 1 move up one step: level 0 becomes 1, and a click on an
                // item at level 1 or higher changes nothing.
                if (item.level < 1) {
                    daa.moveItem(item, item.level + 1);
                    // Sorting after the move uses the items' natural order, so the promoted item
                    // takes its new place before the list redraws.
                    Collections.sort(daa.items);
                    daa.notifyDataSetChanged();
                }
                return;
            case 5:
                ReservationBlocksAdapter rba = (ReservationBlocksAdapter) owner;
                ReservationBlocksAdapter.ReservationBlock res2 = (ReservationBlocksAdapter.ReservationBlock) extra;
                int i3 = ReservationBlocksAdapter.DEFAULT_TYPE;
                rba.getClass();
                ArrayList<Reservation> resList = res2.reservations;
                // The adapter's host must be a ReservationsCalendarActivity. Its presenter's
                // callback host is both the intent's Context and the activity that starts it.
                ReservationsCalendarActivity host = (ReservationsCalendarActivity) rba.host;
                CalendarAdapterTask presenter = host.presenter;
                presenter.getClass();
                CalendarCallbackHost callbackhost = presenter.host;
                Context currentContext2 = (Context) callbackhost;
                Intent intent = new Intent(currentContext2, ReservationsListActivity.class);
                // The list screen receives the adapter's calendar day, the block's begin and end,
                // the block's reservations and the presenter's config, and it returns with request
                // code 2.
                intent.putExtra("day", rba.calendar);
                intent.putExtra("begin", res2.begin);
                intent.putExtra("end", res2.end);
                intent.putExtra("reservations", resList);
                intent.putExtra("config", presenter.config);
                ((ZalnovelActivity) callbackhost).startActivityForResult(intent, 2);
                return;
            case 6:
                SubscriptionListAdapter sla = (SubscriptionListAdapter) owner;
                AccessCode accessCode = (AccessCode) extra;
                Activity cnt2 = sla.context;
                try {
                    Intent intent2 = new Intent(cnt2, SubscriptionInfoActivity.class);
                    intent2.putExtra("location_hidden", true);
                    intent2.putExtra("subscription", accessCode);
                    // Compact adapters open the info screen in mode 2 and the others in mode 3;
                    // both hide the location and return with request code 101.
                    if (sla.compact) intent2.putExtra("mode", 2);
                    else               intent2.putExtra("mode", 3);
                    cnt2.startActivityForResult(intent2, 101);
                } catch (Exception e_4) {
                    e_4.printStackTrace();
                }
                return;
            default:
                // Reached by every kind above 6 or below 0. The adapter's context must be an
                // Activity, because the editor is started for a result with request code 1.
                TriggerListAdapter tla = (TriggerListAdapter) owner;
                Trigger trigger = (Trigger) extra;
                tla.getClass();
                Context currentContext = tla.context;
                Intent intent3 = new Intent(currentContext, TriggerCreationActivity.class);
                intent3.putExtra("trigger", trigger);
                ((Activity) currentContext).startActivityForResult(intent3, 1);
        }
    }

    /**
     * Stores the three values without checking that owner and extra suit the kind.
     */
    public ActionClickListener4(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }
}
