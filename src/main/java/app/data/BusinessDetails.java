package app.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields missing or null in the JSON keep their previous values.
 */
public final class BusinessDetails extends LocationBillingData {
    /**
     * Creates a business data object from its JSON form.
     *
     * @param json the business JSON object
     * @throws JSONException if a present field can't be read as a string
     */
    public BusinessDetails(JSONObject json) throws JSONException {

        if (!json.isNull("name")) name = json.getString("name");
        if (!json.isNull("tax_number")) taxNumber = json.getString("tax_number");
        if (!json.isNull("street_address")) streetAddress = json.getString("street_address");
        if (!json.isNull("postal_code")) postalCode = json.getString("postal_code");
        if (!json.isNull("city")) city = json.getString("city");
        if (!json.isNull("state")) state = json.getString("state");
        if (!json.isNull("country")) country = json.getString("country");
        if (!json.isNull("phone_number")) phoneNumber = json.getString("phone_number");
    }
}
