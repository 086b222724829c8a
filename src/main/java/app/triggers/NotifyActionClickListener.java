/*
 * Returns a notify action to the calling activity. It builds a NOTIFY action with timeout 0, puts
 * it in the result intent under the key "action", sets RESULT_OK and finishes the activity that
 * owns the clicked view.
 */
package app.triggers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sylemex.sentiolibrary.models.Trigger;

public final class NotifyActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Trigger.Action.ActionBuilder actionBuilder = new Trigger.Action.ActionBuilder();
        actionBuilder.type = Trigger.Action.ActionType.NOTIFY;
        actionBuilder.timeout = 0;
        Trigger.Action action = new Trigger.Action(actionBuilder);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("action", action);
        ((Activity)view.getContext()).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity)view.getContext()).finish();
    }
}
