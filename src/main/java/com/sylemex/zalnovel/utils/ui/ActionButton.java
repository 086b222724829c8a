/*
 * Compound view showing an icon button that can be swapped for an indeterminate progress spinner.
 * The constructor inflates ui_action_button into this layout and reads the icon and its visibility
 * from the ActionButton styleable. It also forwards clicks on the inner button to the registered
 * ActionListener. showButton and showProgress toggle between the two states, and setIcon tints the
 * icon white only while the button is visible.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;


import compat.DeviceIcons;

import com.sylemex.zalnovel.R;

public class ActionButton extends RelativeLayout {

    /**
     * Zero, used below as the first styleable index and as the default style attribute and
     * resource. Through DEFAULT_VALUE == 1 it also gives the false default for icon visibility.
     */
    public static final int DEFAULT_VALUE = 0;

    public final ImageButton button;
    public final ImageView background;
    public final ImageView icon;
    public final ProgressBar progressBar;

    public interface ActionListener {
        void onAction(ActionButton action);
    }

    /**
     * May be null, in which case clicks are ignored.
     */
    public ActionListener actionListener;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.ui_action_button, this);

        button = findViewById(R.id.button);
        icon = findViewById(R.id.icon);
        progressBar = findViewById(R.id.progressBar);
        background = findViewById(R.id.background);

        button.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction(ActionButton.this);
            }
        });

        int iconId = R.drawable.empty_128;
        // False unless the layout sets the visibility attribute.
        boolean iconVisible = DEFAULT_VALUE == 1;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButton, DEFAULT_VALUE, DEFAULT_VALUE);

        try {
            // Index 0 holds the icon resource and index 1 the icon visibility flag; values that
            // are absent keep the defaults above.
            if (a.hasValue(DEFAULT_VALUE)) {
                iconId = a.getResourceId(DEFAULT_VALUE, R.drawable.empty_128);
            }
            if (a.hasValue(1)) {
                iconVisible = a.getBoolean(1, DEFAULT_VALUE == 1);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading it throws.
            a.recycle();
        }

        setIcon(iconId);
        setIconVisible(iconVisible);
    }

    public final void showButton() {
        button.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    public final void showProgress() {
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    public final void applyButtonStyle() {
        background.setImageDrawable(null);

        button.setImageDrawable(DeviceIcons.IconLoader.load(getContext(), R.drawable.ring_dark_button));
        // mutate gives this button its own drawable state, so the white tint does not reach other
        // users of the same drawable.
        button.getDrawable().mutate().setColorFilter(getContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    public final void setIconVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        icon.setVisibility(visibility);
    }

    public void setIcon(Integer iconId) {
        Drawable drawable = iconId != null ? DeviceIcons.IconLoader.load(getContext(), iconId) : null;

        // A null id clears the icon. The white tint is applied only while the button is visible,
        // so an icon set during showProgress keeps its own colors.
        if (drawable != null && button.getVisibility() == View.VISIBLE) {
            drawable.setColorFilter(new PorterDuffColorFilter(DeviceIcons.ColorHelper.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP));
        }

        icon.setImageDrawable(drawable);
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
