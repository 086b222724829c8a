/*
 * Turns an Invitation's schedule and status into display strings built from Android string
 * resources. formatSchedule chooses among three paths: a date period through formatPeriod, weekday
 * flags with optional hours through formatDays, or a list of per-weekday time slots that it
 * regroups into day-flag Invitations and hands one by one to formatDays. formatPeriod reads stored
 * timestamps as UTC and prints them in the location's time zone, while formatDays parses and
 * prints hours in the location's zone. formatLocalStatus maps the status code and enabled flag to
 * a label. Every method is static and the class holds no fields.
 */
package app.invitations;


import android.content.Context;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import util.HeaderUtils;
import util.ActionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public final class InvitationFormatter {

    /**
     * Picks the formatting path from what the invitation carries: time slots take precedence, then
     * all-day or any weekday flag, otherwise only the period. The value 3, 2 or 1 goes through
     * ActionType.ordinal, and the code it returns selects the switch case; a code outside 0 to 2
     * yields null.
     */
    public static String formatSchedule(Context context, Invitation invitation) {

        var code = ActionType.ordinal(invitation.timeSlots != null ? 3 : (invitation.allDay ||
                    invitation.monday || invitation.tuesday || invitation.wednesday || invitation.thursday || invitation.friday ||
                    invitation.saturday || invitation.sunday) ? 2 : 1);

        return switch (code) {
            // Weekday flags, with hours unless all day, formatted directly.
            case 1 -> formatDays(context, invitation);
            // Only the validity window is formatted.
            case 0 -> formatPeriod(context, invitation);
            // Time-slot path: the result is the period text, a space, then one formatDays text per
            // distinct hour range joined by commas, so a schedule without an end yields a string
            // that starts with a space.
            case 2 -> {
                TimeZone utc = TimeZone.getTimeZone("utc");
                DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utcFormat.setTimeZone(utc);
                SimpleDateFormat periodDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                periodDateFormat.setTimeZone(utc);
                SimpleDateFormat prettyFormat;
                prettyFormat = new SimpleDateFormat("HH:mm");
                prettyFormat.setTimeZone(utc);
                var periodText = "";
                // The period prefix is added only for a real end value; the literal text "null"
                // counts as missing, as in formatPeriod.
                if (invitation.end != null && !invitation.end.equals("null") && !invitation.end.equals(""))
                    periodText = formatPeriod(context, invitation);
                final var daysText = new StringBuilder();
                final var timeSlots = new java.util.ArrayList<Invitation>();
                // Each slot becomes its own one-day Invitation with periodType 1, which is then
                // merged or appended below.
                for (var i = 0; i < invitation.timeSlots.length; i++) {
                    final var slot = invitation.timeSlots[i];
                    final var schedule = new Invitation();
                    schedule.periodType = 1;
                    // Weekday ordinals 0 to 6 map to Monday through Sunday in that order.
                    switch (slot.weekday.ordinal()) {
                        case 0 -> schedule.monday = true;
                        case 1 -> schedule.tuesday = true;
                        case 2 -> schedule.wednesday = true;
                        case 3 -> schedule.thursday = true;
                        case 4 -> schedule.friday = true;
                        case 5 -> schedule.saturday = true;
                        case 6 -> schedule.sunday = true;
                    }
                    // Equal start and end mark an all-day slot; begin and end stay null, so
                    // formatDays prints no hours and all such slots match each other in the merge
                    // below.
                    if (slot.startTime.equals(slot.endTime)) schedule.allDay = true;
                    else {
                        // Only the hour part matters downstream, because formatDays parses the
                        // full timestamp but prints just HH:mm.
                        schedule.begin = HeaderUtils.buildTimestamp(new StringBuilder("1970-01-01 "), slot.startTime, ":00");
                        schedule.end = HeaderUtils.buildTimestamp(new StringBuilder("1970-01-01 "), slot.endTime, ":00");
                    }
                    // The first slot is stored without a merge search, since the list is still
                    // empty.
                    if (i == 0) {
                        timeSlots.add(schedule);
                        continue;
                    }
                    // slots with the same hours are merged into one entry
                    var found = false;
                    for (final var added : timeSlots) {
                        // Both hours must match; the new slot's day flags are OR-ed into the
                        // earlier entry. Example: Monday 09:00-12:00, Tuesday 14:00-16:00 and
                        // Wednesday 09:00-12:00 give two entries, Monday plus Wednesday at
                        // 09:00-12:00, then Tuesday at 14:00-16:00.
                        if (Objects.equals(added.begin, schedule.begin) && Objects.equals(added.end, schedule.end)) {
                            added.monday = (added.monday | schedule.monday);
                            added.tuesday = (added.tuesday | schedule.tuesday);
                            added.wednesday = (added.wednesday | schedule.wednesday);
                            added.thursday = (added.thursday | schedule.thursday);
                            added.friday = (added.friday | schedule.friday);
                            added.saturday = (added.saturday | schedule.saturday);
                            added.sunday = (added.sunday | schedule.sunday);
                            found = true;
                            break;
                        }
                    }
                    if (!found) timeSlots.add(schedule);
                }
                // Entries keep the order in which their hour range first appeared, not weekday
                // order.
                for (var schedule : timeSlots) {
                    if (daysText.length() > 0) daysText.append(", ");
                    daysText.append(formatDays(context, schedule));
                }
                yield periodText + " " + daysText;
            }
            default -> null;
        };
    }

    /**
     * Describes the validity window. An end that is null, empty or the text "null" returns the
     * always string; otherwise begin and end are parsed as UTC yyyy-MM-dd HH:mm:ss and printed as
     * dd/MM/yyyy HH:mm in the location's time zone, so 10:00 stored for a zone two hours ahead
     * prints as 12:00.
     */
    public static String formatPeriod(
            @NonNull final Context context,
            @NonNull final Invitation invitation
    ) {
        TimeZone utc = TimeZone.getTimeZone("utc");
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(utc);
        // Zone id comes from the location data held for this context.
        TimeZone current = TimeZone.getTimeZone(Location.getTimezoneLocation(context));
        if (invitation.end == null || invitation.end.equals("null") || invitation.end.equals(""))
            return context.getString(R.string.always);
        else {
            SimpleDateFormat printFormat;
            printFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            printFormat.setTimeZone(current);
            try {
                String begin;
                // A missing begin means the window starts immediately and is shown with the now
                // string.
                if (invitation.begin == null)
                    begin = context.getString(R.string.now);
                else
                    begin = printFormat.format(utcFormat.parse(invitation.begin));
                return context.getString(R.string.from_day_to_day,
                        begin,
                        printFormat.format(utcFormat.parse(invitation.end)));
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure shows unknown for both ends rather than a partial range.
                return context.getString(R.string.from_day_to_day, context.getString(R.string.unknown), context.getString(R.string.unknown));
            }
        }
    }

    /**
     * Builds the day text, then adds hours unless the invitation is all day. Chosen days are
     * walked Monday to Sunday into a comma list; when they form one consecutive run, the list is
     * replaced by the from_day_to_day text of its first and last day. Example: Monday to Friday
     * gives the range form, Monday and Wednesday give the list, and Monday, Tuesday, Thursday stay
     * a list because the gap on Wednesday clears between.
     */
    public static String formatDays(Context context, Invitation invitation) {
        TimeZone calendar = TimeZone.getTimeZone(Location.getTimezoneLocation(context));
        // set while the chosen days form one unbroken range
        boolean between = false;
        // set while the previous day was chosen too
        boolean running = false;
        // first is the earliest chosen day, last the latest day still in the run that began at
        // first, and when the running list of every chosen day name.
        String first = null;
        String last = null;
        String when = null;
        // Monday can only open a run, since no day precedes it.
        if (invitation.monday) {
            first = context.getString(R.string.monday);
            last = context.getString(R.string.monday);
            when = context.getString(R.string.monday);
            running = true;
        }
        if (invitation.tuesday) {
            if (first == null) {
                first = context.getString(R.string.tuesday);
                running = true;
            }
            if (running) {
                last = context.getString(R.string.tuesday);
                between = true;
            } else between = false;
            if (when == null) when = context.getString(R.string.tuesday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.tuesday)).toString();
        } else {
            // Tuesday not chosen: a run that ended on Monday alone still counts as unbroken, so
            // between copies running before running is cleared.
            between = running;
            running = false;
        }
        // Wednesday to Friday share one rule: a first chosen day opens the run and sets between, a
        // chosen day that continues the run moves last, and a chosen day after a gap clears
        // between, which no later day sets again.
        if (invitation.wednesday) {
            if (first == null) {
                first = context.getString(R.string.wednesday);
                running = true;
                between = true;
            }
            if (running) last = context.getString(R.string.wednesday);
            else if (between) between = false;
            if (when == null) when = context.getString(R.string.wednesday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.wednesday)).toString();
        } else running = false;
        if (invitation.thursday) {
            if (first == null) {
                first = context.getString(R.string.thursday);
                running = true;
                between = true;
            }
            if (running) last = context.getString(R.string.thursday);
            else if (between) between = false;
            if (when == null) when = context.getString(R.string.thursday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.thursday)).toString();
        } else running = false;
        if (invitation.friday) {
            if (first == null) {
                first = context.getString(R.string.friday);
                running = true;
                between = true;
            }
            if (running) last = context.getString(R.string.friday);
            else if (between) between = false;
            if (when == null) when = context.getString(R.string.friday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.friday)).toString();
        } else running = false;
        // Saturday can open a run but, unlike Wednesday to Friday, does not set between, so
        // Saturday and Sunday alone stay a list.
        if (invitation.saturday) {
            if (first == null) {
                first = context.getString(R.string.saturday);
                running = true;
            }
            if (running) last = context.getString(R.string.saturday);
            else if (between) between = false;
            if (when == null) when = context.getString(R.string.saturday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.saturday)).toString();
        } else running = false;
        // Sunday alone sets first but never last, and between stays false, so it prints as a
        // single name.
        if (invitation.sunday) {
            if (first == null) first = context.getString(R.string.sunday);
            if (running) last = context.getString(R.string.sunday);
            else if (between) between = false;
            if (when == null) when = context.getString(R.string.sunday);
            else when = new StringBuilder(when).append(", ").append(context.getString(R.string.sunday)).toString();
        }
        // A run of a single day keeps that name instead of a range from the day to itself.
        if (between && !first.equals(last))
            when = context.getString(R.string.from_day_to_day, first, last);
        // Begin and end are parsed and printed in the same zone, so the stored HH:mm comes out
        // unchanged; a parse failure is only logged.
        if (!invitation.allDay) {
            java.text.DateFormat mysql = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mysql.setTimeZone(calendar);
            Date begin = null;
            try {
                begin = mysql.parse(invitation.begin);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            java.text.DateFormat timeFormat = new java.text.SimpleDateFormat("HH:mm");
            timeFormat.setTimeZone(calendar);
            // Without an end only the start hour is shown through on_at_hour; otherwise
            // between_hour_to_hour gets the day text and both hours.
            if (invitation.end == null || invitation.end.equals("null") || invitation.end.equals("")) {
                when = context.getString(
                        R.string.on_at_hour,
                        when,
                        timeFormat.format(begin)
                );
            } else {
                Date end = null;
                try {
                    end = mysql.parse(invitation.end);
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
                when = context.getString(
                        R.string.between_hour_to_hour,
                        when,
                        timeFormat.format(begin),
                        timeFormat.format(end)
                );
            }
        }
        return when;
    }

    /**
     * Maps the status through ActionType.ordinal: code 3 is active or inactive by the enabled
     * flag, 6 is inactive, 4 and 5 are cancelled, 1 and 2 are pending, and any other code, 0
     * included, gives null.
     */
    public static String formatLocalStatus(@NonNull Context context, Invitation invitation) {
        var status = ActionType.ordinal(invitation.status);
        return switch (status) {
            case 3 -> (invitation.enabled) ?
                    context.getString(R.string.invitation_localstatus_active) :
                    context.getString(R.string.invitation_localstatus_inactive);
            case 6 -> context.getString(R.string.invitation_localstatus_inactive);
            case 4, 5 -> context.getString(R.string.invitation_localstatus_cancelled);
            case 1, 2 -> context.getString(R.string.invitation_localstatus_pending);
            default -> null;
        };
    }

}
