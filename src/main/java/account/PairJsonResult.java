/*
 * A User whose fields are parsed from the JSON text held as the second value of pairs[0].
 */
package account;

import android.util.Pair;

import app.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public final class PairJsonResult extends User {

    public PairJsonResult(Pair[] pairs) throws JSONException {

        super.parseJson(new JSONObject((String) pairs[0].second));

    }

}
