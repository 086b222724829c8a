/*
 * Turns one day of a room's schedule into time blocks for a list. buildBlocks cuts the opening
 * hours into blocks of room.blockMinutes, marks the closed span with status 3, attaches the given
 * reservations by start time and sorts by begin. getView then renders each block's time range, its
 * status text and the create and remove buttons, whose click listeners start the reservation
 * tasks. The host must be a Context, and the readOnly and hasPending flags, set from outside,
 * change what each row offers.
 */
package app.reservations.tasks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import app.callbacks.ActionClickListener4;
import app.data.Reservation;
import app.data.User;
import database.CalendarUtils;
import compat.DeviceIcons;
import util.ActionType;

public final class ReservationBlocksAdapter extends BaseAdapter {

    public static final int DEFAULT_TYPE = 0;
    /**
     * Formats block times as HH:mm in the location's time zone, which is read once when the
     * adapter is built.
     */
    public final SimpleDateFormat timeFormat;
    public final CalendarCallbackHost host;
    public final Calendar calendar;
    public List<Reservation> slots;
    public RoomSchedule room;
    /**
     * Assigned in the constructor from buildBlocks; changing room or slots afterwards does not by
     * itself alter it.
     */
    public ArrayList<ReservationBlock> blocks;
    /**
     * readOnly hides the create and remove buttons and makes whole rows clickable; hasPending
     * hides the create button and changes the free-block text.
     */
    public boolean readOnly = false,
        hasPending = false;

    public ReservationBlocksAdapter(CalendarCallbackHost host, RoomSchedule room, Calendar date, List<Reservation> slots) {

        TimeZone tz = TimeZone.getTimeZone(Location.getTimezoneLocation((Context) host));
        timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(tz);
        new SimpleDateFormat("dd/MM/yyyy").setTimeZone(tz);
        this.host = host;
        this.room = room;
        this.slots = slots;
        // room and calendar must be set before buildBlocks runs, because createBlock reads
        // this.room and this.calendar to place the room hours on the day.
        calendar = date;
        this.blocks = buildBlocks(room, date, slots);
    }

    /**
     * Builds a block from blockBegin to blockEnd and flags it using now, the current time.
     * Status 3 is set when the block starts outside the room's hours.
     */
    public final ReservationBlock createBlock(
        Calendar blockBegin,
        Calendar blockEnd,
        Calendar now
    )
    {
        // With now after blockEnd, crossesMidnight and valid are both true. With now
        // between blockBegin and blockEnd, only valid is true. With now at or before
        // blockBegin, both are false.
        boolean crossesMidnight = now.after(blockBegin);
        boolean valid = true;
        if (crossesMidnight) {
            if (!now.after(blockEnd)) {
                valid = crossesMidnight;
                crossesMidnight = false;
            }
        } else {
            crossesMidnight = false;
            valid = crossesMidnight;
        }
        // The ends are cloned because buildBlocks keeps advancing the same beginDayTime after each
        // call; without the clones every block would share, and move with, that cursor.
        ReservationBlock slot = new ReservationBlock((Calendar)blockBegin.clone(), (Calendar)blockEnd.clone());
        slot.crossesMidnight = crossesMidnight;
        slot.valid = valid;
        if (this.room == null) {
            return slot;
        }
        Calendar start = this.room.startCalendar((Context) host);
        Calendar end = this.room.endCalendar((Context) host);
        // The room's hours are moved onto this.calendar's day, not onto blockBegin's day. Example:
        // with hours 08:00–20:00, a block at 07:30 is before start and gets status 3, while a
        // block at 20:00 is not after end and keeps its status.
        start.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        end.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (start.before(end)) {
            if (blockBegin.before(start) || blockBegin.after(end)) {
                slot.status = 3;
            }
        } else if (blockBegin.after(end) && blockBegin.before(start)) {
            slot.status = 3;
        }
        return slot;
    }

    public final ArrayList buildBlocks(
        RoomSchedule room,
        Calendar date,
        List<Reservation> slots
    )
    {
        ArrayList blocks; // slots of date

        // Maps each generated block's begin to its block so reservations can be matched by start
        // time; Calendar keys compare by Calendar.equals, which needs the same instant and the
        // same calendar settings, time zone included.
        HashMap<Calendar, ReservationBlock> blocksMap = new HashMap();
        blocks = new ArrayList();
        Calendar now = CalendarUtils.getNow((Context) host);
        if (room != null) {
            // opening and closing time of the room on the given date
            Calendar startRoom = room.startCalendar((Context) host);
            Calendar endRoom = room.endCalendar((Context) host);
            TimeZone timezone = TimeZone.getTimeZone(Location.getTimezoneLocation((Context) host));

            // keep the hours, move them to the given date
            startRoom.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            endRoom.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

            if (startRoom.after(endRoom)) {
                // handle when the slots switch day.
                // e.g. BEGIN: 21:00 to END: 04:00 cover midnight
                Calendar beginDayTime, endDayTime;

                // Example: hours 21:00–04:00 with 60-minute blocks yield 00:00–01:00 through
                // 03:00–04:00, then one 04:00–21:00 block with status 3, then 21:00–22:00 through
                // 23:00 to the next midnight.
                beginDayTime = RoomSchedule.parseDate("2000-01-01 00:00:00", timezone, timezone);
                beginDayTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                // Blocks run from midnight up to closing, and the last one is clipped to endRoom,
                // e.g. with 90 minutes and closing at 04:00 it is 03:00–04:00 rather than
                // 03:00–04:30.
                while (beginDayTime.before(endRoom)) {

                    endDayTime = (Calendar) beginDayTime.clone();
                    endDayTime.add(Calendar.MINUTE, room.blockMinutes);
                    // prevent overflow
                    if (endDayTime.after(endRoom))
                        endDayTime = endRoom;

                    ReservationBlock slot = createBlock(beginDayTime, endDayTime, now);
                    blocksMap.put(slot.begin, slot);
                    blocks.add(slot);
                    beginDayTime.add(Calendar.MINUTE, room.blockMinutes);
                }
                ReservationBlock slot = createBlock(endRoom, startRoom, now);
                // the period between closing and opening is out of schedule
                blocksMap.put(slot.begin, slot);
                // status is set after createBlock, so this block is status 3 whatever createBlock
                // decided; reservations attached later can still overwrite it.
                slot.status = 3;
                blocks.add(slot);

                Calendar finishDay = RoomSchedule.parseDate("2000-01-01 00:00:00", timezone, timezone);
                finishDay.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                // finishDay is the midnight after date, the upper bound for the evening blocks;
                // the last of them is clipped to it.
                finishDay.add(Calendar.DAY_OF_YEAR, 1);
                beginDayTime = (Calendar) startRoom.clone();
                while(beginDayTime.before(finishDay)) {
                    endDayTime = (Calendar) beginDayTime.clone();
                    endDayTime.add(Calendar.MINUTE, room.blockMinutes);

                    if (endDayTime.after(finishDay))
                        endDayTime = finishDay;

                    slot = createBlock(beginDayTime, endDayTime, now);
                    blocksMap.put(slot.begin, slot);
                    blocks.add(slot);
                    beginDayTime.add(Calendar.MINUTE, room.blockMinutes);
                }

            } else {
                // handle when the slots does not switch date.

                if (startRoom.compareTo(endRoom) == 0) {
                    // equal begin and end cover the whole day
                    endRoom.add(Calendar.DAY_OF_YEAR, 1);
                }

                Calendar beginDayTime, endDayTime;
                beginDayTime = (Calendar) startRoom.clone();
                // Example: hours 08:00–20:00 with 50-minute blocks give 14 full blocks from 08:00
                // and a last one clipped to 19:40–20:00.
                while(beginDayTime.compareTo(endRoom) < 0) {
                    endDayTime = (Calendar) beginDayTime.clone();
                    endDayTime.add(Calendar.MINUTE, room.blockMinutes);

                    // prevent overflow
                    if (endDayTime.after(endRoom))
                        endDayTime = endRoom;

                    ReservationBlock s = createBlock(beginDayTime, endDayTime, now);
                    blocksMap.put(s.begin, s);
                    blocks.add(s);
                    beginDayTime.add(Calendar.MINUTE, room.blockMinutes);
                }
            }
        }

        if (slots != null) {

            ReservationBlock slot;
            Calendar beginDate;
            Calendar endDate;

            String me = User.getUid((Context) host);
            for (Reservation reservation: slots) {
                beginDate = reservation.getBeginCalendar((Context) host);
                slot = blocksMap.get(beginDate); // reuse the slot starting at the same time
                // A reservation whose begin matches no generated block gets its own block from its
                // begin and its end, the end parsed from UTC text into the reservation's zone.
                // That block is not added to blocksMap, so a second reservation with the same
                // begin gets another block.
                if (slot == null) {
                    TimeZone zone = reservation.getTimeZone((Context) host);
                    endDate = Reservation.parseDateTime(
                        reservation.end,
                        TimeZone.getTimeZone("UTC"),
                        zone
                    );
                    slot = createBlock(beginDate, endDate, now);
                    blocks.add(slot);
                }

                slot.reservations.add(reservation);
                // Status is recomputed after each added reservation: 2 once the count equals
                // room.numberOfUsers, otherwise 1, replacing any earlier status including 3.
                // Example: with 3 places the third reservation makes it 2; with room null it stays
                // 1.
                slot.status = room != null && slot.reservations.size() == room.numberOfUsers ? 2 : 1;
                // reservedByMe becomes true if any reservation in the block carries the current
                // user's uid.
                if (reservation.userUid.equals(me))
                    slot.reservedByMe = true;
            }
        }

        // Sorted by begin through ReservationBlock.compareTo, so blocks made for unmatched
        // reservations fall among the generated ones by start time.
        Collections.sort(blocks);
        return blocks;
    }

    @Override
    public final int getCount() {
        return blocks.size();
    }
    @Override
    public final Object getItem(int n) {
        return blocks.get(n);
    }
    @Override
    public final long getItemId(int n) {
        return n;
    }
    @Override
    public final int getItemViewType(int position) {
        // The view type follows the block status through ActionType.fromStatus; getView uses the
        // same mapping for its buttons and text.
        return ActionType.fromStatus(blocks.get(position).status);
    }

    @Override
    public final View getView(int n, View convertView, ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ReservationBlock reservationBlock = (ReservationBlock) this.getItem(n);
        int index = 0;
        // A recycled row keeps the previous block's state, so the views below are set again on
        // each call, not only after inflating.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_reservation_block, null, true);
        }
        int accentColor = ((ZalnovelActivity) context).getAccentColor();
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        FrameLayout frameReservationIsMine = (FrameLayout) convertView.findViewById(R.id.frameReservationIsMine);
        CardView cvRemoveReservation = (CardView) convertView.findViewById(R.id.cvRemoveReservation);
        CardView cvCreateReservation = (CardView) convertView.findViewById(R.id.cvCreateReservation);
        cvCreateReservation.setCardBackgroundColor(accentColor);
        TextView tvFirstLine = (TextView) convertView.findViewById(R.id.tvFirstLine);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

        tvTime.setText(String.format(
            "%s - %s",
            timeFormat.format(reservationBlock.begin.getTimeInMillis()),
            timeFormat.format(reservationBlock.end.getTimeInMillis())
        ));

        // draw bottom right button to remove the reservation
        index = this.readOnly ? 0 : 1;
        // For action types 0 and 1 the remove button shows only on the user's own block while
        // valid is false, that is, before the current time passes its start; type 2 hides it and
        // other types show it. Example: own block 10:00–10:30 shows it at 09:00 and hides it at
        // 10:15.
        if (index != 0) {
            int actionType = ActionType.fromStatus(reservationBlock.status);
            if (actionType == 0 || actionType == 1) {
                index = reservationBlock.reservedByMe && !reservationBlock.valid ? 1 : 0;
            } else {
                index = actionType != 2 ? 1 : 0;
            }
        }
        // 0 here is View.VISIBLE.
        cvRemoveReservation.setVisibility((index != 0) ? 0 : View.GONE);

        index = ActionType.fromStatus(reservationBlock.status);
        if (index == 1 || index == 2) {
            index = 0;
        } else {
            // For other types the create button needs a room, a block whose end has not passed, no
            // pending reservation and write mode.
            if (this.room != null && !reservationBlock.crossesMidnight && !this.hasPending && !this.readOnly) {
                index = 1;
            } else {
                index = 0;
            }
        }
        cvCreateReservation.setVisibility((index != 0) ? View.VISIBLE : View.GONE);

        boolean bListTypeOrg = reservationBlock.reservedByMe;
        frameReservationIsMine.setVisibility((bListTypeOrg) ? View.VISIBLE : View.GONE);
        frameReservationIsMine.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // The background is reset to white on each call because a recycled row may still be grey
        // from an out-of-schedule block.
        convertView.setBackgroundColor(context.getColor(R.color.white));
        index = ActionType.fromStatus(reservationBlock.status);
        List<Reservation> reservations = reservationBlock.reservations;
        if (index == 0) {
            // crossesMidnight means the block has already ended; read-only mode reports it as not
            // reserved, otherwise as out of schedule.
            if (reservationBlock.crossesMidnight) {
                if (this.readOnly) {
                    tvFirstLine.setText(R.string.reservations_list_slot_was_not_reserved);
                } else {
                    tvFirstLine.setText(R.string.reservations_list_slot_out_of_schedule);
                }
                tvFirstLine.setTextColor(DeviceIcons.ColorLookup.getColor(context, R.color.red));
            } else if (reservationBlock.reservedByMe) {
                tvFirstLine.setText(R.string.reservations_list_slot_reserved_by_me);
                tvFirstLine.setTextColor(accentColor);
            } else if (this.hasPending) {
                tvFirstLine.setText(R.string.reservations_list_slot_available_but_has_pending);
                tvFirstLine.setTextColor(DeviceIcons.ColorLookup.getColor(context, R.color.red));
            } else {
                // Free places are numberOfUsers minus the block's reservations, e.g. 5 places and
                // 2 reservations pass 3 and 5 to the string.
                tvFirstLine.setText(context.getString(
                    R.string.mod_bookings_number_of_available_places,
                    this.room.numberOfUsers - reservations.size(),
                    this.room.numberOfUsers
                ));
                tvFirstLine.setTextColor(DeviceIcons.ColorLookup.getColor(context, R.color.blue_actionbar));
            }
        } else if (index == 1) {
            // full slot: show the number of booked places
            if (reservationBlock.reservedByMe) {
                tvFirstLine.setText(R.string.reservations_list_slot_reserved_by_me);
                tvFirstLine.setTextColor(accentColor);
            } else {
                tvFirstLine.setText(context.getString(
                    R.string.mod_bookings_number_of_booked_places,
                    reservations.size(),
                    this.room.numberOfUsers
                ));
                tvFirstLine.setTextColor(DeviceIcons.ColorLookup.getColor(context, R.color.red));
            }
        } else if (index == 2) {
            // slot outside the schedule
            tvFirstLine.setText(R.string.mod_reservations_slot_out_of_schedule);
            tvFirstLine.setTextColor(DeviceIcons.ColorLookup.getColor(context, R.color.red));
            convertView.setBackgroundColor(context.getColor(R.color.grey));
        }

        // New listeners are bound on each call so that they carry the block now shown in this row.
        cvCreateReservation.setOnClickListener(new ExportClickListener(context, reservationBlock, this));
        cvRemoveReservation.setOnClickListener(new RemoveReservationClickListener(context, reservationBlock, this));

        // in read-only mode the whole row is clickable
        if (readOnly) {
            convertView.setOnClickListener(new ActionClickListener4(5, this, reservationBlock));
            ivArrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

	/**
	 * A span of time with the reservations attached to it; blocks sort by begin, and compareTo
	 * returns 0 when either begin is null.
	 */
	public final class ReservationBlock implements Comparable {

        public ReservationBlock(Calendar begin, Calendar end) {
            this.begin = begin;
            this.end = end;
            // reservations starts empty and is filled by buildBlocks; status stays 1 until
            // createBlock or buildBlocks changes it.
            this.reservations = new ArrayList();
        }
        public final Calendar begin, end;
        public final ArrayList<Reservation> reservations;
        public boolean reservedByMe = false;

        /**
         * Defines status for rendering purposes
         *
         * 1 - Has free places
         * 2 - Filled, not able to make more reservations
         * 3 - Outside the schedule
         */
        public int status = 1;

        /**
         * Set when the current time is past the end of the slot.
         */
        public boolean crossesMidnight;
        /**
         * Set when the current time is past the beginning of the slot.
         */
        public boolean valid;

        @Override
        public final int compareTo(Object obj) {
            ReservationBlock block = (ReservationBlock)obj;
            if (this.begin != null && block.begin != null)
                return this.begin.compareTo(block.begin);
            return 0;
        }
    }
}
