/*
 * Reacts to the keyboard's Done action on three text fields and picks the behaviour by actionId.
 * Code 0 renames a device through a DeviceSettingsAdapter, code 1 renames a location on a
 * LocationSettingsActivity, and any other value saves a user field on a UserAccountEditActivity.
 * target is cast to the matching class in each case, so actionId and target must agree. Keys other
 * than Done do nothing but still return that case's fixed value.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.sentiolibrary.models.Location;

import account.UserHolder;
import app.actions.ActionTask;
import app.location.LocationApi;
import app.location.LocationRenameRequest;
import app.location.LocationSaveListener;
import app.location.LocationUpdater;
import app.tasks.BackgroundTask;

public final class SettingsEditorActionListener
implements TextView.OnEditorActionListener {

    public final Object target;
    public final int actionId;

    public SettingsEditorActionListener(int actionId_, Object target_) {
        this.target = target_;
        this.actionId = actionId_;
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {

        // Case 0 and the default case return true, marking the event handled. Case 1 returns
        // false, leaving the framework's default Done handling in place.
        switch (actionId) {

            case (0): {

                final DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) target;

                if (id == EditorInfo.IME_ACTION_DONE) {

                    // The keyboard is hidden only when the name is non-empty; an empty name leaves
                    // it open and shows an alert instead.
                    if (!v.getText().toString().isEmpty()) {

                        final InputMethodManager imm = (InputMethodManager) adapter.activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                v.getWindowToken(), 0
                        );

                        final String name = v.getText().toString();
                        final DevicePresenter presenter =
                                ((DeviceSettingsActivity) adapter.host).presenter;
                        // The rename runs on a new thread as BackgroundTask code 4, using the
                        // presenter of the activity behind adapter.host, which must be a
                        // DeviceSettingsActivity.
                        new Thread(new BackgroundTask(4, presenter, name)).start();

                    } else {
                        // The alert's OK button is handled by DialogDismissListener3 with code 3.
                        new AlertDialog.Builder(adapter.activity)
                                .setMessage(
                                        adapter.activity.getString(R.string.name_cannot_be_empty)
                                )
                                .setPositiveButton(
                                        android.R.string.ok, new DialogDismissListener3(3)
                                )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                return true;
            }

            case (1): {
                final LocationSettingsActivity activity = (LocationSettingsActivity) target;
                if (id == EditorInfo.IME_ACTION_DONE) {

                    final String locationName = v.getText().toString();

                    if (!locationName.isEmpty()) {
                        final LocationUpdater presenter = activity.presenter;
                        final Location location = presenter.location;
                        // The name is written into the presenter's Location before the request is
                        // built, so LocationRenameRequest and LocationSaveListener both receive
                        // the renamed object.
                        location.name = locationName;
                        // presenter.callback must be a Context; it supplies the context for the
                        // URL resource and the request.
                        final Context context = (Context) presenter.callback;
                        final LocationApi api = presenter.helper;
                        final LocationRenameRequest request = new LocationRenameRequest(
                                androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url,
                                        new StringBuilder(), "/api/1.0/location/update"),
                                new LocationSaveListener(api, location, context, 0),
                                new CallbackListener(api), context, location);
                        // The request goes through the app-wide queue on ZalnovelAPP.instance
                        // rather than a new thread.
                        ZalnovelAPP.instance.enqueue(request);
                    } else {
                        Toast.makeText(activity,R.string.name_cannot_be_empty,Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }

            default: {
                final UserAccountEditActivity activity = (UserAccountEditActivity) target;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Hides the keyboard using lastNameEdit's window token, not the token of
                        // v.
                        imm.hideSoftInputFromWindow(activity
                                .lastNameEdit.getWindowToken(), 0);
                    }
                    // Unlike the other cases there is no empty check, so an empty string is passed
                    // to ActionTask code 24 as is.
                    final String value = v.getText().toString();
                    final UserHolder userHolder = activity.userHolder;
                    new Thread(new ActionTask(24, userHolder, value)).start();
                    // Focus is cleared and result code 101 is set on the activity right after the
                    // task starts, without waiting for it to finish.
                    v.clearFocus();
                    activity.setResult(101);
                }
                return true;
            }
        }
    }
}
