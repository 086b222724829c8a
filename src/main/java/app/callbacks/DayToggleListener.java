/*
 * Keeps a weekday selection as a seven-bit mask in the first element of a shared byte array and
 * mirrors it in one text and icon view pair per day. Each click is mapped from its layout id to a
 * day index, toggleDay flips that bit and restyles the pair, and only afterwards is the dialog's
 * positive button recomputed from the updated mask. Because dayFlags and enabledFlags are
 * one-element arrays passed in, the creator sees every change and can alter the enable rule while
 * the dialog is open.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import compat.DeviceIcons;

/**
 * A click listener for the weekday selection dialog.
 * Each click toggles the selection of one day, updates that day's text color and icon,
 * and enables the positive button only while at least one day is selected.
 */
public final class DayToggleListener implements View.OnClickListener {

    /**
     * Supplies the application context for loading icons and the white color used for selected
     * days.
     */
    public final DeviceInfoActivity activity;
    public final TextView mondayText, tuesdayText, wednesdayText, thursdayText, fridayText, saturdayText, sundayText;
    public final ImageView mondayImage, tuesdayImage, wednesdayImage, thursdayImage, fridayImage, saturdayImage, sundayImage;
    /**
     * Only element 0 is used: bits 0 to 6 are Monday to Sunday, so Sunday is 0x40 and stays clear
     * of the byte's sign bit.
     */
    public final byte[] dayFlags;
    /**
     * Accent color used for deselected day text and as the tint of both the ring and the filled
     * circle icons.
     */
    public final int color;
    /**
     * Element 0 gates re-enabling: when it is false, picking days never enables the positive
     * button, although clearing every day still disables it.
     */
    public final boolean []enabledFlags;
    /**
     * Its positive button is fetched through getButton on every click rather than cached.
     */
    public final AlertDialog dialog;

    /**
     * Views arrive as one text and icon pair per day, Monday first, matching toggleDay's indices 0
     * to 6.
     */
    public DayToggleListener(DeviceInfoActivity activity,
                             byte[] dayFlags,
                             TextView mondayText, ImageView mondayImage,
                             TextView tuesdayText, ImageView tuesdayImage,
                             TextView wednesdayText, ImageView wednesdayImage,
                             TextView thursdayText, ImageView thursdayImage,
                             TextView fridayText, ImageView fridayImage,
                             TextView saturdayText, ImageView saturdayImage,
                             TextView sundayText, ImageView sundayImage,
                             int color, AlertDialog dialog,
                             boolean[]enabledFlags) {
        // Only references are stored, so the mask passed in must already match how the views look,
        // since toggleDay picks the new look from the current bit.
        this.activity = activity;
        this.dayFlags = dayFlags;
        this.mondayText = mondayText;
        this.mondayImage = mondayImage;
        this.tuesdayText = tuesdayText;
        this.tuesdayImage = tuesdayImage;
        this.wednesdayText = wednesdayText;
        this.wednesdayImage = wednesdayImage;
        this.thursdayText = thursdayText;
        this.thursdayImage = thursdayImage;
        this.fridayText = fridayText;
        this.fridayImage = fridayImage;
        this.saturdayText = saturdayText;
        this.saturdayImage = saturdayImage;
        this.sundayText = sundayText;
        this.sundayImage = sundayImage;
        this.color = color;
        this.dialog = dialog;
        this.enabledFlags = enabledFlags;
    }

    /**
     * Toggles the clicked day and enables the positive button only when at least one day is selected.
     *
     * @param v The View that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Each day layout id maps to its index; a click on any other view toggles nothing but
        // still reaches the button check below.
        if (v.getId() == R.id.layoutMonday) {
            toggleDay(0, color);
        }
        else if (v.getId() == R.id.layoutTuesday){
            toggleDay(1, color);
        }
        else if (v.getId() == R.id.layoutWednesday){
            toggleDay(2, color);
        }
        else if (v.getId() == R.id.layoutThursday){
            toggleDay(3, color);
        }
        else if (v.getId() == R.id.layoutFriday){
            toggleDay(4, color);
        }
        else if (v.getId() == R.id.layoutSaturday){
            toggleDay(5, color);
        }
        else if (v.getId() == R.id.layoutSunday){
            toggleDay(6, color);
        }

        // The button follows the whole mask, not just the clicked day: deselecting Monday from
        // 0x01 leaves 0x00 and disables it, while deselecting it from 0x03 leaves 0x02 and goes to
        // the branch below.
        if (dayFlags[0] == (byte) 0x0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            // With enabledFlags[0] false the button is left untouched, so it stays disabled if an
            // earlier empty mask disabled it.
            if (enabledFlags[0]) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    // Day index 0 is Monday and 6 is Sunday; each day is one bit of dayFlags[0].
    public void toggleDay(int day, int color) {
        // If it is currently selected
        if ((dayFlags[0] & (1 << day)) == (1 << day)) {
            // Deselect day
            dayFlags[0] = (byte) (dayFlags[0] & ~(1 << day));

            // Clearing ANDs with the bit's complement, e.g. day 2 with mask 0x07 gives 0x07 &
            // ~0x04 = 0x03. The day then gets accent-colored text on the ring icon.
            switch (day) {
                case 0:
                    mondayText.setTextColor(color);
                    mondayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    // mutate() gives this drawable its own state before tinting, so the color
                    // filter does not spread to other drawables sharing the loaded resource's
                    // state.
                    Drawable mondayDrawable = mondayImage.getDrawable().mutate();
                    // SRC_ATOP paints the color only over the icon's non-transparent pixels,
                    // keeping its shape.
                    mondayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 1:
                    tuesdayText.setTextColor(color);
                    tuesdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable tuesdayDrawable = tuesdayImage.getDrawable().mutate();
                    tuesdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 2:
                    wednesdayText.setTextColor(color);
                    wednesdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable wednesdayDrawable = wednesdayImage.getDrawable().mutate();
                    wednesdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 3:
                    thursdayText.setTextColor(color);
                    thursdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable thursdayDrawable = thursdayImage.getDrawable().mutate();
                    thursdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    break;
                case 4:
                    fridayText.setTextColor(color);
                    fridayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable fridayDrawable = fridayImage.getDrawable().mutate();
                    fridayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 5:
                    saturdayText.setTextColor(color);
                    saturdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable saturdayDrawable = saturdayImage.getDrawable().mutate();
                    saturdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 6:
                    sundayText.setTextColor(color);
                    sundayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_ring));
                    Drawable sundayDrawable = sundayImage.getDrawable().mutate();
                    sundayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                // onClick passes only indices 0 to 6, so this branch restyles no view.
                default:
                    break;
            }
        }
        // Otherwise, it is not currently selected
        else {
            // Select day
            dayFlags[0] = (byte) (dayFlags[0] | (1 << day));

            // Setting ORs the bit in, e.g. day 4 with mask 0x03 gives 0x13. The day then gets
            // white text on a circle icon tinted with the accent color.
            switch (day) {
                case 0:
                    // Selected and deselected days differ in text color and icon shape, while the
                    // tint color is the same in both states.
                    mondayText.setTextColor(activity.getColor(R.color.white));
                    mondayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    // Each case repeats the same steps for its own pair, so a change to one day's
                    // look has to be made in all seven cases.
                    Drawable mondayDrawable = mondayImage.getDrawable().mutate();
                    mondayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 1:
                    tuesdayText.setTextColor(activity.getColor(R.color.white));
                    tuesdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable tuesdayDrawable = tuesdayImage.getDrawable().mutate();
                    tuesdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 2:
                    wednesdayText.setTextColor(activity.getColor(R.color.white));
                    wednesdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable wednesdayDrawable = wednesdayImage.getDrawable().mutate();
                    wednesdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 3:
                    thursdayText.setTextColor(activity.getColor(R.color.white));
                    thursdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable thursdayDrawable = thursdayImage.getDrawable().mutate();
                    thursdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 4:
                    fridayText.setTextColor(activity.getColor(R.color.white));
                    fridayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable fridayDrawable = fridayImage.getDrawable().mutate();
                    fridayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 5:
                    saturdayText.setTextColor(activity.getColor(R.color.white));
                    saturdayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable saturdayDrawable = saturdayImage.getDrawable().mutate();
                    saturdayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                case 6:
                    sundayText.setTextColor(activity.getColor(R.color.white));
                    sundayImage.setImageDrawable(DeviceIcons.Loader.load(activity.getApplicationContext(), R.drawable.notification_circle));
                    Drawable sundayDrawable = sundayImage.getDrawable().mutate();
                    sundayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    break;
                default:
                    break;
            }
        }
    }
}
