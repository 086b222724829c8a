/*
 * A Card filled from the given JSON by parseJson.
 */
package app.data;

import com.sylemex.sentiolibrary.models.Card;

import org.json.JSONObject;

public final class ParsedCard extends Card {
    public ParsedCard(JSONObject json) {
		super();
        parseJson(json);
    }
}
