/*
 * Parses credentials for a video stream: the stream value split on colons, a client id, two keys
 * decoded by CalendarUtils.decodeKey, and four SSRC values.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONObject;

import database.CalendarUtils;

public final class StreamCredentials extends JsonModel {
    public String[] videoStream;
    public long clientId;
    public byte[] authKey;
    public byte[] mediaKey;
    public long ssrcAuthSend;
    public long ssrcAuthReceive;
    public long ssrcMediaSend;
    public long ssrcMediaReceive;

    @Override
	public final boolean parseJson(JSONObject json) {
        try {
            // A value with one colon gives two parts and passes. Two colons give three parts, and
            // the parse is rejected.
            videoStream = json.getString("video_stream").split(":");
            clientId = json.getLong("client_id");
            authKey = CalendarUtils.decodeKey(json.getString("key_auth"));
            mediaKey = CalendarUtils.decodeKey(json.getString("key_media"));
            ssrcAuthSend = json.getLong("ssrc_auth_send");
            ssrcAuthReceive = json.getLong("ssrc_auth_receive");
            ssrcMediaSend = json.getLong("ssrc_media_send");
            ssrcMediaReceive = json.getLong("ssrc_media_receive");
            // remaining_minutes must be present and numeric, otherwise getDouble throws and the
            // parse returns false.
            json.getDouble("remaining_minutes");
            // The stream address must split into exactly two parts.
            return videoStream.length != 2 ? false : true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
