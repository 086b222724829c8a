/*
 * Inflates the trigger layout into this view and keeps the name, description and both icons as
 * fields for the setters. Theme attributes set the starting icons, name, description and warning
 * visibility. Header views and the warning are found but only held as locals.
 */
package app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.sylemex.zalnovel.R;

import compat.DeviceIcons;

/**
 * Layout containing the basic components of a trigger.
 */
public final class TriggerView extends LinearLayout {

    // UI elements
    public final TextView name;
    public final TextView description;
    public final ImageView iconFrom;
    public final ImageView iconTo;

    public TriggerView(android.content.Context context) {

        super(context, null);

        // Inflate the view.
        inflate(getContext(), R.layout.ui_tirgger_view, this);
        LinearLayout header = findViewById(R.id.linlaHeader);
        ImageView iconHeader = findViewById(R.id.ivHeader);
        TextView headerText = findViewById(R.id.tvHeader);
        RelativeLayout layout = findViewById(R.id.rlTrigger);
        iconFrom = findViewById(R.id.ivIconTriggerFrom);
        iconTo = findViewById(R.id.ivIconTriggerTo);
        name = findViewById(R.id.tvTriggerName);
        description = findViewById(R.id.tvTriggerDescription);
        TextView warning = findViewById(R.id.tvTriggerWarning);

        // The AttributeSet is null, so only theme values apply. Indices refer to
        // R.styleable.TriggerView.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                null,
                R.styleable.TriggerView,
                0,
                0
        );

        try {
            // getResourceId falls back to empty_128 when no value is given, so both icons are
            // always set.
            setIconFrom(a.getResourceId(1, R.drawable.empty_128));
            setIconTo(a.getResourceId(2, R.drawable.empty_128));

            if (a.hasValue(3))
                setName(a.getString(3));

            if (a.hasValue(0))
                setDescription(a.getString(0));

            // The warning is shown only when the attribute is true. Otherwise it is GONE.
            warning.setVisibility(a.getBoolean(4, false) ? VISIBLE : GONE);

        } finally {
            // Recycled in finally, even if a setter throws.
            a.recycle();
        }
    }

    public void setIconFrom(int resId) {

        Context context = getContext();
        Drawable icon = DeviceIcons.IconLoader.load(context, resId);
        iconFrom.setImageDrawable(icon);
        // mutate keeps the white filter from reaching other drawables that share this icon's
        // state. SRC_ATOP paints white only over opaque pixels, so the shape stays.
        iconFrom.getDrawable().mutate().setColorFilter(getContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    public void setIconTo(int resId) {

        Context context = getContext();
        Drawable icon = DeviceIcons.IconLoader.load(context, resId);
        iconTo.setImageDrawable(icon);
        iconTo.getDrawable().mutate().setColorFilter(getContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Takes a string resource id. The String overload below sets text directly.
     */
    public void setName(int resId) {

        name.setText(resId);
    }

    public void setName(String name) {

        // The parameter shadows the field, so this is needed.
        this.name.setText(name);
    }

    public void setDescription(int resId) {

        description.setText(resId);
    }

    public void setDescription(String description) {

        // Writes to the field because the parameter shares its name.
        this.description.setText(description);
    }
}
