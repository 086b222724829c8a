package app.data;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Base of the models filled from the API's JSON objects and from database rows. Each model
 * overrides the reader it is filled with; the base readers read nothing and answer false.
 */
public abstract class JsonModel {

    /** Fills the model from json; true when json held the model. */
    public boolean fromJson(JSONObject json) {
        // A subclass that does not override a reader reports false, as if json did not hold it.
        return false;
    }

    /** As fromJson, for the models filled under this name. */
    public boolean parseJson(JSONObject json) {
        return false;
    }

    /** As fromJson, for the models filled under this name. */
    public boolean readFromJson(JSONObject json) {
        return false;
    }

    /** As fromJson, for the models filled under this name. */
    public boolean fillFromJson(JSONObject json) {
        return false;
    }

    /** Whether json describes this model. */
    public boolean isMatch(JSONObject json) {
        return false;
    }

    /** Fills the model from the cursor's current row. */
    public void readCursor(Cursor cursor) {
    }

    /** True when text holds a value: not null, not empty and not the text "null". */
    public static boolean isValid(String text) {
        // Also rejects "null", the text a JSON null gives when read as a string, so such a field
        // counts as unset.
        return text != null && !text.isEmpty() && !"null".equals(text);
    }

    /** As isValid: the rows whose text is set are the marked ones. */
    public static boolean isMarked(String text) {
        return isValid(text);
    }

    /**
     * True for "true" (any case) and for "1", the form a boolean takes in an SQLite column; false
     * for anything else, null included.
     */
    public static boolean parseBoolean(String value) {
        // "TRUE" and "1" give true; "0", "yes", "t" and the empty text give false.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
