/*
 * Routes checkbox and switch changes from three different screens through one listener, with the
 * constructor's kind choosing the branch and target holding the screen object it acts on. Kind 0
 * starts a lock request on a background thread after showing a connecting dialog. Kind 1 turns a
 * weekday checkbox into one call on the reservation presenter. Every other kind passes the event
 * to a static method on the card fragment.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.stripe.android.paymentsheet.paymentdatacollection.CardDataCollectionFragment;

import device.ui.ConnectingDialogFragment;

public final class CompoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks the branch in onCheckedChanged: 0 and 1 are handled inline and any other value falls
     * to the card-fragment branch. The target's runtime type must match that branch, or its cast
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public CompoundCheckListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                final EasyLockConfigActivity activity = (EasyLockConfigActivity) target;
                int REQUEST = EasyLockConfigActivity.DEFAULT_VALUE;
                // A change made while the button is not pressed, such as one from setChecked in
                // code, is ignored, so only a user tap starts the lock request.
                if (button.isPressed()) {
                    // The new dialog replaces whatever the activity's loadingDialog field held and
                    // is on screen before the thread begins.
                    activity.loadingDialog = new ConnectingDialogFragment();
                    activity.loadingDialog.prepare();
                    activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                    final LockPresenter presenter = activity.lockController;
                    // The request runs off the UI thread: BackgroundTask gets selector 2, the
                    // activity's lockController and the new checked state.
                    final Thread thread2 = new Thread(new BackgroundTask(2, presenter, isChecked));
                    thread2.start();
                }
            } return;
            case 1: {
                final ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) target;
                int RESULT_OK = ReservationConfigCreationActivity.DEFAULT_VALUE;
                // Each weekday id maps to one position in applyChanges, Monday first and Sunday
                // seventh, and the other six positions are null. For example, unchecking Wednesday
                // calls applyChanges(null, null, false, null, null, null, null). An id that
                // matches no weekday changes nothing.
                if (button.getId() == R.id.checkMonday) {
                    activity.presenter.applyChanges(isChecked, null, null, null, null, null, null);
                } else if ((button.getId() == R.id.checkTuesday)) {
                    activity.presenter.applyChanges(null, isChecked, null, null, null, null, null);
                } else if ((button.getId() == R.id.checkWednesday)) {
                    activity.presenter.applyChanges(null, null, isChecked, null, null, null, null);
                } else if ((button.getId() == R.id.checkThursday)) {
                    activity.presenter.applyChanges(null, null, null, isChecked, null, null, null);
                } else if ((button.getId() == R.id.checkFriday)) {
                    activity.presenter.applyChanges(null, null, null, null, isChecked, null, null);
                } else if ((button.getId() == R.id.checkSaturday)) {
                    activity.presenter.applyChanges(null, null, null, null, null, isChecked, null);
                } else if ((button.getId() == R.id.checkSunday)) {
                    activity.presenter.applyChanges(null, null, null, null, null, null, isChecked);
                }
            } return;
            default: {
                // Any kind other than 0 or 1 ends up here, so the target must be a
                // CardDataCollectionFragment.
                final CardDataCollectionFragment activity = (CardDataCollectionFragment) target;
                CardDataCollectionFragment.d(activity, button, isChecked);
            } return;
        }

    }
}
