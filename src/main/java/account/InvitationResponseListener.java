/*
 * Handles the result of an invitation-code lookup for the new-user landing screen. Errors become
 * either a wrong-code toast or the generic error, and onException also goes through onError as
 * code 603. On success the card type picks the next step: type 4 sends a card-invitation request,
 * type 5 starts a background DispatchTask, and any other type shows the unknown error. The
 * landing's activity must be a NewUserLandingActivity.
 */
package account;

import android.content.Context;
import android.widget.Toast;

import api.ResultHandler;
import app.data.CardCodeRequest;
import app.data.CardInvitationLandingErrorListener;
import app.data.CardInfo;
import app.zalnovel.tasks.DispatchTask;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import database.MainApplication;

public final class InvitationResponseListener extends ResultHandler {
    public final LocationNavigator landing;

    public InvitationResponseListener(LocationNavigator landing) {
        super();
        this.landing = landing;
    }

    @Override
    public final void onError(int code, String message) {
        LocationNavigator landing = this.landing;
        // Only code 603 gets the wrong-code toast; every other code shows the generic error.
        if (code == 603) {
            NewUserLandingActivity activity = (NewUserLandingActivity) landing.activity;
            activity.getClass();

            Toast.makeText(activity, R.string.error_603_wrong_code, Toast.LENGTH_SHORT).show();
        } else {
            ((NewUserLandingActivity) landing.activity).showUnknownError();
        }

    }

    @Override
    public final void onSuccess(Object response) {
        CardInfo cardInfo = (CardInfo)response;
        int type = cardInfo.type;
        LocationNavigator landing = this.landing;
        // Type 4 sends a second request for the card invitation. Both its success and its error
        // path report to a UserLandingCallback built on the same landing.
        if (type == 4) {
            Context context = (Context) landing.activity;
            String code = cardInfo.code;

            UserLandingCallback listener = new UserLandingCallback(landing);

            // The URL is the api_url string resource followed by "/api/1.0/card/invitation".
            String endpoint = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                    "/api/1.0/card/invitation");


            CardCodeRequest postRequest = new CardCodeRequest(endpoint, new app.data.InvitationResponseListener(listener),
                    new CardInvitationLandingErrorListener(context, listener), context, code);

            // The request goes on the shared queue owned by the MainApplication instance.
            MainApplication.instance.enqueue(postRequest);
        } else if (type == 5) {
            String code = cardInfo.code;
            // Throws NullPointerException here if the landing is null, before the thread starts.
            landing.getClass();

            (new Thread(new DispatchTask(12, landing, code))).start();
        } else {
            ((NewUserLandingActivity) landing.activity).showUnknownError();
        }

    }

    @Override
    public final void onException(Object response) {
        // Any exception is reported as code 603, so the user sees the wrong-code toast and not the
        // generic error.
        this.onError(603, null);
    }
}
