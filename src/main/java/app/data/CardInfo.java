/*
 * Holds a card code and its type, and asks the API which type a given access code has.
 * fetchCardInfo sends a Volley GET with an Authorization header, builds a CardInfo from the
 * request's code, fills it through parseCardInfo and hands it to the ResultHandler; a parse
 * failure or a network error goes to handleResponse instead. parseCardInfo maps the numeric type
 * to an int-enum value through ActionType.ordinal.
 */
package app.data;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;


import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;

import api.ApiRequest;
import api.ResultHandler;
import api.StringRequest;
import util.HeaderUtils;
import database.MainApplication;
import util.ActionType;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CardInfo implements Parcelable {

    public String code = null;
    /**
     * Type stays 2 until parseCardInfo runs, including for objects made by the String constructor.
     */
    public int type = 2;

    public CardInfo() {

    }

    public void parseCardInfo(JSONObject object) {
        try {
            // code is replaced only when the key exists, so the code passed to the constructor
            // survives a response without it.
            if (object.has("code")) {
                code = object.optString("code");
            }

            int obj = object.optInt("type");
                // type is the int-enum value (ordinal + 1) whose ordinal is the number; when none
                // matches it stays 0 (no type).
                this.type = 0;
                for (int type : ActionType.valuesOf(6)) {
                    if (ActionType.ordinal(type) == obj) {
                        this.type = type;
                        break;
                    }
                }
        } catch (Exception ex) {
            // A thrown exception is only printed; fields set before it stay set.
            ex.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    // Method to put all relevant properties of this Object in a Parcel
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeInt(this.type);
    }

    public CardInfo(String code) {
        this.code = code;
    }

    // The Parcel is read here
    public CardInfo(Parcel in) {
        // Reads code then type, the order writeToParcel writes them.
        code = in.readString();
        type = in.readInt();
    }

    // this is what is used to actually create instances of CardInfo when
    // unparceling.  It's a requirement to have this field in a Parcelable object
    // and generally it shouldn't do anything other than the below.
    public static final Creator<CardInfo> CREATOR = new Creator() {

        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }

    };

    public static void fetchCardInfo(final Context context, final String accessCode, final ResultHandler<CardInfo> callback)
    {
        // Uri.encode escapes the code for the query string, so a space becomes %20.
        String url = context.getString(R.string.api_url) + "/api/1.0/code/type?code=" + Uri.encode(accessCode);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject cardInfoJson = new JSONObject(response);
                    CardInfo cardInfo = new CardInfo(accessCode);
                    cardInfo.parseCardInfo(cardInfoJson);
                    if (callback != null) {
                        callback.onSuccess(cardInfo);
                    }
                } catch (Exception ex) {
                    // The raw response text goes to handleResponse when it is not valid JSON or
                    // handling throws, including an exception thrown from onSuccess.
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.handleResponse(response);
                    }
                }
            }
        }, new ApiRequest(context, "CARD_INFO") {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.handleResponse(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call, and whatever HeaderUtils.addHeader places in it
                // is the full header set for the request.
                Map<String, String> headers = new HashMap<>();
                StringBuilder authorizationHeaderValue = new StringBuilder("Basic ");
                HeaderUtils.addHeader(context, authorizationHeaderValue, headers, "Authorization");
                return headers;
            }
        };

        // The request is only queued; the callback runs later, when Volley delivers the response
        // or error.
        MainApplication.instance.enqueue(request);
    }

}
