package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.zalnovel.R;

import app.callback.ResponseHandler;
import app.data.CardInfo;
import database.MainApplication;
import util.HeaderUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cards a user scans or taps (invitation cards, NFC data cards, subscription cards): what a typed or
 * scanned code is (code/type) and the stored data of an NFC card (card/nfc/info), with the parsers
 * of those answers. The fetch blocks the calling thread.
 */
public final class CardManager {

    public static final Object lock = new Object();
    public static CardManager instance;

    public final Context context;

    public static class CardNotExistsException extends Exception {
    }

    public static class CardAlreadyUsedException extends Exception {
    }

    public static class NoPermissionsForCardException extends Exception {
    }

    public static class WrongCodeException extends Exception {
    }

    public static class UnknownErrorException extends Exception {
        public UnknownErrorException(String message) {
            super(message);
        }

        public UnknownErrorException(JSONException e) {
            super(e);
        }
    }

    public CardManager(@NonNull Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static CardManager getInstance(@NonNull Context context) {
        // Created under lock so concurrent first calls build one instance; the context of the
        // first caller is the one kept.
        synchronized (lock) {
            if (instance == null)
                instance = new CardManager(context);
        }
        return instance;
    }

    /**
     * The server's error_info text; empty when the error has no body or the body is not JSON.
     */
    static String errorText(Object resultData) {
        if (resultData instanceof NetworkResponse && ((NetworkResponse) resultData).data != null) {
            try {
                return new JSONObject(new String(((NetworkResponse) resultData).data)).optString("error_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Answer of code/type: what the code is (invitation, subscription, NFC card...). The typed code
     * stays when the answer has none; 603 is a code the server does not know.
     */
    public static CardInfo parseCardCode(Pair<Integer, Object> result, String code)
            throws WrongCodeException, JSONException, UnknownErrorException {
        switch (result.first) {
            case HttpURLConnection.HTTP_OK: {
                CardInfo cardInfo = new CardInfo(code);
                cardInfo.parseCardInfo(new JSONObject((String) result.second));
                return cardInfo;
            }
            // Only 603 becomes WrongCodeException; any other failure, including -1, becomes
            // UnknownErrorException.
            case 603:
                throw new WrongCodeException();
            default:
                throw new UnknownErrorException(errorText(result.second));
        }
    }

    /**
     * Answer of card/nfc/info: the card with its pack, group, holder and state. 222 and 590 mean the
     * card does not exist, 595 that the user may not see it.
     */
    public static Card parseCard(Pair<Integer, Object> result)
            throws UnknownErrorException, CardNotExistsException, NoPermissionsForCardException {
        switch (result.first) {
            case HttpURLConnection.HTTP_OK: {
                Card card = new Card();
                try {
                    // readFromJson returning false is treated like malformed JSON.
                    if (!card.readFromJson(new JSONObject((String) result.second)))
                        throw new UnknownErrorException("Cannot parse card");
                } catch (JSONException e) {
                    throw new UnknownErrorException(e);
                }
                return card;
            }
            case 222:
            case 590:
                throw new CardNotExistsException();
            case 595:
                throw new NoPermissionsForCardException();
            default:
                throw new UnknownErrorException(errorText(result.second));
        }
    }

    /** Blocks until card/nfc/info answers for the card with the given code. */
    public final Card fetchCardInfo(String cardCode)
            throws UnknownErrorException, CardNotExistsException, NoPermissionsForCardException {
        // One-slot array filled by whichever listener answers; it is also the monitor for wait and
        // notify.
        final Pair<Integer, Object>[] results = new Pair[1];
        String url = context.getString(R.string.api_url) + "/api/1.0/card/nfc/info?card_code=" + Uri.encode(cardCode);
        StringRequest request = new StringRequest(Request.Method.GET, url, new ResponseHandler(results, 1)::onResponse,
                new CardInfoErrorListener(context, results)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Built each time Volley asks for headers, so the stored credentials are read at
                // send time.
                HeaderUtils.putAuthHeader(CardManager.this.context, new StringBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        // Blocks until a listener fills results[0], so this must not run on the thread that
        // delivers Volley answers or it waits forever.
        synchronized (results) {
            MainApplication.instance.enqueue(request);
            try {
                // The loop rechecks the slot, so an answer stored before the wait, or a spurious
                // wakeup, is handled.
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt becomes code -1, which parseCard turns into UnknownErrorException
                // with an empty message.
                results[0] = new Pair<>(-1, null);
            }
            return parseCard(results[0]);
        }
    }
}
