/*
 * Holds one article read from JSON and writes it back out as indented JSON. Equality uses only the
 * title and description.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class Article {
    public String title, description, url, createdOn, backgroundImage;

    /**
     * optString turns a missing key into an empty string rather than null, so equals can call
     * title.equals on objects built here.
     */
    public static Article fromJson(JSONObject json) {
        Article article = new Article();
        article.title = json.optString("title");
        article.description = json.optString("description");
        article.url = json.optString("url");
        article.createdOn = json.optString("created_on");
        article.backgroundImage = json.optString("background_image");
        return article;
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof Article && title.equals(((Article) object).title)
                && description.equals(((Article) object).description);
    }

    /**
     * Pretty-prints with an indent of 5 spaces; if building the JSON fails, it falls back to
     * Object.toString.
     */
    @Override
    public final String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("description", description);
            json.put("url", url);
            json.put("created_on", createdOn);
            json.put("background_image", backgroundImage);
            return json.toString(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
