/*
 * A room reservation parsed from JSON, whose begin and end are kept as UTC text and which can
 * travel in a Parcel. parseDateTime and getTimeZone convert those times to the location's time
 * zone. getNextReservationText turns them into a short localized line for the room list.
 */
package app.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Location;

import database.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class Reservation extends JsonModel implements Parcelable {
    public String uid;
    public String roomUid;
    public String userUid;
    public String userName;
    public String userEmail;
    public String userAvatar;
    public String begin;
    public String end;

    public Reservation() {}

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the from zone, then converts it to the target
     * zone through CalendarUtils. Any failure, including null text, returns null instead of
     * throwing.
     */
    public static Calendar parseDateTime(String dateTime, TimeZone from, TimeZone to) {
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(from);
            Date date = sdf.parse(dateTime);
            Calendar cal = Calendar.getInstance(from);
            cal.setTimeInMillis(date.getTime());
            return CalendarUtils.convertTimeZone(cal, to);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final boolean parseJson(JSONObject json) {
        // optString gives an empty string for a missing key, so this parse never fails and always
        // returns true.
        uid = json.optString("uid");
        roomUid = json.optString("room_uid");
        userUid = json.optString("user_uid");
        userName = json.optString("user_name");
        userEmail = json.optString("user_email");
        userAvatar = json.optString("user_avatar");
        begin = json.optString("begin");
        end = json.optString("end");
        return true;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    // Stored times are UTC; they are shown in the location's time zone.
    public final Calendar getBeginCalendar(Context context) {
        TimeZone tz = getTimeZone(context);
        return parseDateTime(begin, TimeZone.getTimeZone("UTC"), tz);
    }

    public final TimeZone getTimeZone(Context context) {
        // The zone id comes from Location.getTimezoneLocation. TimeZone.getTimeZone falls back to
        // GMT for an id it does not recognise.
        return TimeZone.getTimeZone(Location.getTimezoneLocation(context));
    }

    public final String getNextReservationText(Context context) {
        Calendar now = CalendarUtils.getNow(context);
        Calendar begin = getBeginCalendar(context);
        TimeZone tz = getTimeZone(context);
        Calendar end = parseDateTime(this.end, TimeZone.getTimeZone("UTC"), tz);
        // delta is negative when the reservation has already begun. toDays truncates toward zero,
        // so 30 hours ahead gives 1 and 20 hours gives 0.
        long delta = begin.getTimeInMillis() - now.getTimeInMillis();
        long daysDiff = TimeUnit.MILLISECONDS.toDays(delta);
        // Calendar fields 1 and 6 are YEAR and DAY_OF_YEAR, so "today" means the same calendar day
        // in the converted zone, not "within 24 hours".
        boolean isToday = begin.get(1) == now.get(1) && begin.get(6) == now.get(6);
        // After the today check, any begin less than seven whole days ahead shows the weekday
        // name.
        boolean isThisWeek = daysDiff < 7;
        DateFormat dfTime = new SimpleDateFormat("HH:mm");
        dfTime.setTimeZone(getTimeZone(context));
        String beginTime = dfTime.format(begin.getTime());
        String endTime = dfTime.format(end.getTime());

        if (isToday) {
            return context.getString(R.string.reservations_room_config_list_item_next_reservation_today, new Object[]{beginTime, endTime});
        } else if (isThisWeek) {
            // Field 7 is DAY_OF_WEEK, which CalendarUtils maps to a string resource.
            String dayOfWeek = context.getString(CalendarUtils.dayOfWeekNameRes(begin.get(7)));
            return context.getString(R.string.reservations_room_config_list_item_next_reservation, new Object[]{dayOfWeek, beginTime, endTime});
        } else {
            // Further out, the date is shown as dd/MM/yyyy in the same string format as the
            // weekday case.
            DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
            dfDate.setTimeZone(getTimeZone(context));
            String date = dfDate.format(begin.getTime());
            return context.getString(R.string.reservations_room_config_list_item_next_reservation, new Object[]{date, beginTime, endTime});
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(roomUid);
        dest.writeString(userUid);
        dest.writeString(userName);
        dest.writeString(userEmail);
        dest.writeString(userAvatar);
        dest.writeString(begin);
        dest.writeString(end);
    }

    public static final Creator<Reservation> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Reservation[size];
        }
    };

    /**
     * Fields are read in the order writeToParcel writes them. Changing one order without the other
     * shifts every value.
     */
    public Reservation(Parcel in) {
        uid = in.readString();
        roomUid = in.readString();
        userUid = in.readString();
        userName = in.readString();
        userEmail = in.readString();
        userAvatar = in.readString();
        begin = in.readString();
        end = in.readString();
    }
}
