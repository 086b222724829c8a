package app.invitation.ui;

import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.zalnovel.R;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import database.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HeaderUtils;

public final class CardUpdatePresenter {
    public final Card card;
    public final CardUpdateHolder holder;
    public final CardUpdateView activity;

    /**
     * The view must be an NFCDataCardUpdateActivity, and a missing "card" extra throws a
     * NullPointerException when the fields are filled.
     */
    public CardUpdatePresenter(CardUpdateView activity) {
        this.activity = activity;
        this.holder = new CardUpdateHolder(this);
        this.card = (Card) ((ZalnovelActivity) activity).getIntent().getParcelableExtra("card");

        NFCDataCardUpdateActivity act = (NFCDataCardUpdateActivity) activity;
        act.nameEditText.setText(this.card.userName);
        act.lastNameEditText.setText(this.card.userLastName);
        act.emailEditText.setText(this.card.userEmail);
        act.nifEditText.setText(this.card.clockinLegalId);
        act.infoEditText.setText(this.card.clockinAdditionalInfo);
    }

    /**
     * Sends the card holder's data of the form to the server (card/nfc/update); the outcome is
     * shown by {@link CardUpdateCallback}. Empty fields are sent as null.
     */
    public final void save(String name, String lastName, String email, String legalId, String additionalInfo) {
        final var context = ((ZalnovelActivity) this.activity).getApplicationContext();
        final var callback = new CardUpdateCallback(this.holder);
        final JSONObject body = new JSONObject();
        try {
            body.put("card_code", this.card.code);
            body.put("user_name", emptyToNull(name));
            body.put("user_last_name", emptyToNull(lastName));
            body.put("user_email", emptyToNull(email));
            body.put("clockin_legal_id", emptyToNull(legalId));
            body.put("clockin_additional_info", emptyToNull(additionalInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = context.getString(R.string.api_url) + "/api/1.0/card/nfc/update";
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> {
                    Card updated = new Card();
                    if (updated.readFromJson(response)) {
                        this.card.readFromJson(response);
                        callback.onSuccess(updated);
                    } else {
                        callback.handleResponse(response);
                    }
                },
                callback::handleResponse) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                HeaderUtils.addAuthorizationHeader(context, new StringBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(request);
    }

    private static Object emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? JSONObject.NULL : value.trim();
    }
}
