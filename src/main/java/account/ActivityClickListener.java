/*
 * Click handler whose input and dialog fields change meaning with action. For action 0, input is
 * an EditText inside the AlertDialog dialog on a NewUserLandingActivity; a non-empty name goes to
 * the presenter on a background thread, and an empty one brings up a short-lived error message.
 * For any other action, input and dialog are passed on to the activity's onDismissBanner as
 * SharedPreferences and ListItemModel.
 */
package account;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.location.DialogDismissRunnable;
import app.tasks.BackgroundTask;
import app.utilities.ListItemModel;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final Object dialog, input;
    public final ZalnovelActivity activity;

    public ActivityClickListener(ZalnovelActivity zalnovelActivity, Object input, Object dialog, int action) {
        this.action = action;
        this.activity = zalnovelActivity;
        this.input = input;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (this.action == 0) {

            NewUserLandingActivity landingActivity = (NewUserLandingActivity) activity;
            EditText editText = (EditText) input;
            Dialog dialogNameInput = (AlertDialog) dialog;
            String nameInput = editText.getText().toString();
            // Only the empty string is rejected; a name made of spaces is not empty and reaches
            // the presenter.
            if (!nameInput.isEmpty()) {

                LocationNavigator presenter = landingActivity.presenter;

                presenter.getClass();

                new Thread(new BackgroundTask(22, presenter, nameInput)).start();

                dialogNameInput.hide();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(landingActivity);
                String nameEmptyErrorMessage = landingActivity.getString(R.string.name_cannot_be_empty);
                builder.setMessage(nameEmptyErrorMessage);
                // With cancelable off and no buttons, back presses and outside touches leave this
                // dialog open.
                builder.setCancelable(false);

                AlertDialog errorDialog = builder.create();
                errorDialog.show();

                DialogDismissRunnable dialogDismisser = new DialogDismissRunnable(1, errorDialog);

                // Handler() binds to the looper of the thread running onClick, the main thread, so
                // the runnable runs there 1500 ms later.
                new Handler().postDelayed(dialogDismisser, 1500);

            }

            return;
        }

        // These casts throw ClassCastException if the constructor was given other types for a
        // non-zero action.
        activity.onDismissBanner((SharedPreferences) input, (ListItemModel) dialog, v);

    }

}
