/*
 * One dialog-button listener shared by several screens, whose behavior is chosen by the action
 * code given at construction. target and argument are cast to different types for each code, so
 * the caller must pass the pair that matches the code or onClick throws ClassCastException. Some
 * codes act on the UI at once, others start a new Thread with a task for the screen's presenter,
 * and the last two hand the click to Stripe payment-sheet helpers.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import util.HeaderUtils;

import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.sentiolibrary.models.Invitation;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.paymentsheet.BasePaymentMethodsListFragment;
import com.stripe.android.paymentsheet.PaymentOptionsAdapter;
import com.stripe.android.view.DeletePaymentMethodDialogFactory;

import app.actions.ActionTask;
import app.callbacks.DevicePresenter;
import app.callbacks.SettingsTask;
import app.location.InvitationRunnable;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;
    public final Object argument;

    public ActionClickListener(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (action) {
            // Saves a non-empty server URL in the "PreferencesFile" preferences under
            // "url_attendance_server", then refreshes the adapter so the list shows it. An empty
            // field changes nothing. apply writes to disk asynchronously.
            case 0: {
                ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter adapter = (ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter) target;
                EditText server = (EditText) argument;
                if (server.getText().length() > 0) {
                    String str = server.getText().toString();
                    SharedPreferences.Editor editor = server.getContext().getSharedPreferences("PreferencesFile", 0).edit();
                    editor.putString("url_attendance_server", str);
                    editor.apply();
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            // The picker value is read on the UI thread before any worker starts, and SettingsTask
            // receives it with code 3. The loading dialog is shown before the device check, so the
            // non-Goway path must hide it again.
            case 1: {
                DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) target;
                NumberPicker locationPicker = (NumberPicker) argument;
                settingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(settingsActivity);
                settingsActivity.loadingDialog.prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = settingsActivity.presenter;
                int value = locationPicker.getValue();
                // Only Goway locks support this setting; other devices finish right away
                if (!(presenter.device instanceof GowayLock)) {
                    ((DeviceSettingsActivity) presenter.activity).hideLoading();
                } else {
                    new Thread(new SettingsTask(value, 3, presenter)).start();
                }
                break;
            }
            // Runs InvitationRunnable with code 1 on a new thread, so onClick returns without
            // waiting for it.
            case 2: {
                LocationMainActivity main = (LocationMainActivity) target;
                Invitation invitation = (Invitation) argument;
                LocationMainPresenter presenter = main.presenter;
                new Thread(new InvitationRunnable(presenter, invitation, 1)).start();
                break;
            }
            // Follows the same pattern for a location id, using ActionTask with code 18.
            case 3: {
                LocationMainActivity main = (LocationMainActivity) target;
                String locationId = (String) argument;
                LocationMainPresenter presenter = main.presenter;
                new Thread(new ActionTask(18, presenter, locationId)).start();
                break;
            }
            case 4: {
                RoomSettingsActivity roomSettingsActivity = (RoomSettingsActivity) target;
                TextView locationName = (TextView) argument;
                // Restores the shown name to the stored room name, dropping any unsaved edit.
                locationName.setText(roomSettingsActivity.presenter.room.name);
                dialog.dismiss();
                break;
            }
            // Passes the saved payment method, the dialog and the pressed button index to the
            // fragment's static helper g.
            case 5: {
                final BasePaymentMethodsListFragment fragment = (BasePaymentMethodsListFragment) target;
                final PaymentOptionsAdapter.Item.SavedPaymentMethod paymentMethodItem = (PaymentOptionsAdapter.Item.SavedPaymentMethod) argument;
                BasePaymentMethodsListFragment.g(fragment, paymentMethodItem, dialog, which);
                break;
            }
            // Any code not listed above, including negative ones, lands here and expects a
            // DeletePaymentMethodDialogFactory with a PaymentMethod.
            default: {
                final DeletePaymentMethodDialogFactory factory = (DeletePaymentMethodDialogFactory) target;
                final PaymentMethod paymentMethod = (PaymentMethod) argument;
                DeletePaymentMethodDialogFactory.c(factory, paymentMethod, dialog, which);
                break;
            }
        }
    }
}
