/*
 * Builds a device card that shows an icon, a device name, a room, a status line, a battery reading
 * and three action buttons. The constructor inflates the layout, takes starting values from theme
 * attributes or from the field defaults, and applies them through the same setters that callers
 * use later. Clicks on any of the three buttons go through one shared inner listener to the
 * optional actionButtonListener. Each button carries an ActionButtonId tag so the receiver can
 * tell them apart. updateBattery picks a battery icon by percentage band.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.device_actions.ActionManager;

import compat.DeviceIcons.ColorResolver;
import compat.DeviceIcons.IconLoader;

public final class DeviceCardView extends RelativeLayout {

    public final LinearLayout addDeviceGroup;
    public final View batteryLayout;
    public final TextView batteryStatusView;
    public final ImageView batteryIcon;
    public final LinearLayout deviceViewLayout;
    public final ImageView deviceIcon;
    public final TextView deviceNameView;
    public final View statusLayout;
    public final TextView statusView;
    public final TextView roomNameView;
    public final TextView titleView;
    public final ActionButton firstButton;
    public final ActionButton secondButton;
    public final ActionButton thirdButton;

    /**
     * Defaults to empty_128 when the theme gives no icon. setDeviceIcon does not write back here,
     * so this field keeps the value applied at construction.
     */
    public @DrawableRes
    int deviceIconResId = R.drawable.empty_128;
    /**
     * Field initializers run after super(context), so getContext() is already valid here. Like
     * deviceIconResId, these three texts are not updated by the later setters.
     */
    public String deviceNameText = getContext().getString(R.string.device);
    public String roomNameText = getContext().getString(R.string.room);
    public String statusText = getContext().getString(R.string.status_senser_idle);

    /**
     * Null means the button shows no icon. These three fields, unlike the text fields, are kept in
     * sync by setFirstButtonIcon, setSecondButtonIcon and setThirdButtonIcon.
     */
    public @DrawableRes @Nullable
    Integer firstButtonIcon = null;
    public @DrawableRes @Nullable Integer secondButtonIcon = null;
    public @DrawableRes @Nullable
    Integer thirdButtonIcon = null;
    /**
     * While this is null, OnActionListener drops every button click.
     */
    public @Nullable OnActionButtonClickListener actionButtonListener = null;

    /**
     * Implement this listener on the invoking objects and assign it with {@link #setOnActionButtonClicked(OnActionButtonClickListener)}.
     * This will be called when one of the three action button instances is pressed.
     */
    public interface OnActionButtonClickListener {
        /**
         * @param button the clicked button instance.
         */
        void onActionButtonClick(ActionButton button);
    }

    /**
     * Stored as the tag of each button so a click receiver can identify it with getTag().
     * setConnectionIcon also uses it to pick the target button.
     */
    public enum ActionButtonId {
        ONE,
        TWO,
        THREE
    }

    public DeviceCardView(Context context) {
        super(context, null);

        // inflate the layout and look up its views:
        View.inflate(getContext(), R.layout.ui_device_view, this);
        // These lookups must follow the inflate call, because the views only exist after it.
        // findViewById returns null for an id that the inflated layout lacks.
        deviceViewLayout = findViewById(R.id.linlaDeviceView);
        deviceIcon = findViewById(R.id.ivDeviceIcon);
        deviceNameView = findViewById(R.id.tvDeviceName);
        roomNameView = findViewById(R.id.tvRoomName);
        statusLayout = findViewById(R.id.layoutStatus);
        statusView = findViewById(R.id.tvStatus);
        batteryLayout = findViewById(R.id.layoutBattery);
        batteryStatusView = findViewById(R.id.tvBatteryStatus);
        batteryIcon = findViewById(R.id.ivBatteryIcon);
        firstButton = findViewById(R.id.btnOne);
        secondButton = findViewById(R.id.btnTwo);
        thirdButton = findViewById(R.id.btnThree);
        addDeviceGroup = findViewById(R.id.linlaAddDeviceGroup);
        titleView = findViewById(R.id.tvTitle);
        // read optional attributes from the theme:
        @NonNull final Theme theme = context.getTheme();
        // Attribute indexes are positions in R.styleable.DeviceCardView, not resource ids; 4 holds the room name and
        // 3, 5, 6 the button icons, so the checks are not in numeric order.
        final TypedArray attrs = theme.obtainStyledAttributes(null, R.styleable.DeviceCardView, 0, 0);
        try {
            if (attrs.hasValue(0))
                deviceIconResId = attrs.getResourceId(0, R.drawable.empty_128);
            if (attrs.hasValue(1))
                deviceNameText = attrs.getString(1);
            if (attrs.hasValue(4))
                roomNameText = attrs.getString(4);
            if (attrs.hasValue(2))
                statusText = attrs.getString(2);

            if (attrs.hasValue(3))
                firstButtonIcon = attrs.getResourceId(3, -1);
            if (attrs.hasValue(5))
                secondButtonIcon = attrs.getResourceId(5, -1);
            if (attrs.hasValue(6))
                thirdButtonIcon = attrs.getResourceId(6, -1);

        } finally {
            // Recycling in finally returns the TypedArray to the pool even if one of the reads
            // throws.
            attrs.recycle();
        }
        // Every value goes through its setter, so the views match the fields. A null button icon
        // here hides that button's icon.
        setDeviceIcon(deviceIconResId);
        setDeviceName(deviceNameText);
        setRoomName(roomNameText);
        setDeviceStatus(statusText);
        setFirstButtonIcon(firstButtonIcon);
        setSecondButtonIcon(secondButtonIcon);
        setThirdButtonIcon(thirdButtonIcon);

        // register the listener on all button instances:
        ActionButton.ActionListener listener = new OnActionListener();

        // One listener instance serves all three buttons; the tag set next is what distinguishes
        // them.
        firstButton.setOnActionListener(listener);
        firstButton.setTag(ActionButtonId.ONE);

        secondButton.setOnActionListener(listener);
        secondButton.setTag(ActionButtonId.TWO);

        thirdButton.setOnActionListener(listener);
        thirdButton.setTag(ActionButtonId.THREE);
    }

    /**
     * Set a listener that will be notified when one of the three action buttons is pressed.
     * Use the argument passed to the listener to differentiate the buttons.
     *
     * @param listener the listener to be notified.
     */
    public void setOnActionButtonClicked(OnActionButtonClickListener listener) {
        // Replaces any earlier listener. Passing null stops forwarding without unregistering
        // anything on the buttons.
        actionButtonListener = listener;
    }

    /**
     * The constructor does not call this, so the card and the status area keep their layout
     * backgrounds until it is called.
     */
    public final void applyBackgrounds() {
        this.setBackground(IconLoader.load(getContext(), R.drawable.background_device_view_middle));
        Drawable statusBackground = IconLoader.load(getContext(), R.drawable.background_device_status_top);
        statusLayout.setBackground(statusBackground);
    }

    /**
     * Choose the connection type and show the connection icon on the selected button.
     *
     * @param button         button
     * @param connectionType connection type
     */
    public void setConnectionIcon(ActionButtonId button, ActionManager.CONNECTION_TYPE connectionType) {
        // nothing to show without a connection type
        if (connectionType == null)
            return;

        // Connection types other than BLUETOOTH and API leave this null. The null is still passed
        // to setIcon and the icon is still made visible. The button icon fields are not updated,
        // so they keep the earlier icon id.
        @DrawableRes Integer connectionIcon = null;

        switch (connectionType) {
            case BLUETOOTH:
                connectionIcon = R.drawable.icon_bluetooth;
                break;
            case API:
                connectionIcon = R.drawable.icon_connection;
                break;
        }

        switch (button) {
            case ONE:
                firstButton.setIcon(connectionIcon);
                firstButton.setIconVisible(true);
                break;
            case TWO:
                secondButton.setIcon(connectionIcon);
                secondButton.setIconVisible(true);
                break;
            case THREE:
                thirdButton.setIcon(connectionIcon);
                thirdButton.setIconVisible(true);
                break;
        }
    }

    /**
     * When text is null, statusView keeps its previous text and only the layout is hidden.
     */
    public void setDeviceStatus(String text) {
        if (text == null) {
            // hide the status layout but keep its space:
            statusLayout.setVisibility(View.INVISIBLE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            statusView.setText(text);
        }
    }

    public void setDeviceIcon(@DrawableRes int iconId) {
        // 0 means no icon; the current one is kept:
        if (iconId != 0) {
            // The loader may return null; the tint step is skipped in that case.
            final Drawable iconDrawable = IconLoader.load(getContext(), iconId);
            // mutate() gives this drawable its own state so the filter does not spread to other
            // drawables loaded from the same resource. SRC_ATOP keeps the icon's alpha and
            // replaces its colour with black.
            if (iconDrawable != null)
                // tint the icon black
                iconDrawable.mutate().setColorFilter(new PorterDuffColorFilter(ColorResolver.resolve(getContext(), R.color.black), PorterDuff.Mode.SRC_ATOP));
            // This also runs when the drawable is null, which clears the current image.
            deviceIcon.setImageDrawable(iconDrawable);
        }
    }

    public void setDeviceName(String name) {
        deviceNameView.setText(name);
    }

    public void setRoomName(String name) {
        roomNameView.setText(name);
    }

    /**
     * Takes a string resource id, not text; the view resolves it.
     */
    public void setAddDeviceTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    /**
     * The icon's visibility follows nullness. For example, null hides the icon, and any id shows
     * it.
     */
    public void setFirstButtonIcon(@DrawableRes @Nullable Integer iconId) {
        firstButtonIcon = iconId;
        firstButton.setIcon(iconId);
        firstButton.setIconVisible(iconId != null);
    }

    public void setSecondButtonIcon(@DrawableRes @Nullable Integer iconId) {
        secondButtonIcon = iconId;
        secondButton.setIcon(iconId);
        secondButton.setIconVisible(iconId != null);
    }

    public void setThirdButtonIcon(@DrawableRes @Nullable Integer iconId) {
        thirdButtonIcon = iconId;
        thirdButton.setIcon(iconId);
        thirdButton.setIconVisible(iconId != null);
    }

    /**
     * As an inner class it reads actionButtonListener at click time. A listener set after
     * construction therefore still receives the clicks.
     */
    private class OnActionListener implements ActionButton.ActionListener {
        @Override
        public void onAction(ActionButton view) {
            // propagate the event to the proper listener instance that can be registered by the calling object:
            if (actionButtonListener != null)
                actionButtonListener.onActionButtonClick(view);
        }
    }

    /**
     * With status false, the layout turns INVISIBLE, keeping its space, and batteryValue is
     * ignored. A null or 0 value shows the default text with the empty icon. Otherwise the bands
     * are checked in order: 50 fails <20 and <40, then matches <65 and gets the medium icon. 120
     * passes every bound, gets the power icon and its text is hidden. A negative value falls into
     * the first band.
     */
    public void updateBattery(boolean status, Integer batteryValue) {

        if (status) {
            batteryLayout.setVisibility(View.VISIBLE);
            if (batteryValue == null || batteryValue == 0) {
                batteryStatusView.setText(R.string.mod_device_battery_data_default);
                batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_empty));
            } else {
                String text = getContext().getString(R.string.mod_device_battery_data_value, batteryValue);
                batteryStatusView.setText(text);
                // Makes the text visible again in case an earlier value above 100 hid it.
                batteryStatusView.setVisibility(View.VISIBLE);

                if (batteryValue < 20) {
                    // 0%-19%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_empty));
                } else if (batteryValue < 40) {
                    // 20%-39%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_low));
                } else if (batteryValue < 65) {
                    // 40%-64%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_medium));
                } else if (batteryValue < 85) {
                    // 65%-84%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_ok));
                } else if (batteryValue <= 100) {
                    // 85%-100%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_full));
                } else {
                    // above 100%
                    batteryIcon.setImageDrawable(IconLoader.load(getContext(), R.drawable.icon_battery_power));
                    // The percentage text was already set above, but it stays hidden while the
                    // power icon is shown.
                    batteryStatusView.setVisibility(View.GONE);
                }
            }
        } else {
            batteryLayout.setVisibility(View.INVISIBLE);
        }

    }
}
