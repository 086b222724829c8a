/*
 * One dialog-button callback shared by several dialogs, with the action picked by the kind given
 * to the constructor. Kinds 0 and 1 ignore the click and kind 2 dismisses the dialog explicitly.
 * Kind 3 hands the dialog and button index to BasePaymentMethodsListFragment.f, and every other
 * kind hands them to AlertDisplayer.DefaultAlertDisplayer.a.
 */
package app.invitations;

import android.content.DialogInterface;

import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.stripe.android.paymentsheet.BasePaymentMethodsListFragment;
import com.stripe.android.view.AlertDisplayer;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                dialogInterface.dismiss();
                return;
            }
            case 3:
                BasePaymentMethodsListFragment.f(dialogInterface, i);
                return;
            default:
                AlertDisplayer.DefaultAlertDisplayer.a(dialogInterface, i);
                return;
        }
    }
}
