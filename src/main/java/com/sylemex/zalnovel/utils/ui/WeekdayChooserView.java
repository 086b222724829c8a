/*
 * A view that shows the seven weekdays as icon-and-label pairs and marks one of them as the
 * current day. The constructor inflates the layout into this view, caches every icon and label,
 * and gives each child of the first inner container one shared click listener. setCurrentDay
 * repaints all seven days from the two stored colors, so setPrimaryColor and setSecondaryColor
 * must be called before it. Changing a color later shows no effect until setCurrentDay runs again.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ActionClickListener2;
import compat.DeviceIcons;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Invitation;

/**
 * The Class WeekdayChooserView.
 *
 * @see LinearLayout
 */
public class WeekdayChooserView extends LinearLayout {

    /**
     * Icons from Monday to Sunday. setCurrentDay switches each one between the filled circle and
     * the ring drawable.
     */
    public final ImageView ivMonday;
    public final ImageView ivTuesday;
    public final ImageView ivWednesday;
    public final ImageView ivThursday;
    public final ImageView ivFriday;
    public final ImageView ivSaturday;
    public final ImageView ivSunday;

    /**
     * Labels for the icons. setCurrentDay colors the selected one with secondaryColor and the rest
     * with primaryColor.
     */
    public final TextView tvMonday;
    public final TextView tvTuesday;
    public final TextView tvWednesday;
    public final TextView tvThursday;
    public final TextView tvFriday;
    public final TextView tvSaturday;
    public final TextView tvSunday;

    /**
     * The on day selected listener.
     */
    public OnDaySelectedListener onDaySelectedListener;

    /**
     * The current day.
     */
    public Invitation.TimeSlot.Weekday currentDay;

    /**
     * The primary color.
     */
    public int primaryColor;

    /**
     * The secondary color.
     */
    public int secondaryColor;

    /**
     * Instantiates a new weekday chooser view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public WeekdayChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout-Resource
        View layout = inflate(context, R.layout.ui_days_chooser, this);

        // The layout must contain all fourteen ids, because findViewById returns null for a
        // missing one and setCurrentDay would then throw on it.
        ivMonday = layout.findViewById(R.id.ivMonday);
        ivTuesday = layout.findViewById(R.id.ivTuesday);
        ivWednesday = layout.findViewById(R.id.ivWednesday);
        ivThursday = layout.findViewById(R.id.ivThursday);
        ivFriday = layout.findViewById(R.id.ivFriday);
        ivSaturday = layout.findViewById(R.id.ivSaturday);
        ivSunday = layout.findViewById(R.id.ivSunday);

        tvMonday = layout.findViewById(R.id.tvMonday);
        tvTuesday = layout.findViewById(R.id.tvTuesday);
        tvWednesday = layout.findViewById(R.id.tvWednesday);
        tvThursday = layout.findViewById(R.id.tvThursday);
        tvFriday = layout.findViewById(R.id.tvFriday);
        tvSaturday = layout.findViewById(R.id.tvSaturday);
        tvSunday = layout.findViewById(R.id.tvSunday);

        // Kliklistener
        OnClickListener clickListener = new ActionClickListener2(11, this);

        // inflate with this as root returns this view, so the cast is to this LinearLayout and
        // getChildAt(0) is the first view the layout added. That view must itself be a
        // LinearLayout or the cast throws.
        LinearLayout dayContainer = (LinearLayout) ((LinearLayout) layout).getChildAt(0);

        // Kliklistener zuweisen
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            // Every direct child shares one listener instance, so a click on any of them reaches
            // the same handler with the clicked view as its argument.
            dayContainer.getChildAt(i).setOnClickListener(clickListener);
        }
    }

    /**
     * Sets the current day.
     *
     * @param day the new current day
     */
    public void setCurrentDay(Invitation.TimeSlot.Weekday day) {
        // The day is stored before repainting. null matches no day, so all seven show the ring
        // icon with primaryColor labels.
        currentDay = day;

        // Monday
        if (Invitation.TimeSlot.Weekday.MONDAY.equals(currentDay)) {
            // The selected day gets the filled circle, tinted with primaryColor like every other
            // icon. Only the label color differs between the two states.
            ivMonday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            ivMonday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

            // Example: with primary blue and secondary white and Monday current, Monday shows a
            // blue circle with a white label, and the other days show blue rings with blue labels.
            tvMonday.setTextColor(secondaryColor);
        } else {
            // Unselected days get the ring outline instead of the circle.
            ivMonday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivMonday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvMonday.setTextColor(primaryColor);
        }

        // Tuesday
        if (Invitation.TimeSlot.Weekday.TUESDAY.equals(currentDay)) {
            // Tuesday follows the same two-state rule as Monday, as does every day below.
            ivTuesday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivTuesday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvTuesday.setTextColor(secondaryColor);
        } else {
            ivTuesday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivTuesday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvTuesday.setTextColor(primaryColor);
        }

        // Wednesday
        if (Invitation.TimeSlot.Weekday.WEDNESDAY.equals(currentDay)) {
            // Each day is tested on its own, and currentDay equals at most one constant, so at
            // most one day gets the circle.
            ivWednesday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivWednesday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvWednesday.setTextColor(secondaryColor);
        } else {
            ivWednesday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivWednesday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvWednesday.setTextColor(primaryColor);
        }

        // Thursday
        if (Invitation.TimeSlot.Weekday.THURSDAY.equals(currentDay)) {
            ivThursday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivThursday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvThursday.setTextColor(secondaryColor);
        } else {
            // The tint is reapplied on every call, so a changed primaryColor shows here the next
            // time setCurrentDay runs.
            ivThursday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivThursday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvThursday.setTextColor(primaryColor);
        }

        // Friday
        if (Invitation.TimeSlot.Weekday.FRIDAY.equals(currentDay)) {
            ivFriday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivFriday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvFriday.setTextColor(secondaryColor);
        } else {
            ivFriday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivFriday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvFriday.setTextColor(primaryColor);
        }

        // Saturday
        if (Invitation.TimeSlot.Weekday.SATURDAY.equals(currentDay)) {
            // If the setters were never called, both colors are 0, a fully transparent color int.
            ivSaturday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivSaturday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvSaturday.setTextColor(secondaryColor);
        } else {
            ivSaturday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivSaturday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvSaturday.setTextColor(primaryColor);
        }

        // Sunday
        if (Invitation.TimeSlot.Weekday.SUNDAY.equals(currentDay)) {
            // Sunday is handled last, and this method notifies no listener of the change.
            ivSunday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_circle));

            ivSunday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvSunday.setTextColor(secondaryColor);
        } else {
            ivSunday.setImageDrawable(DeviceIcons.Drawables.load(getContext(), R.drawable.notification_ring));

            ivSunday.getDrawable()
                    .mutate()
                    .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            tvSunday.setTextColor(primaryColor);
        }
    }

    /**
     * Sets the on day selected listener.
     *
     * @param onDaySelectedListener the new on day selected listener
     */
    public void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        // Replaces any earlier listener, and passing null clears it.
        this.onDaySelectedListener = onDaySelectedListener;
    }

    /**
     * Sets the primary color.
     *
     * @param primaryColor the new primary color
     */
    public void setPrimaryColor(int primaryColor) {
        // setCurrentDay uses this for every icon tint and for the unselected labels. Setting it
        // does not repaint the view.
        this.primaryColor = primaryColor;
    }

    /**
     * Sets the secondary color.
     *
     * @param secondaryColor the new secondary color
     */
    public void setSecondaryColor(int secondaryColor) {
        // This is used only for the selected day's label, so it must be set before setCurrentDay.
        this.secondaryColor = secondaryColor;
    }

    /**
     * The listener type accepted by setOnDaySelectedListener.
     */
    public static abstract class OnDaySelectedListener {
        /**
         * The chosen day arrives as an int index rather than a Weekday value.
         */
        public abstract void onDaySelected(int index);
    }
}
