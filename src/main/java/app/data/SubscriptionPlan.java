/*
 * Parses a subscription plan from JSON, keeping its price and a type mapped from the JSON's
 * numeric type code.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONObject;

import util.ActionType;

public final class SubscriptionPlan {
    public double price;
    public int type;
    /**
     * price and type are required: getDouble and getInt throw JSONException when either is missing
     * or not numeric.
     */
    public static SubscriptionPlan parse(JSONObject json) throws JSONException {
        final SubscriptionPlan plan = new SubscriptionPlan();

        if(json.has("name") && !json.isNull("name")) {
            final String name = json.getString("name");
        }

        if(json.has("description") && !json.isNull("description")) {
            final String description = json.getString("description");
        }

        if(json.has("stripe_price_id") && !json.isNull("stripe_price_id")) {
            final String stripe_price_id = json.getString("stripe_price_id");
        }

        plan.price = json.getDouble("price");
        int type = json.getInt("type");

        // type is the int-enum value whose code matches; codes matching none give the first
        // value (UNKNOWN).
        plan.type = 1;
        // break keeps the first value whose code matches, should two values share a code.
        for(int i : ActionType.values(4)) {
            int code = ActionType.code(i);

            if(code == type) {
                plan.type = i;
                break;
            }
        }

        return plan;
    }
}
