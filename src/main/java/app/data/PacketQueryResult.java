/*
 * Gathers packet rows from a database cursor into a list of byte arrays and prints them as hex;
 * fromJson always returns false.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;

import database.CalendarUtils;
import org.json.JSONObject;
import util.BoolParser;

public class PacketQueryResult extends JsonModel {

    public ArrayList<byte[]> packets = new ArrayList<>();
    public String deviceUid;

    public int resultCode = 1;

    public String datetime;

    @Override
    public boolean fromJson(JSONObject object) {
        return false;
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Reads from the cursor's current position onward; deviceUid and datetime are overwritten
        // per row, so the last row's values remain.
        while (cursor.moveToNext()) {
            deviceUid = cursor.getString(cursor.getColumnIndex("device_uid"));
            packets.add(BoolParser.parsePacket(cursor.getString(cursor.getColumnIndex("packet"))));
            datetime = cursor.getString(cursor.getColumnIndex("datetime"));
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Result: " + resultCode + " Packets: [");
        for (byte[] packet : packets) {
            builder.append("\n")
                    .append(CalendarUtils.toHex(packet))
                    .append(",");
        }
        // Drops the trailing comma left after the last packet.
        builder.deleteCharAt(builder.length() - 1).append("\n]");
        return builder.toString();
    }

}
