/*
 * Room filled by parsing a JSON string. Malformed input does not throw; the parse exception's
 * stack trace is printed and construction completes.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Room;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomFromJson extends Room {
   public RoomFromJson(String json) throws RuntimeException, Error {
      try {
         this.parseJson(new JSONObject(json));
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
