/*
 * Builds a payment-source wrapper from a JSON object: label comes from "uid", the reference's id
 * from data.brand and its name from data.last4. The other keys are read without being stored, so
 * if any is absent, JSONException is thrown.
 */
package app.requests;

import app.data.ReferenceWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardPaymentSource extends ReferenceWrapper {
    public CardPaymentSource(JSONObject source) throws JSONException {
        this.label = source.getString("uid");
        source.getString("loc_uid");
        source.getString("loc_name");
        // The payment source type (e.g. "card") is required but not kept.
        source.getString("type");
        this.reference = new Reference();
        // getJSONObject throws JSONException when "data" is missing or is not an object, so
        // nothing after this line runs.
        JSONObject data = source.getJSONObject("data");
        this.reference.id = data.getString("brand");
        this.reference.getClass();
        data.getInt("exp_month");
        this.reference.getClass();
        data.getInt("exp_year");
        this.reference.name = data.getString("last4");
    }
}
